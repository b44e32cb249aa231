/*
 * Builds the main activity through its full lifecycle, then alternates real sleeps with
 * main-looper idling so background downloads and image loads can post their results. The loop
 * stops once every visible home tile has an image, or after about 10 seconds. It then prints the
 * toolbar title, the ids of the home grid's adapter items with their flags, and any snackbar text.
 * Last, it draws the whole window into a bitmap written as a PNG. iconsShown is the loop's only
 * stop condition.
 */
package com.quadatix.minigameweb;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quadatix.minigameweb.activity.MainActivity;
import com.quadatix.minigameweb.fragment.FragmentVerticalGridGallery;
import com.quadatix.minigameweb.model.GameItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start, not a test: runs MainActivity under Robolectric, the app's host, waits until the home
 * gallery shows the games, prints what the screen shows and saves it as target/start.png.
 * Run it with the README's start command (through stubs/online, which serves the games).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentVerticalGridGallery home = (FragmentVerticalGridGallery)
                activity.getSupportFragmentManager().findFragmentByTag("fragmentMainGallery");
        RecyclerView grid = home.getView().findViewById(R.id.recyclerView);
        // The list and then the icons arrive from background threads: idle until they show.
        for (int i = 0; i < 100 && !iconsShown(grid); i++) {
            // The sleep gives background threads time to finish; idle then runs whatever they
            // posted to the main looper. After 100 rounds the loop gives up silently, and the rest
            // of the method still runs.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        List<String> ids = new ArrayList<>();
        // Reads the adapter's private items field by reflection, so the adapter must keep a
        // List<GameItem> under that exact name.
        for (GameItem game : ReflectionHelpers.<List<GameItem>>getField(grid.getAdapter(), "items")) {
            ids.add(game.id + (game.isRecommended ? " (recommended)" : "") + (game.isNew ? " (NEW)" : ""));
        }
        System.out.println("Home tiles: " + ids);
        View decor = activity.getWindow().getDecorView();
        TextView snackbar = decor.findViewById(android.support.design.R.id.snackbar_text);
        System.out.println("Snackbar: " + (snackbar != null ? snackbar.getText() : "none"));

        // Needs a laid-out window, because a zero width or height makes createBitmap throw. The
        // drawing has real pixels only because the class runs in native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the target folder must already exist or
        // the stream constructor throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    /**
     * Checks only the tiles currently attached to the grid, not every adapter item; an empty grid
     * counts as not shown.
     */
    private static boolean iconsShown(RecyclerView grid) {
        if (grid.getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((android.widget.ImageView) grid.getChildAt(i).findViewById(R.id.image)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }
}
