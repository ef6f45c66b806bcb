/*
 * One lazily made instance holds the application context and one lazily made RequestQueue, whose
 * HTTP stack passes every request URL through rewriteUrl before connecting.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's single Volley request queue.
 * <p>
 * Server setting: when the system property {@value #SERVER_URL_PROPERTY} is set (for example
 * "http://127.0.0.1:8080"), every http(s) request URL gets that scheme, host and port instead of
 * its own; the path stays as written. On a device the property is unset and nothing changes.
 */
public class VolleyQueue {
    public static final String SERVER_URL_PROPERTY = "app.server.url";

    private static VolleyQueue instance;
    private final Context context;
    private RequestQueue requestQueue;

    private VolleyQueue(Context context) {
        // Keeps the application context, so the singleton holds on to no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot create two instances; the first caller's context is kept,
     * and later callers' contexts are ignored.
     */
    public static synchronized VolleyQueue getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyQueue(context);
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return VolleyQueue.rewriteUrl(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /**
     * Points an http(s) URL at the server named by {@value #SERVER_URL_PROPERTY}, keeping its
     * path and query. Other URLs, and every URL while the property is unset, come back unchanged.
     */
    public static String rewriteUrl(String url) {
        // Read on every call, so setting the property changes all later requests too.
        String server = System.getProperty(SERVER_URL_PROPERTY);
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        // Only the scheme check uses the lowercased copy; the returned path keeps its own case.
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        // Trailing slashes are stripped so that joining with a path that starts with a slash
        // yields exactly one.
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + path;
    }
}
