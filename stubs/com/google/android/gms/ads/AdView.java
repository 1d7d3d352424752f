/*
 * Stand-in for the Google Mobile Ads banner, which no registry serves. Where the layout puts it,
 * it shows a plain "Ad" banner; it fetches no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.BLACK);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
