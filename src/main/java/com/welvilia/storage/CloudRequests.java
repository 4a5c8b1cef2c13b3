package com.welvilia.storage;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.network.RequestSender;

/**
 * Error listeners of the Drive requests that CloudApi builds.
 */
public class CloudRequests {

    /**
     * Records and reports the error; with a status, a request that got no answer or a server
     * error is sent again while the status allows another attempt.
     */
    public static class CloudBaseRequest extends RequestSender.VolleyErrorListener {
        protected ResponseStatus status;
        Request<?> request;

        public CloudBaseRequest(String tag) {
            super(tag);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            if (status != null && request != null && (errorCode == -1 || errorCode >= 500)
                    && status.nextAttempt()) {
                RequestSender.sendAuthenticated(request, tag);
            }
        }
    }

    public static class UploadFileRequest extends CloudBaseRequest {
        public String filename;

        public UploadFileRequest(String filename) {
            super("upload");
            this.filename = filename;
        }
    }

    public static class SimpleUploadRequest extends CloudBaseRequest {
        public String filename;

        public SimpleUploadRequest(String filename) {
            super("upload");
            this.filename = filename;
        }
    }

    public static class CreateFolderRequest extends CloudBaseRequest {
        public CreateFolderRequest() {
            super("makeDir");
        }
    }

    public static class ListFilesRequest extends CloudBaseRequest {
        public ListFilesRequest() {
            super("listFiles");
        }

        public ListFilesRequest(ResponseStatus status) {
            this();
            this.status = status;
        }
    }

    public static class DownloadRequest extends CloudBaseRequest {
        public DownloadRequest() {
            super("downloadFile");
        }
    }
}
