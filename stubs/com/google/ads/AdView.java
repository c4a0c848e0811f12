// Stand-in for the old Google AdMob banner SDK, which no registry serves here (see README).
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * An empty banner view. There is no ad network here, so every request is answered, posted on the
 * main looper, with onFailedToReceiveAd.
 */
public class AdView extends View implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean destroyed;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Every request fails here, unlike the real SDK, which fetches an ad over the network.
        handler.post(new Runnable() {
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NETWORK_ERROR);
                }
            }
        });
    }

    public void stopLoading() {
    }

    public void destroy() {
        destroyed = true;
    }
}
