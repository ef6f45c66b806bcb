/*
 * Volley POST request that sends a JSON string and turns the answer into an instance of the given
 * class. The constructor fixes the body, headers and listener. Volley then calls getHeaders,
 * getBody and getBodyContentType to build the call, and getCacheKey to keep requests apart. On its
 * worker thread it calls parseNetworkResponse or parseNetworkError, then hands the parsed object
 * to deliverResponse or the ApiError to the error listener.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A JSON POST to the backend: sends the given JSON body and headers, parses the answer with Gson
 * into the response class, and turns an HTTP error into an {@link ApiError} carrying the status
 * code and the cause from the error body.
 */
public class ApiRequest<T> extends Request<T> {
    private static final String CONTENT_TYPE = "application/json; charset=utf-8";

    /**
     * Null is allowed; getBody then sends no body and getCacheKey adds an empty suffix.
     */
    private final String jsonBody;
    private final Class<T> responseClass;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
    /** Extras: the request's API name and JSON, kept with the request. */
    private final Map<String, String> params = new HashMap<>();
    private final Gson gson = new Gson();

    public ApiRequest(String url, String jsonBody, Class<T> responseClass, Map<String, String> headers,
                      Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.jsonBody = jsonBody;
        this.responseClass = responseClass;
        this.headers = headers;
        this.listener = listener;
    }

    /**
     * A second put with the same key replaces the earlier value.
     */
    public void addParameter(String key, String value) {
        params.put(key, value);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    /** Requests to one URL differ by their body, so the body is part of the key. */
    @Override
    public String getCacheKey() {
        // Example: two posts to the same URL with bodies {"a":1} and {"a":2} get keys
        // "URL\n{"a":1}" and "URL\n{"a":2}", so neither answer is taken for the other.
        return super.getCacheKey() + "\n" + (jsonBody == null ? "" : jsonBody);
    }

    @Override
    public Map<String, String> getHeaders() {
        // With no headers given, an empty map is returned rather than null.
        return headers != null ? headers : new HashMap<String, String>();
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        // Encoded as UTF-8, which matches the charset named in CONTENT_TYPE.
        return jsonBody == null ? null : jsonBody.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset from the Content-Type header, or UTF-8 when none is named.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(gson.fromJson(json, responseClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure, whether malformed JSON, a type mismatch or a bad charset, is reported
            // as a ParseError and reaches the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /** An answer with an HTTP error status becomes an ApiError: {"code", "message", "cause"}. */
    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            // With no response at all, such as a timeout or no connection, the original Volley
            // error is passed on unchanged.
            return error;
        }
        int code = response.statusCode;
        String message = error.getMessage();
        String cause = null;
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            JsonObject object = JsonParser.parseString(body).getAsJsonObject();
            // Body fields win over the status. Example: HTTP 401 with body
            // {"code":401,"cause":"tok"} gives ApiError(401, the error's message, "tok").
            if (has(object, "code")) code = object.get("code").getAsInt();
            if (has(object, "message")) message = object.get("message").getAsString();
            if (has(object, "cause")) cause = object.get("cause").getAsString();
        } catch (Exception e) {
            // not a JSON error body: status code only
        }
        return new ApiError(code, message, cause);
    }

    private static boolean has(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // A field given as JSON null counts as absent, so getAsInt and getAsString are never
        // called on JsonNull.
        return element != null && !element.isJsonNull();
    }
}
