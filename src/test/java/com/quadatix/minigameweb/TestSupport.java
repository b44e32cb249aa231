/*
 * Static helpers that drive the Robolectric main looper until asynchronous app work lands, reset
 * process-wide singletons, and serve canned encrypted responses on the local HTTP port. Others
 * read app state out of grids, logs and popup windows. A test typically resets the singletons,
 * starts a server and launches an activity. It then calls waitUntil before reading grids with
 * gallery and ids.
 */
package com.quadatix.minigameweb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.quadatix.minigameweb.model.GameItem;
import com.quadatix.minigameweb.utils.AdsManager;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Helpers shared by the tests. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper (and its clock) until the condition holds, background work included. */
    public static void waitUntil(BooleanSupplier condition) {
        // The condition is checked before each round. After 300 failed rounds (about 30 s of
        // looper time and 9 s of real time), the 301st failing check throws.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 300) {
                throw new AssertionError("Condition not met in time");
            }
            // Advancing the looper clock also runs delayed posts, such as timeouts, not only posts
            // that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real sleep gives background threads time to post their results.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * AdsManager and Glide are process-wide singletons that outlive a test's main looper: each
     * test starts with new ones.
     */
    public static void resetSingletons() {
        ReflectionHelpers.setStaticField(AdsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
    }

    /** A server on port 80 that answers every path with body, encrypted as the game server does. */
    public static HttpServer serve(String body) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // AES needs the UTF-8 bytes of the key string to be 16, 24 or 32 long, or init throws.
        String key = RuntimeEnvironment.getApplication().getString(R.string.asset_encrypted_seed);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        final byte[] encrypted = cipher.doFinal(body.getBytes("UTF-8"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            // The fixed content length lets the client read exactly the encrypted bytes.
            exchange.sendResponseHeaders(200, encrypted.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(encrypted);
            }
        });
        server.start();
        return server;
    }

    public static RecyclerView gallery(FragmentActivity activity, String fragmentTag) {
        // Looks the fragment up by tag, so the fragment must already be added and have a view.
        return activity.getSupportFragmentManager().findFragmentByTag(fragmentTag).getView().findViewById(R.id.recyclerView);
    }

    /** The game ids a grid shows, in order. */
    public static List<String> ids(RecyclerView grid) {
        List<String> ids = new ArrayList<>();
        // Reads the adapter's private items field, so the grid's adapter must have a field with
        // that name.
        for (GameItem game : ReflectionHelpers.<List<GameItem>>getField(grid.getAdapter(), "items")) {
            ids.add(game.id);
        }
        return ids;
    }

    public static boolean logged(String tag, String message) {
        return countLogged(tag, message) > 0;
    }

    public static int countLogged(String tag, String message) {
        int count = 0;
        // Counts only entries whose message equals the text exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            count += item.msg.equals(message) ? 1 : 0;
        }
        return count;
    }

    /** Long-presses a tile and returns the list of the favourite popup it opens. */
    public static ListView longPressForPopup(View tile) {
        tile.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the popup shown most recently, which is the one this long press opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return findList(popup.getContentView());
    }

    /**
     * A depth-first search that returns the first ListView found, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            ListView list = findList(group.getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
