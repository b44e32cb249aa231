package com.quadatix.minigameweb.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * This loads images from assets, optionally AES-decrypting them with a string key first.
 */
public final class AssetUtils {
    private static final String LOG_TAG = AssetUtils.class.getCanonicalName();
    public static final String AES = "AES";

    private AssetUtils() {
    }

    /**
     * This returns null on any failure, including a missing asset or a wrong key.
     */
    public static Bitmap getBitmapFromAsset(Context context, String assetFileName, BitmapFactory.Options options, String key) {
        try {
            if (key != null) {
                byte[] imageData = getByteArrayFromEncryptedAsset(context, assetFileName, key);
                return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
            } else {
                return getBitmapFromRawAsset(context, assetFileName, options);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getBitmapFromAsset ERROR!", e);
        }
        return null;
    }

    /**
     * This returns null on failure. Without a key, a missing asset also gives null.
     */
    public static byte[] getImageBytesFromAsset(Context context, String assetFileName, String key) {
        try {
            if (key != null) {
                return getByteArrayFromEncryptedAsset(context, assetFileName, key);
            } else {
                return getByteArrayFromAsset(context, assetFileName);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getImageBytesFromAsset ERROR!", e);
        }
        return null;
    }

    /**
     * @param aContext - Application Context
     * @param assetFileName - Asset file name, encrypted when key is not null
     * @param options BitmapFactory options
     * @return Bitmap decoded from assetFileName file located in Asset folder
     */
    public static Bitmap getBitmapFromAsset(Context aContext, String assetFileName, int pReqWidth,
                                            int pReqHeight, BitmapFactory.Options options, String key) throws Exception {
        // Decode the bounds only, to compute the sample size from the image's dimensions
        options.inJustDecodeBounds = true;
        getBitmapFromAsset(aContext, assetFileName, options, key);
        options.inSampleSize = calculateInSampleSize(options, pReqWidth, pReqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Log.i(AssetUtils.class.getSimpleName(),
                String.format("Calculated sample size from required size %sx%s is: %s", pReqWidth, pReqHeight,
                        options.inSampleSize));

        if (key != null) {
            byte[] imageData = getByteArrayFromEncryptedAsset(aContext, assetFileName, key);
            return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
        } else {
            return getBitmapFromRawAsset(aContext, assetFileName, options);
        }
    }

    private static Bitmap getBitmapFromRawAsset(Context aContext, String assetFileName, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        AssetManager assetManager = aContext.getAssets();

        try (InputStream istr = assetManager.open(assetFileName)) {
            bitmap = BitmapFactory.decodeStream(istr, null, options);
        } catch (IOException e) {
            // Missing or unreadable asset yields null
        }
        return bitmap;
    }

    /**
     * Example: a 2000x1500 image with a 400x300 request has halves 1000x750. The factor goes 1, 2,
     * 4 and stops at 4, giving 500x375, which is still above the request.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int pReqWidth, int pReqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size keeps a sample size of 1.
        if (height > pReqHeight || width > pReqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both height and width larger
            // than the requested height and width.
            while ((halfHeight / inSampleSize) > pReqHeight && (halfWidth / inSampleSize) > pReqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * @param aContext - Application Context
     * @param assetFileName - Encrypted File name of Asset File located in Asset folder
     * @return Decrypted Byte Array from assetFileName file
     */
    private static byte[] getByteArrayFromEncryptedAsset(Context aContext, String assetFileName, String key) throws Exception {
        return decrypt(key, getByteArrayFromAsset(aContext, assetFileName));
    }

    /**
     * @param aContext - Application Context
     * @param assetFileName - File name of Asset File located in Asset folder
     * @return Raw Byte Array from assetFileName file
     */
    private static byte[] getByteArrayFromAsset(Context aContext, String assetFileName) throws FileNotFoundException {
        AssetManager assetManager = aContext.getAssets();
        byte[] imageAsBytes = null;
        try (InputStream inputStream = assetManager.open(assetFileName)) {
            byte[] buffer = new byte[inputStream.available()];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            imageAsBytes = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageAsBytes;
    }

    /**
     * @param key - Key to use for decryption
     * @param fileData - Data to decrypt
     * @return Decrypted byte array
     */
    public static byte[] decrypt(String key, byte[] fileData) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // The key bytes use the platform default charset and must total 16, 24 or 32 bytes, or
        // init throws InvalidKeyException.
        byte[] keyData = key.getBytes();
        return decrypt(keyData, fileData);
    }

    private static byte[] decrypt(byte[] key, byte[] fileData) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // Wrap the data into a key
        SecretKeySpec keySpec = new SecretKeySpec(key, AES);
        // Get a cipher for that key

        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        // A wrong key or corrupt data typically fails here with BadPaddingException.
        return cipher.doFinal(fileData);
    }
}
