/*
 * Copies the body of a URL into a file over a blocking HttpURLConnection in 1 MiB chunks. It
 * reports success as a boolean instead of throwing, and must run off the main thread, as
 * DownloadFileService does.
 */
package br.com.welronor.agendatellme.services;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class FileDownloader {

    /**
     * 1024 × 1024 = 1,048,576 bytes, the read buffer size.
     */
    private static final int MEGABYTE = 1048576;

    static boolean downloadFile(String fileUrl, File file) {
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            // try-with-resources closes both streams first, then the finally disconnects, on
            // success and on failure.
            try (InputStream inputStream = urlConnection.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {

                byte[] buffer = new byte[MEGABYTE];
                int bufferLength = 0;

                // read returns -1 at end of stream, which ends the loop.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                }
            } finally {
                urlConnection.disconnect();
            }

            // No status code is checked here: an HTTP error makes getInputStream throw
            // (FileNotFoundException for 404), which lands in the catches below.
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only through a caught exception.
        return false;
    }
}
