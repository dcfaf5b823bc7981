/*
 * Static helpers shared by the screens: putting ad views into a container, checking connectivity,
 * showing and dismissing a blocking progress dialog, showing toasts, and a tap animation. The
 * context field is shared state that MainActivity sets and showToast needs.
 */
package com.alvevio.fullscreeen.videostatus.Util;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alvevio.fullscreeen.videostatus.Model.ModelData;
import com.facebook.ads.AdView;

import java.util.ArrayList;

public class Utils {
    /* set by the launcher activity, for showToast */
    public static Context context;
    public static ArrayList<ModelData> arrayList;

    public static void bannerAds(LinearLayout container, Context ctx) {
        showAd(container, new AdView(ctx, "banner", 50));
    }

    public static void showNativeFb(Context ctx, LinearLayout container) {
        showAd(container, new AdView(ctx, "native", 250));
    }

    /**
     * The container is cleared first, so a second call replaces the earlier ad instead of stacking
     * another one.
     */
    private static void showAd(LinearLayout container, AdView adView) {
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd();
    }

    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, and that counts as offline.
        return info != null && info.isConnected();
    }

    public static Dialog startLoader(Context ctx) {
        Dialog dialog = new Dialog(ctx);
        dialog.setContentView(new ProgressBar(ctx));
        // Because it cannot be cancelled, Back does not close it; only stopLoader or a direct
        // dismiss does.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void stopLoader(Dialog dialog) {
        // A null dialog, or one already dismissed, is accepted and left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void animationPopUp(View view) {
        // Grows the view from 90% to full size around its own centre over 200 ms.
        ScaleAnimation animation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        view.startAnimation(animation);
    }
}
