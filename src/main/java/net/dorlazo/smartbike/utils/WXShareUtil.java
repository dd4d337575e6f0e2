/*
 * Encodes a bitmap to PNG bytes in memory for a share message.
 */
package net.dorlazo.smartbike.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * @Description 微信分享工具类
 */

public class WXShareUtil {

    /**
     * PNG bytes of the bitmap, for WXMediaMessage.thumbData; recycles it when asked.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Compression runs before any recycle, since a recycled bitmap has no pixels left; PNG
        // ignores the quality value 100.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
