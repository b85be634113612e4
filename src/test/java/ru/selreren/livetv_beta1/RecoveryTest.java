/*
 * Tests stream failover on the player screen: replacing a failed stream, counting attempts in the
 * reconnect dialog, stopping retries on cancel, the no-internet dialog and the buffering count
 * that switches stream. Scheduled tasks are taken from TvTimers, cancelled there and run by hand,
 * so no test waits out their delays.
 */
package ru.selreren.livetv_beta1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer.ExoPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimerTask;

public class RecoveryTest extends AppTest {
    /**
     * The two contentUrl values the tests expect: a channel's main stream and its backup.
     */
    private static final String MAIN = "http://channels.example/missing.m3u8?id=3";
    private static final String BACKUP = "http://channels.example/backup.m3u8?id=3";

    /** Waits for the failure's replace task (7 s) and runs it at once. */
    private static void replaceAfterError(VerboseChannel screen) {
        TvTimers timers = field(screen, "tvTimers");
        idleUntil(() -> timers.replaceStreemTask != null && ((ProgressDialog) field(screen, "dialog")).isShowing());
        TimerTask task = timers.replaceStreemTask;
        // Cancelling and clearing replaceStreemTask before running it lets the next idleUntil wait
        // for a newly scheduled task rather than find this one.
        timers.cancelTimer(TvTimers.CANCEL_REPLACE_STREEM);
        timers.replaceStreemTask = null;
        task.run();
    }

    @Test
    public void failedStreamFallsBackToWorkingBackup() {
        VerboseChannel screen = startPlayer(tap(startGrid(), 2));
        // Two replacements pass before contentUrl reaches the backup.
        replaceAfterError(screen);
        replaceAfterError(screen);
        assertEquals(BACKUP, field(screen, "contentUrl"));
        ready(screen);
        assertFalse(((ProgressDialog) field(screen, "dialog")).isShowing());
    }

    @Test
    public void dialogCountsAttemptsAndCancelStopsRetries() {
        VerboseChannel screen = startPlayer(tap(startGrid(), 3));
        replaceAfterError(screen);
        TvTimers timers = field(screen, "tvTimers");
        idleUntil(() -> timers.replaceStreemTask != null && (int) field(screen, "labelindex_loop") == 2);
        ((ProgressDialog) field(screen, "dialog")).cancel();
        idleUntil(() -> true);
        TextView status = screen.findViewById(R.id.status_hls);
        assertEquals(screen.getString(R.string.error_hls), status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
        // TimerTask.cancel() returns true only when it stops a pending run, so false shows the
        // retry can no longer fire.
        assertFalse("the retry is still scheduled", timers.replaceStreemTask.cancel());
    }

    @Test
    public void withoutConnectionReplaceShowsNoInternetDialog() {
        VerboseChannel screen = startPlayer(tap(startGrid(), 3));
        // With no active network the replace task finds no connection and shows the no-internet
        // dialog instead.
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        replaceAfterError(screen);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.description_internet), message.getText().toString());
    }

    @Test
    public void fallbackAfterSwitchPlaysCurrentChannel() {
        VerboseChannel screen = startPlayer(tap(startGrid(), 1));
        ready(screen);
        click(field(screen, "mediaController"), R.id.btn_forward);
        // Three replacements after the forward switch must end on MAIN, so the fallback follows
        // the channel switched to.
        for (int i = 0; i < 3; i++) screen.replaceStreem();
        assertEquals(MAIN, field(screen, "contentUrl"));
    }

    @Test
    public void tooMuchBufferingSwitchesStreamElseCountStartsOver() {
        VerboseChannel screen = startPlayer(tap(startGrid(), 2));
        screen.replaceStreem();
        screen.replaceStreem();
        ready(screen);
        TvTimers timers = field(screen, "tvTimers");
        // The buffering check is taken out of the timer so it runs only where the test calls it.
        TimerTask buffering = timers.bufferingReplayHls;
        timers.cancelTimer(TvTimers.CANCEL_BUFFERING_REPLAY_HLS);

        // Three buffering reports then a check leave countBuffering at 0 and the stream on BACKUP;
        // four more then a check move it back to MAIN.
        for (int i = 0; i < 3; i++) screen.onStateChanged(true, ExoPlayer.STATE_BUFFERING);
        buffering.run();
        assertEquals(0, (int) field(screen, "countBuffering"));
        assertEquals(BACKUP, field(screen, "contentUrl"));

        for (int i = 0; i < 4; i++) screen.onStateChanged(true, ExoPlayer.STATE_BUFFERING);
        buffering.run();
        assertEquals(MAIN, field(screen, "contentUrl"));
    }
}
