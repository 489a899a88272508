/*
 * Sends params as a POST form and turns the answer into clazz with one shared Gson instance.
 * parseNetworkResponse runs on Volley's worker thread and decides success or error;
 * deliverResponse then hands a success to the listener. A well-formed answer is a success whatever
 * its resultCode, so callers still check the code themselves.
 */
package com.dorrevio.itembank.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A form POST whose JSON answer is read into clazz. An answer that does not fit clazz (an error
 * whose result is a message) is delivered as an ErrorRespone with its code and message.
 */
public class GsonRequest<T> extends Request<T> {

    protected static final Gson gson = new Gson();

    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    private final Map<String, String> params;

    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        this.params = params;
    }

    public void setTimeout(int seconds) {
        // seconds becomes milliseconds for the initial timeout, e.g. 15 gives 15000; retries and
        // backoff keep Volley's defaults.
        setRetryPolicy(new DefaultRetryPolicy(seconds * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // The charset comes from the Content-Type header, falling back to UTF-8 when none is
            // given.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
        try {
            T result = gson.fromJson(json, clazz);
            // Gson returns null for an empty body, which becomes a ParseError instead of a null
            // success.
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            // Example: clazz expects result as an object but the body is
            // {"resultCode":401,"result":"not logged in"}; Gson throws, the text is parsed again
            // as a tree, and the error listener gets ErrorRespone(401, "not logged in").
            try {
                JsonElement element = JsonParser.parseString(json);
                if (element.isJsonObject()) {
                    return Response.error(ErrorRespone.fromJson(element.getAsJsonObject()));
                }
            } catch (RuntimeException ignored) {
            }
            // Text that is not a JSON object, or not JSON at all, keeps the original ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With no listener, a success is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
