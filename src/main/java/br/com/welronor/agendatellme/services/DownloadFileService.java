/*
 * Runs one download off the main thread. doInBackground takes a URL and a file name, creates a
 * TellMe folder in external storage with an empty target file in it, and passes both to
 * FileDownloader. onPostExecute hands the true/false result to the optional listener on the main
 * thread.
 */
package br.com.welronor.agendatellme.services;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class DownloadFileService extends AsyncTask<String, Void, Boolean> {

    private final DownloadFileServiceListener listener;

    public DownloadFileService(DownloadFileServiceListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String link = params[0];
        String fileName = params[1];

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root, "TellMe");
        myDir.mkdir();

        File file = new File (myDir, fileName);
        try {
            // A failure here is only logged, and the download is still attempted.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return FileDownloader.downloadFile(link, file);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null) {
            listener.onDownloadFinish(result);
        }
    }

    public interface DownloadFileServiceListener {
        public void onDownloadFinish(Boolean result);
    }
}
