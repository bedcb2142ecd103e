/*
 * Extends the Unity activity with Appboy session tracking and a thin wrapper over the Android
 * DownloadManager. downloadFile enqueues a request and returns its id. Callers keep that id to
 * poll getDownloadProgress or to call cancelDownload. All three download methods share one
 * download manager, fetched lazily on first use.
 */
package co.lorvetor.admplugin;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

import com.appboy.Appboy;
import com.google.unity.GoogleUnityActivity;

public class MainActivity extends GoogleUnityActivity {
    /**
     * Cached service handle, null until getDownloadManager first runs, so other code should go
     * through that method.
     */
    private DownloadManager downloadManager;

    //lazily fetches the system download manager
    private DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        }
        return downloadManager;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A session opens on every start and closes in onStop, so each session spans the time the
        // activity is visible.
        Appboy.getInstance(this).openSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Appboy.getInstance(this).closeSession(this);
    }

    public long downloadFile(String file_url, String dest_path, String notif_title, String notif_desc) {
        Uri uri = Uri.parse(file_url);
        // dest_path is parsed as a URI, so callers pass a full file URI rather than a bare path.
        Uri dest_uri = Uri.parse(dest_path);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(notif_title);
        request.setDescription(notif_desc);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationUri(dest_uri);
        // The returned id is the handle later passed to getDownloadProgress and cancelDownload.
        return getDownloadManager().enqueue(request);
    }

    //returns the fraction downloaded, 1 when finished, -1 on failure, -2 if the download is unknown
    public float getDownloadProgress(long download_id) {
        // Stays -2 when no row matches the id.
        float dl_progress = -2f;
        DownloadManager.Query download_query = new DownloadManager.Query();
        download_query.setFilterById(download_id);
        Cursor download_cursor = getDownloadManager().query(download_query);
        if (download_cursor.moveToFirst()) {
            int dlstatus = download_cursor.getInt(download_cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Read as floats so the division below is not integer division.
            float bytes_downloaded = download_cursor.getFloat(download_cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            float bytes_total = download_cursor.getFloat(download_cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            // Total size is not positive until it is known, so the guard gives 0 then; for
            // example, 512 of 2048 bytes gives 0.25.
            dl_progress = bytes_total > 0 ? bytes_downloaded/bytes_total : 0;
            // Closed once the columns are read; the status checks below need only dlstatus.
            download_cursor.close();
            if (dlstatus == DownloadManager.STATUS_SUCCESSFUL) {
                dl_progress = 1f; //Even if the value is different, in this case we want it to be 1
            }
            if (dlstatus == DownloadManager.STATUS_FAILED) {
                dl_progress = -1f; //Even if the value is different, in this case we want it to be -1
            }
        } else {
            download_cursor.close();
        }
        return dl_progress;
    }

    public void cancelDownload(long download_id) {
        // Removing the id drops its row, so getDownloadProgress then returns -2 for it.
        getDownloadManager().remove(download_id);
    }
}
