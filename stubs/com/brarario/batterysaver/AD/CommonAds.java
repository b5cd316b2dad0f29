// Stand-in for the app's native and banner ad layer (an ad service, not rebuilt): shows no ad and
// hides the containers it is given.
package com.brarario.batterysaver.AD;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class CommonAds {
    public static void NativeAdd(Context context, RelativeLayout adsContainer, RelativeLayout banner) {
        hide(adsContainer, banner);
    }

    public static void NativeBannerAds(Context context, ViewGroup adsContainer, ViewGroup bannerLayout) {
        hide(adsContainer, bannerLayout);
    }

    public static void BannerAds(Context context, ViewGroup bannerContainer) {
        hide(bannerContainer);
    }

    private static void hide(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
