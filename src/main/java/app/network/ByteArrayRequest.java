package app.network;

import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Returns the raw response body as a byte array and sends the map given to the constructor as
 * request parameters.
 */
public class ByteArrayRequest extends Request<byte[]> {
    private Map<String, String> headers;
    private final Response.Listener<byte[]> listener;

    public ByteArrayRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, HashMap<String, String> headers) {
        super(method, url, errorListener);
        // No caching for this request.
        setShouldCache(false);
        this.listener = listener;
        this.headers = headers;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The data is handed over as is, with no charset decoding.
        return
 Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        this.listener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() {
        return this.headers;
    }
}
