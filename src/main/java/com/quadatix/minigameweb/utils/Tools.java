package com.quadatix.minigameweb.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Tools
 */
public class Tools {

    public static void setSystemBarColor(Activity act, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(act, color));
        }
    }

    /**
     * Lower-cases the text and drops its diacritics, Vietnamese ones included: "Đua Xe" gives
     * "dua xe".
     */
    public static String normalizeText(String text) {
        String lower = text.toLowerCase(Locale.ROOT).replace('đ', 'd');
        return Normalizer.normalize(lower, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Loads the image at url into img off the main thread.
     */
    public static void displayImageOriginal(Context ctx, ImageView img, String url) {
        Glide.with(ctx).load(url).into(img);
    }
}
