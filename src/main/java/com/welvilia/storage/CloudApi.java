package com.welvilia.storage;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.welvilia.base.AppPreferences;
import com.welvilia.storage.model.CloudFile;
import com.welvilia.storage.model.CloudFileList;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.network.ByteArrayRequest;
import app.network.RedirectStringRequest;
import app.network.RequestSender;
import app.requests.TypedRequest;
import app.upload.UploadChunkRequest;
import app.welvilia.util.AppLog;
import app.welvilia.util.ErrorReporter;

/**
 * Builds the Google Drive v3 REST requests, signed with the stored OAuth token.
 */
public class CloudApi {
    private static final String FILES_URL = "https://www.googleapis.com/drive/v3/files";
    private static final String UPLOAD_URL = "https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable";
    private static final String QUOTA_URL = "https://www.googleapis.com/drive/v3/about?fields=storageQuota";
    private static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final String JSON_TYPE = "application/json; charset=UTF-8";
    /** Drive takes upload chunks in multiples of 256 KB; 1 MB goes per request. */
    static final int CHUNK_SIZE = 1024 * 1024;

    private final String mimeType;

    public CloudApi(String mimeType) {
        this.mimeType = mimeType;
    }

    private static HashMap<String, String> authHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + AppPreferences.getLastOauthToken());
        return headers;
    }

    /** Lets the error listener send the request again. */
    private static <R extends Request<?>> R attach(R request, CloudRequests.CloudBaseRequest errorListener) {
        errorListener.request = request;
        return request;
    }

    /** JSON metadata of a new file or folder; a file without parent goes to the top of My Drive. */
    private static byte[] metadata(String parent, String name, String mime) {
        Map<String, Object> json = new HashMap<>();
        json.put("name", name);
        if (!TextUtils.isEmpty(parent)) {
            json.put("parents", Collections.singletonList(parent));
        }
        if (mime != null) {
            json.put("mimeType", mime);
        }
        return new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
    }

    public Request deleteFile(String name, String id, Response.Listener listener) {
        CloudRequests.CloudBaseRequest errorListener = new CloudRequests.CloudBaseRequest("deleteFile");
        return attach(new StringRequest(Request.Method.DELETE, FILES_URL + "/" + id, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return authHeaders();
            }
        }, errorListener);
    }

    public Request listFiles(String url, Response.Listener<CloudFileList> listener, CloudRequests.CloudBaseRequest errorListener) {
        return attach(new TypedRequest<CloudFileList>(Request.Method.GET, url, CloudFileList.class, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return authHeaders();
            }
        }, errorListener);
    }

    public Request createFolder(String parent, String name, Response.Listener<CloudFile> listener, CloudRequests.CreateFolderRequest errorListener) {
        final byte[] body = metadata(parent, name, FOLDER_MIME);
        return attach(new TypedRequest<CloudFile>(Request.Method.POST, FILES_URL, CloudFile.class, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return authHeaders();
            }

            @Override
            public String getBodyContentType() {
                return JSON_TYPE;
            }

            @Override
            public byte[] getBody() {
                return body;
            }
        }, errorListener);
    }

    /**
     * Opens a resumable upload session; the listener gets the session URL from the answer's
     * Location header.
     */
    public RedirectStringRequest startResumableUpload(String parent, String name, Response.Listener<String> listener, CloudRequests.CloudBaseRequest errorListener) {
        final byte[] body = metadata(parent, name, null);
        return attach(new RedirectStringRequest(Request.Method.POST, UPLOAD_URL, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = authHeaders();
                headers.put("X-Upload-Content-Type", mimeType);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return JSON_TYPE;
            }

            @Override
            public byte[] getBody() {
                return body;
            }
        }, errorListener);
    }

    /**
     * The chunk of the local file that starts at offset, or null when there is no session, no
     * file or nothing left to send.
     */
    public UploadChunkRequest uploadChunk(String sessionUrl, String localPath, int offset, Response.Listener<CloudFile> listener, CloudRequests.CloudBaseRequest errorListener) {
        File file = new File(localPath);
        long total = file.length();
        if (sessionUrl == null || !file.isFile() || offset >= total) {
            return null;
        }
        byte[] chunk = new byte[(int) Math.min(CHUNK_SIZE, total - offset)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(offset);
            in.readFully(chunk);
        } catch (IOException e) {
            ErrorReporter.report(e);
            return null;
        }
        Map<String, String> headers = authHeaders();
        headers.put("Content-Range", "bytes " + offset + "-" + (offset + chunk.length - 1) + "/" + total);
        return attach(new UploadChunkRequest(sessionUrl, mimeType, chunk, headers, listener, errorListener), errorListener);
    }

    /**
     * The chunk of the remote file that starts at offset, or null when nothing is left to fetch.
     */
    public Request downloadFile(CloudFile file, int offset, Response.Listener<byte[]> listener, CloudRequests.DownloadRequest errorListener) {
        if (file == null || file.getSize() == null || offset >= file.getSize()) {
            return null;
        }
        final HashMap<String, String> headers = authHeaders();
        headers.put("Range", "bytes=" + offset + "-" + (Math.min(offset + CHUNK_SIZE, file.getSize()) - 1));
        return attach(new ByteArrayRequest(Request.Method.GET, FILES_URL + "/" + file.getId() + "?alt=media", listener, errorListener, headers) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        }, errorListener);
    }

    /** Logs the storage quota of the account. */
    public void getQuota() {
        CloudRequests.CloudBaseRequest errorListener = new CloudRequests.CloudBaseRequest("quota");
        StringRequest request = new StringRequest(Request.Method.GET, QUOTA_URL,
                response -> AppLog.logWithTag("Cloud", "Drive quota %s", response), errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return authHeaders();
            }
        };
        RequestSender.sendAuthenticated(attach(request, errorListener), "quota");
    }
}
