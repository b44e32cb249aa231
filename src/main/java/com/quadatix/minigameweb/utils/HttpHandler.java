package com.quadatix.minigameweb.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpHandler
 * <p>
 * Downloads an AES-encrypted text resource and returns it decrypted.
 */
public class HttpHandler {

    private static final String LOG_TAG = HttpHandler.class.getCanonicalName();

    /**
     * GETs the url and decrypts the whole body with key (see AssetUtils.decrypt). Any failure,
     * including a wrong key, gives null.
     */
    public String makeServiceCall(String reqUrl, String key) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                return new String(AssetUtils.decrypt(key, body.toByteArray()), "UTF-8");
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, LOG_TAG, "Cannot get " + reqUrl);
            Crashlytics.logException(e);
        }
        return null;
    }
}
