/*
 * Holds one process-wide Volley RequestQueue and an ImageLoader that shares it. getInstance
 * creates both on its first call using that call's Context; later calls return the same object and
 * ignore their Context. The queue uses HurlStack with a TLS socket factory, and the loader caches
 * bitmaps in a BitmapLruCache sized by calculateCacheSize.
 */
package app.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class NetworkManager {

    private static NetworkManager instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private NetworkManager(Context context) {
        // HurlStack gets no URL rewriter and the socket factory built below.
        requestQueue = Volley.newRequestQueue(context, new HurlStack(null, createSocketFactory()));
        int cacheSize = BitmapLruCache.calculateCacheSize(context);
        // Image requests go through the same queue as all other requests.
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(cacheSize));
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    // TLS socket factory backed by the platform's default trust store.
    private SSLSocketFactory createSocketFactory() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (Exception exception) {
            // Any setup failure becomes an unchecked AssertionError, which the constructor and
            // getInstance pass on, so instance stays null.
            throw new AssertionError(exception);
        }
    }
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
