package in.kpr.indigorummy.NetworkProvider;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the application.
 */
public class VolleySingleton {

    private static VolleySingleton sInstance;

    private final Context mContext;

    private final RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Returns the instance for this context's application, making it on first use (or anew when
     * the application changed, which happens between tests).
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            if (sInstance != null) {
                sInstance.mRequestQueue.stop();
            }
            sInstance = new VolleySingleton(app);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
