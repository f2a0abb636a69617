/*
 * Captures the full contents of a RecyclerView as a PNG, saves it under the shared Pictures folder
 * and opens the system share chooser for it. share runs the steps in order: scroll to the top,
 * measure the list at unbounded height, draw it onto a white bitmap, write the file, then send an
 * ACTION_SEND intent. From API 29 the file is stored through MediaStore; below that it is written
 * directly and exposed through a FileProvider URI. Errors are caught in share and shown as toasts.
 */
package br.com.welronor.agendatellme.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public final class Image {

    private static final String TAG = "Image";
    private static final String IMAGE_TYPE = "image/png";

    public static void share(final Context context, RecyclerView toImageView) {
        try {
            toImageView.scrollToPosition(0);

            Bitmap bitmap = getBitmapFromView(toImageView);
            Uri imageUri = saveMediaToStorage(context, bitmap);

            shareIntent(context, imageUri);
            showSuccessMessage(context);
        } catch (OutOfMemoryError e) {
            // A tall list can exhaust memory when the bitmap is created. For example, 1080 by
            // 20000 pixels at four bytes each needs 86,400,000 bytes, so this case gets its own
            // message.
            showErrorMessage(context, context.getResources().getText(R.string.label_save_image_error_out_memory));
        } catch (IllegalArgumentException | IllegalStateException e) {
            // The IllegalStateException comes from a missing school property on the pre-API 29
            // path. FileProvider throws IllegalArgumentException when the file lies outside its
            // configured paths.
            Log.e(TAG, "Failed to share image because school not load; Error message: " + e.getMessage());
            showErrorMessage(context);
        } catch (IOException e) {
            Log.e(TAG, "Failed to share image because: " + e.getMessage());
            showErrorMessage(context);
        }
    }

    private static void showSuccessMessage(Context context) {
        Toast.makeText(context, context.getResources().getText(R.string.label_save_image_success), Toast.LENGTH_LONG).show();
    }

    private static void showErrorMessage(Context context) {
        showErrorMessage(context, context.getResources().getText(R.string.label_save_image_error));
    }

    private static void showErrorMessage(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private static Uri saveMediaToStorage(Context context, Bitmap bitmap) throws IOException {
        Uri imageUri;
        OutputStream fos;

        // Adding the current epoch milliseconds gives each capture a distinct name.
        String imageName = "Screenshot-" + System.currentTimeMillis() + ".png";

        // From API 29 the image is inserted into MediaStore with its name, type and relative path.
        // The content URI it returns is used both for writing and for sharing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, IMAGE_TYPE);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

            ContentResolver resolver = context.getContentResolver();
            imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            fos = imageUri != null ? resolver.openOutputStream(imageUri) : null;
        } else {
            final File imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            final File image = new File(imagesDir, imageName);

            // Below API 29 the school value from api.properties forms the FileProvider authority.
            // It must therefore be present and non-empty, or share ends with a generic error
            // toast.
            String school = null;
            Properties properties = AssetsFileReader.getProperties(context, "api.properties");

            if (properties.containsKey("school")) {
                school = properties.getProperty("school");
            }

            if (TextUtils.isEmpty(school)) {
                throw new IllegalStateException("school property is null or empty");
            }

            // The authority must match the one declared for the build, e.g. school "abc" gives
            // br.com.welronor.agendatellme.abc.fileprovider.
            imageUri = FileProvider.getUriForFile(context, "br.com.welronor.agendatellme." + school + ".fileprovider", image);
            fos = new FileOutputStream(image);
        }

        // PNG is lossless, so the quality value of 100 has no effect. The stream is flushed and
        // closed before the URI is handed to the share intent.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        fos.close();

        return imageUri;
    }

    private static Bitmap getBitmapFromView(RecyclerView toImageView) {
        if (toImageView.getAdapter() == null) {
            return null;
        }

        int height = getBitmapHeightFromView(toImageView);
        return drawBitmapFromView(toImageView, height);
    }

    /**
     * Measuring at the current width exactly and with an UNSPECIFIED height makes the RecyclerView
     * report the height its content needs, not its height on screen.
     */
    private static int getBitmapHeightFromView(RecyclerView toImageView) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(toImageView.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        toImageView.measure(widthSpec, heightSpec);
        return toImageView.getMeasuredHeight();
    }

    private static Bitmap drawBitmapFromView(RecyclerView toImageView, int height) {
        Bitmap bitmap = Bitmap.createBitmap(toImageView.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling with white first gives the PNG an opaque background wherever the list draws
        // nothing.
        canvas.drawColor(Color.WHITE);
        toImageView.draw(canvas);

        return bitmap;
    }

    private static void shareIntent(Context context, Uri imageUri) {
        Intent shareIntent = new Intent();
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(IMAGE_TYPE);

        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getText(R.string.label_share)));
    }

}
