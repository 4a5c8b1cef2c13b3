/*
 * Volley request that yields the redirect target from the location header instead of the body.
 */
package app.network;

import com.android.volley.Response;

import app.requests.TypedRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

public class RedirectStringRequest extends TypedRequest<String> {
    public RedirectStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, String.class, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String s;
        try {
            // A missing header makes get return null and the String constructor throw, so control
            // falls back to the body, decoded with the platform default charset.
            s = new String(response.headers.get("location"));
        } catch (Exception e) {
            s = new String(response.data);
        }
        return Response.success(s, HttpHeaderParser.parseCacheHeaders(response));
    }
}
