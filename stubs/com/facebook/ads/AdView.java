/* Stand-in for the ad network SDK's AdView: no network and no real ad; loadAd()
   shows a labelled placeholder, heightDp high. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private final String placementId;
    private final int heightDp;

    /**
     * Takes the height as an int in dp, whereas the SDK's AdView constructor takes an AdSize.
     */
    public AdView(Context context, String placementId, int heightDp) {
        super(context);
        this.placementId = placementId;
        this.heightDp = heightDp;
    }

    public void loadAd() {
        setText("Ad placeholder (" + placementId + ")");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setHeight((int) (heightDp * getResources().getDisplayMetrics().density));
    }
}
