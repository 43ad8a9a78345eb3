// Stand-in for the ad SDK's AdView: the SDK is not served here and no ad service can be reached.
// Loading a request shows a plain placeholder banner instead of an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The stub sets placeholder text at once, while the real AdView fetches an ad asynchronously.
     */
    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
        setText("Ad");
    }
}
