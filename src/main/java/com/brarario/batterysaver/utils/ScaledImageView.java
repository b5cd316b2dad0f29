package com.brarario.batterysaver.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image view that scales its image to fit inside it whole, keeping the aspect ratio.
 */
public class ScaledImageView extends ImageView {

    public ScaledImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }
}
