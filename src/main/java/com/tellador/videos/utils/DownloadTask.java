/*
 * Downloads one URL on a background thread into a given directory, naming the file after the URL's
 * last path segment. It skips the download when that file already exists, reports whole-number
 * percentages while bytes arrive, and removes a partial file on failure or cancel. The listener
 * gets the saved path, or null on failure. A partial wake lock is taken in onPreExecute and
 * released in either onPostExecute or onCancelled, whichever AsyncTask calls.
 */
package com.tellador.videos.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private PowerManager.WakeLock mWakeLock;

    DownloadListener listener;
    String saveDirectory = "";

    public DownloadTask(Context context, String dir, DownloadListener listener) {
        this.context = context;
        this.saveDirectory = dir;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        String tgtFullName = null;

        try {
            Uri uri = Uri.parse(sUrl[0]);
            List<String> pathSegments = uri.getPathSegments();
            tgtFullName = saveDirectory + "/" + pathSegments.get(pathSegments.size() - 1);
            // Only the name is checked, not the size, so any file at this path counts as finished.
            if (AppUtils.fileExists(tgtFullName)) { // done before.
                return tgtFullName;
            }

            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();

            connection.connect();

            // expect HTTP 200 OK
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200, such as 404 or 206, yields null.
                AppUtils.deleteFile(tgtFullName);
                return null;
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            output = new FileOutputStream(tgtFullName);

            byte data[] = new byte[4096];
            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled() || Thread.interrupted()) {
                    input.close();
                    AppUtils.deleteFile(tgtFullName);
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) { // only if total length is known
                    // total is a long, so total * 100 cannot overflow for large files; 2048 of
                    // 8192 bytes gives 25.
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any exception, including a malformed URL or a disk error, ends in null and removes
            // the partial file.
            AppUtils.deleteFile(tgtFullName);
            return null;
        } finally {
            // The finally block runs on every return, including the early one for an existing
            // file, where all three handles are still null.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return tgtFullName;
    }

    @Override
    protected void onPostExecute(String tgtFullName) {
        // Unlike onProgressUpdate, this does not check listener, so a null listener throws here; a
        // null argument means the download failed.
        mWakeLock.release();
        listener.onComplete(tgtFullName);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (listener != null) {
            listener.onProgress(progress[0]);
        }
    }

    @Override
    protected void onCancelled() {
        // After cancel(), AsyncTask calls this instead of onPostExecute, so the lock is released
        // exactly once.
        mWakeLock.release();
        listener.onDownloadCancelled();
        Log.d("ky.nd", "onCancelled DownloadAsyntask");
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // keep the CPU awake during the download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU running with the screen off; it needs the WAKE_LOCK
        // permission.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                DownloadTask.class.getName());
        mWakeLock.acquire();
    }

    public interface DownloadListener {
        /**
         * Values run from 0 to 100 and arrive only when the server reports a length.
         */
        void onProgress(int progress);

        void onComplete(String savedFilePath);
        void onDownloadCancelled();
    }
}
