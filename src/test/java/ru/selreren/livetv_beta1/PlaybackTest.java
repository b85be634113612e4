/*
 * Opens grid rows in the player and checks its status line, playing flag and video frame: row 0
 * plays with the status hidden, row 3 leaves the reconnect dialog showing, and row 5's finished
 * playlist ends with the end text shown.
 */
package ru.selreren.livetv_beta1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

public class PlaybackTest extends AppTest {

    @Test
    public void channelPlaysWithFrameAtVideoRatio() {
        VerboseChannel screen = startPlayer(tap(startGrid(), 0));
        ready(screen);
        TextView status = screen.findViewById(R.id.status_hls);
        assertEquals(View.GONE, status.getVisibility());
        assertEquals(screen.getString(R.string.players), status.getText().toString());
        assertTrue(screen.isPlaying());
        View frame = screen.findViewById(R.id.video_frame);
        // An exact 1000x1000 spec lets the stub frame trim its height to (int)(1000 / 1.778) =
        // 562, and 1000 / 562 ≈ 1.779 is within 0.01 of 1280/720.
        frame.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals(1280f / 720, (float) frame.getMeasuredWidth() / frame.getMeasuredHeight(), 0.01);
    }

    @Test
    public void missingStreamShowsReconnectDialog() {
        VerboseChannel screen = startPlayer(tap(startGrid(), 3));
        ProgressDialog dialog = field(screen, "dialog");
        idleUntil(dialog::isShowing);
        assertEquals(View.GONE, screen.findViewById(R.id.status_hls).getVisibility());
    }

    @Test
    public void endedPlaylistShowsEndStatus() {
        VerboseChannel screen = startPlayer(tap(startGrid(), 5));
        ready(screen);
        // The stub player posts ENDED after the playlist's summed segment time, so five idle
        // seconds must cover it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TextView status = screen.findViewById(R.id.status_hls);
        assertEquals(screen.getString(R.string.end_hls), status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
    }
}
