// Stand-in for the Google Mobile Ads SDK's AdLoader: not the real library; every request ends with no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private AdListener mAdListener;
    private boolean mLoading;

    public boolean isLoading() {
        return mLoading;
    }

    public void loadAd(AdRequest request) {
        mLoading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(new LoadAdError());
                }
            }
        });
    }

    public static class Builder {
        private final AdLoader mAdLoader = new AdLoader();

        public Builder(Context context, String adUnitId) {
        }

        // No ad is ever delivered, so the listener is never called.
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdLoader.mAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return mAdLoader;
        }
    }
}
