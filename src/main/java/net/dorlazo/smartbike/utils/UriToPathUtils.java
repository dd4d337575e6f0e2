/*
 * Turns a Uri from an image picker into a filesystem path, either directly from a file Uri or by
 * querying the content provider for the MediaStore data column.
 */
package net.dorlazo.smartbike.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * @Description Uri 转文件路径
 */

public class UriToPathUtils {

    /**
     * The file path of a picked image: a "file" Uri gives its path, a "content" Uri the
     * MediaStore data column; null otherwise or when the provider has no such column.
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    // getColumnIndex gives -1 when the provider lacks the column, and moveToFirst
                    // is false on an empty result; both cases fall through to null.
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(index);
                    }
                } finally {
                    // The finally block closes the cursor even after the return above has chosen
                    // its value.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
