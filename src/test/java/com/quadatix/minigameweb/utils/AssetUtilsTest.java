/*
 * Robolectric tests of reading image assets, plain or encrypted with the key from the
 * asset_encrypted_seed string, as bytes or as a sampled bitmap. A missing asset or a key other
 * than the seed gives null.
 */
package com.quadatix.minigameweb.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quadatix.minigameweb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Test assets: icon.png (64x64) and icon_encrypted.png, the same bytes AES-encrypted with the app's seed. */
@RunWith(RobolectricTestRunner.class)
public class AssetUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A null key reads an asset's bytes as stored; this key decrypts the encrypted ones.
     */
    private final String key = app.getString(R.string.asset_encrypted_seed);

    @Test
    public void encryptedAssetIsDecryptedWithItsKey() {
        byte[] raw = AssetUtils.getImageBytesFromAsset(app, "icon.png", null);
        // Decrypting gives back exactly the plain file's bytes.
        assertArrayEquals(raw, AssetUtils.getImageBytesFromAsset(app, "icon_encrypted.png", key));
        Bitmap bitmap = AssetUtils.getBitmapFromAsset(app, "icon_encrypted.png", new BitmapFactory.Options(), key);
        assertEquals(64, bitmap.getWidth());
    }

    @Test
    public void sampledDecodeHalvesWhileTheImageStaysLargerThanRequested() throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The 64-pixel icon requested at 16 by 16 is decoded with a sample size of 2.
        AssetUtils.getBitmapFromAsset(app, "icon_encrypted.png", 16, 16, options, key);
        assertEquals(2, options.inSampleSize);

        options = new BitmapFactory.Options();
        // A request larger than the image leaves the sample size at 1.
        AssetUtils.getBitmapFromAsset(app, "icon.png", 100, 100, options, null);
        assertEquals(1, options.inSampleSize);
    }

    @Test
    public void missingAssetOrWrongKeyGivesNull() {
        assertNull(AssetUtils.getImageBytesFromAsset(app, "missing.png", null));
        // A key other than the seed gives null instead of an exception.
        assertNull(AssetUtils.getImageBytesFromAsset(app, "icon_encrypted.png", "0123456789abcdef"));
        assertNull(AssetUtils.getBitmapFromAsset(app, "missing.png", new BitmapFactory.Options(), null));
    }
}
