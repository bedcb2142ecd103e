/*
 * Tests MainActivity under Robolectric. Each test starts from a freshly set-up activity, drives
 * it, and then checks one of two things: the session messages logged under the Appboy tag, or the
 * requests the activity queues with the shadowed DownloadManager. After a request is queued, its
 * status and byte counts are edited on the shadow request, and the activity's progress value is
 * checked against them. The class-level Config installs a DownloadManager shadow whose query
 * cursors also answer getFloat.
 */
package co.lorvetor.admplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.FloatCursorDownloadManager.class)
public class MainActivityTest {
    // Robolectric's download cursor has no getFloat; a device's converts the integer column.
    @Implements(DownloadManager.class)
    public static class FloatCursorDownloadManager extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // Wrapping keeps every other cursor call delegated to the shadow's own cursor; only
            // getFloat is added.
            return new CursorWrapper(super.query(query)) {
                @Override
                public float getFloat(int column) {
                    // Widens the long, so a column holding 25 reads back as 25.0f.
                    return getLong(column);
                }
            };
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup runs create, start and resume, so a session-opened message is already logged when
        // each test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static String lastSessionLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Appboy");
        // Takes the newest entry; throws if nothing was logged under that tag.
        return logs.get(logs.size() - 1).msg;
    }

    private ShadowRequest request(long id) {
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        // The outer shadowOf turns the queued Request into its shadow, whose setters change what
        // later queries report for that id.
        return shadowOf(shadowOf(manager).getRequest(id));
    }

    @Test
    public void sessionOpensOnStartAndClosesOnStop() {
        assertTrue(lastSessionLog().startsWith("session opened"));
        controller.pause().stop();
        assertTrue(lastSessionLog().startsWith("session closed"));
    }

    @Test
    public void downloadFileQueuesRequests() {
        long first = activity.downloadFile("http://h/a", "file:///a", "A", "a");
        long second = activity.downloadFile("http://h/b", "file:///b", "B", "b");
        assertNotEquals(first, second);
        ShadowRequest request = request(second);
        assertEquals(Uri.parse("http://h/b"), request.getUri());
        assertEquals(Uri.parse("file:///b"), request.getDestination());
        assertEquals("B", request.getTitle().toString());
        assertEquals("b", request.getDescription().toString());
        assertTrue(request.getVisibleInDownloadsUi());
    }

    @Test
    public void progressFollowsBytesAndStatus() {
        long id = activity.downloadFile("http://h/a", "file:///a", "A", "a");
        ShadowRequest request = request(id);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setBytesSoFar(25);
        // A total of -1, an unknown size, must give 0 rather than 25 divided by -1.
        request.setTotalSize(-1);
        assertEquals(0f, activity.getDownloadProgress(id), 0f);
        request.setTotalSize(100);
        assertEquals(0.25f, activity.getDownloadProgress(id), 0f);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(1f, activity.getDownloadProgress(id), 0f);
        request.setStatus(DownloadManager.STATUS_FAILED);
        assertEquals(-1f, activity.getDownloadProgress(id), 0f);
        // An id that was never queued reports -2.
        assertEquals(-2f, activity.getDownloadProgress(id + 100), 0f);
    }

    @Test
    public void cancelDownloadRemovesOnlyThatDownload() {
        long kept = activity.downloadFile("http://h/a", "file:///a", "A", "a");
        long cancelled = activity.downloadFile("http://h/b", "file:///b", "B", "b");
        request(kept).setBytesSoFar(1);
        request(kept).setTotalSize(2);
        activity.cancelDownload(cancelled);
        // A cancelled id reads like an unknown one, -2, while the other download keeps 1 of 2
        // bytes, giving 0.5.
        assertEquals(-2f, activity.getDownloadProgress(cancelled), 0f);
        assertEquals(0.5f, activity.getDownloadProgress(kept), 0f);
    }
}
