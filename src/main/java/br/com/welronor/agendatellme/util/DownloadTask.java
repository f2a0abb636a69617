/*
 * Downloads the first URL passed to execute into memory on a background thread and reports percent
 * progress while reading. On the main thread it then hands the bytes to the callback or reports a
 * failure. A status other than 200, or an I/O error while connecting or reading, gives null and
 * therefore onDownloadFailed.
 */
package br.com.welronor.agendatellme.util;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, byte[]> {

  /**
   * May be null; every callback call is then skipped.
   */
  private DownloadCallback callback;

  public DownloadTask(DownloadCallback callback) {
    this.callback = callback;
  }

  @Override
  protected byte[] doInBackground(String... strings) {
    byte[] output = null;

    try {
      URL url = new URL(strings[0]);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();

      if (connection.getResponseCode() == 200) {
        // A double, so the division below is not integer division; for example, 4096 of 16384
        // bytes gives 25.
        double lengthOfFile = connection.getContentLength();

        InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);

        ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();

        byte data[] = new byte[8192];

        int total = 0;
        int read;

        while (-1 != (read = input.read(data))) {
          total += read;
          outputBytes.write(data, 0, read);
          // publishProgress hands the value to onProgressUpdate on the main thread.
          publishProgress((int) ((total / lengthOfFile) * 100));
        }

        output = outputBytes.toByteArray();

        outputBytes.flush();
        outputBytes.close();
        input.close();
      }
    } catch (IOException e) {
    }

    // Null when the status was not 200 or the read failed.
    return output;
  }

  @Override
  protected void onProgressUpdate(Integer... progress) {
    if (callback != null)
      callback.onProgressUpdate(progress[0]);
  }

  @Override
  protected void onPostExecute(byte[] bytes) {
    if (callback != null) {
      if (bytes != null) {
        callback.onDownloadComplete(bytes);
      } else {
        callback.onDownloadFailed();
      }
    }
  }

  /**
   * Its methods are called on the main thread, through onProgressUpdate and onPostExecute.
   */
  public interface DownloadCallback {
    void onProgressUpdate(int progress);

    void onDownloadComplete(byte[] bytes);

    void onDownloadFailed();
  }
}
