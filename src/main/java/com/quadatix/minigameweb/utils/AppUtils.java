/*
 * Static helpers for the recent-play list and connectivity checks. updateRecentPlayList edits the
 * given list in place to keep most-recent-first order. The connectivity methods either run a shell
 * ping or check for an active network before an HTTP probe.
 */
package com.quadatix.minigameweb.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.quadatix.minigameweb.model.GameItem;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * AppUtils
 */
public class AppUtils {

    private static final String LOG_TAG = AppUtils.class.getCanonicalName();

    /***
     * Update Recent play list with new game item clicked
     */
    public static void updateRecentPlayList(List<GameItem> recentPlayList, GameItem obj) {
        int currIndex = -1;

        for (int i = 0; i < recentPlayList.size(); i++) {
            if (recentPlayList.get(i).id.equals(obj.id)) {
                currIndex = i;
                break;
            }
        }
        // A game already in the list is moved to the front rather than duplicated, so [A,B,C] with
        // B clicked becomes [B,A,C].
        if (currIndex != -1) {
            recentPlayList.remove(currIndex);
        }
        recentPlayList.add(0, obj);

        // Only a newly added game can grow the list, so trimming happens only then; with a cap of
        // 12, a 12-item list plus a new game drops its oldest entry.
        if (currIndex == -1 && recentPlayList.size() > DevConstants.RECENT_PLAY_MAX_ITEM) {
            // Recent play bucket already full, remove the last item (oldest)
            recentPlayList.remove(recentPlayList.size() - 1);
        }
    }

    public static boolean isInternetAvailable() throws InterruptedException, IOException {
        String command = "ping -c 1 google.com";
        Process process = Runtime.getRuntime().exec(command);
        // waitFor blocks the calling thread until ping exits; exit status 0 means a reply arrived.
        boolean reachable = process.waitFor() == 0;
        process.destroy();
        return reachable;
    }

    public static boolean isInternetAvailable(Context context) {
        if (isNetworkAvailable(context)) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL("http://clients3.google.com/generate_204")
                        .openConnection());
                urlc.setRequestProperty("User-Agent", "Android");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1500);
                urlc.connect();
                // Counts as online only if the probe returns HTTP 204 with an empty body; any
                // other status, or a body with content, counts as offline.
                boolean online = (urlc.getResponseCode() == 204 &&
                        urlc.getContentLength() == 0);
                urlc.disconnect();
                return online;
            } catch (IOException e) {
                Crashlytics.log(Log.ERROR, LOG_TAG, "Error checking internet connection");
                Crashlytics.logException(e);
            }
        } else {
            Crashlytics.log(Log.WARN, LOG_TAG, "No network available!");
        }
        return false;
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
}
