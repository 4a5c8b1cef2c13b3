package app.upload;

import com.android.volley.Response;
import com.welvilia.storage.model.CloudFile;

import java.util.Map;

import app.requests.TypedRequest;

/**
 * PUT of one chunk of a file to a resumable upload session; the last chunk answers with the
 * created file.
 */
public class UploadChunkRequest extends TypedRequest<CloudFile> {
    private final String contentType;
    private final byte[] chunk;
    private final Map<String, String> headers;

    public UploadChunkRequest(String sessionUrl, String contentType, byte[] chunk, Map<String, String> headers,
                              Response.Listener<CloudFile> listener, Response.ErrorListener errorListener) {
        super(Method.PUT, sessionUrl, CloudFile.class, listener, errorListener);
        this.contentType = contentType;
        this.chunk = chunk;
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    public byte[] getBody() {
        return chunk;
    }
}
