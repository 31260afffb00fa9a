/*
 * Lazily creates one shared Volley queue and routes every URL through rewriteUrl before it is
 * sent.
 */
package network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley queue. When the system property "welnodex.server" is set (for
 * example http://127.0.0.1:8080), every request goes to that server instead of the scheme and
 * host it names; path and query are kept.
 */
public class RequestManager {

    public static RequestManager instance;

    public final RequestQueue requestQueue;

    public RequestManager(Context context) {
        // The application context keeps the queue from holding an activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(RequestManager::rewriteUrl));
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static String rewriteUrl(String url) {
        // Read on every request, so setting the property later still takes effect.
        String server = System.getProperty("welnodex.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // The host ends at the first slash after the scheme. If there is none, only "/" follows
        // the server, so a query with no path before it is dropped.
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return server + (pathStart < 0 ? "/" : url.substring(pathStart));
    }
}
