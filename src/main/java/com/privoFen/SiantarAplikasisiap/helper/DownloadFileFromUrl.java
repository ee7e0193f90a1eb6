/*
 * Saves a URL's contents as a file in the app-specific Downloads folder. startDownload prepares
 * the optional progress dialog on the calling thread and runs the blocking HTTP copy on a new
 * thread. It then posts the outcome back to the main looper, where finish closes the dialog and
 * shows a toast. A null file from the background step stands for any failure.
 */
package com.privoFen.SiantarAplikasisiap.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.privoFen.SiantarAplikasisiap.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file sent in a conversation into the app's download folder, showing the given
 * progress dialog meanwhile and a toast with the result.
 */
public class DownloadFileFromUrl {
    private static final String TAG = DownloadFileFromUrl.class.getSimpleName();

    private static final int TIMEOUT = 30000;

    private final Context context;
    private final ProgressDialog pDialog;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadFileFromUrl(Context context, ProgressDialog pDialog) {
        this.context = context;
        this.pDialog = pDialog;
    }

    /**
     * Starts the download on a background thread. The file is saved as fileName, with characters
     * that are not allowed in file names replaced by '_'.
     */
    public void startDownload(final String fileUrl, String fileName) {
        // For example, "a/b?.pdf" becomes "a_b_.pdf"; fileName must not be null.
        final String safeName = fileName.replaceAll("[\\\\/:*?\"<>|]", "_");

        if (pDialog != null) {
            pDialog.setMessage(context.getString(R.string.dl_downloading));
            // Made non-cancelable so the dialog stays up until finish dismisses it.
            pDialog.setCancelable(false);
            if (!pDialog.isShowing()) {
                pDialog.show();
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    // A malformed URL is also an IOException, so it ends here as an ordinary
                    // failure.
                    file = download(fileUrl, safeName);
                } catch (IOException e) {
                    Log.e(TAG, "download failed: " + e.getMessage(), e);
                }

                final File result = file;
                // The dialog and toast must be handled on the main thread, hence the post to its
                // looper.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(result);
                    }
                });
            }
        }).start();
    }

    private File download(String fileUrl, String fileName) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is unavailable, so a Downloads
        // folder under the app's internal files directory is used instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }

        // An existing file with the same name is overwritten.
        File file = new File(dir, fileName);

        HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            int code = connection.getResponseCode();
            // Any status other than 200 counts as a failure, and nothing is written.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }

            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            }
        } catch (IOException e) {
            // A partly written file is not left behind.
            file.delete();
            throw e;
        } finally {
            connection.disconnect();
        }

        return file;
    }

    private void finish(File file) {
        if (pDialog != null && pDialog.isShowing()) {
            try {
                pDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window is already gone with its activity.
                Log.e(TAG, e.getMessage());
            }
        }

        if (file != null) {
            Log.d(TAG, "saved " + file.getAbsolutePath());
            Toast.makeText(context, context.getString(R.string.core_download_done, file.getName()), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.core_download_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
