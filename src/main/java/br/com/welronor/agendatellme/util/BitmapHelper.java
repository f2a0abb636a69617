/*
 * Saves bitmaps as PNG files in the app's private internal storage and reads them back by file
 * name. Before opening, the code checks the app's file list.
 */
package br.com.welronor.agendatellme.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {

    /**
     * Returns null when the file is absent, cannot be read, or cannot be decoded.
     */
    public static Bitmap load(Context context, String fileName) {
        Bitmap bitmap = null;
        FileInputStream fileInputStream = null;

        try {
            if (exist(context, fileName)) {
                fileInputStream = context.openFileInput(fileName);
                bitmap = BitmapFactory.decodeStream(fileInputStream);
                fileInputStream.close();
            }
        } catch (IOException e) {
            // Read errors are only printed; the caller gets null.
            e.printStackTrace();
        }

        return bitmap;
    }

    public static boolean exist(Context context, String fileName) {
        String[] fileList = context.fileList();
        // With no private files at all, the answer is false at once.
        if (fileList.length < 1) {
            return false;
        }

        for (String file : fileList) {
            // Exact, case-sensitive name match.
            if (file.equals(fileName)) {
                return true;
            }
        }

        return false;
    }

    public static void save(Context context, Bitmap bitmap, String fileName) {
        try {
            // MODE_PRIVATE replaces any existing file of the same name.
            FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 has no effect; the whole image is held in
            // memory before writing.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            fileOutputStream.write(byteArray);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
