// Stand-in for AdMob's banner AdView (stubs/): there is no ad service here. A load completes on the
// main thread and shows a plain placeholder of the ad's size, or fails with a network error when
// the device has no active network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdView extends FrameLayout {
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** No ad service here reads the unit id. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!InterstitialAd.hasActiveNetwork(getContext())) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                    }
                    return;
                }
                showPlaceholder();
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    private void showPlaceholder() {
        float density = getResources().getDisplayMetrics().density;
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.LTGRAY);
        int width = adSize.getWidth() == AdSize.FULL_WIDTH
                ? getResources().getDisplayMetrics().widthPixels : (int) (adSize.getWidth() * density);
        removeAllViews();
        addView(placeholder, new LayoutParams(width, (int) (adSize.getHeight() * density)));
    }
}
