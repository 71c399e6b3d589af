/*
 * Full-screen splash screen. It locks the orientation when asked, shows one center-cropped image
 * and finishes itself after 2000 ms, returning no result.
 */
package com.evdalio.sdk.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.evdalio.sdk.utils.XResourceUtil;

/**
 * Shows the mipmap named by the extra "splashImgName" for two seconds, then finishes. The extra
 * "orientation" is a Configuration orientation (0: keep the current one).
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as ORIENTATION_UNDEFINED (0), which leaves the orientation alone.
        // For example, 2 (ORIENTATION_LANDSCAPE) locks landscape.
        int orientation = getIntent().getIntExtra("orientation", Configuration.ORIENTATION_UNDEFINED);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is looked up by name among the app's mipmaps.
        image.setImageResource(XResourceUtil.getMipmapId(this, getIntent().getStringExtra("splashImgName")));
        setContentView(image);
        // The delay counts from onCreate, not from when the image is first drawn.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }
}
