/*
 * Tests VerboseChannel's controller bar end to end against the stub list of 42 channels. It covers
 * showing and auto-hiding, wrap-around switching, switching into a web channel, HQ and its saved
 * preference, per-channel zoom, mute and pause. Each test taps a grid position to start the
 * player, takes the private mediaController and waits until the player has a format.
 */
package ru.selreren.livetv_beta1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;

import java.time.Duration;

import ru.selreren.livetv_beta1.customcomponents.VideoControllerViewNew;

public class ControllerTest extends AppTest {

    private VerboseChannel screen;
    private VideoControllerViewNew controller;

    /**
     * In portrait, grid positions 0 to 3 come before the first ad row, so positions 0 and 1 open
     * channels 1 and 2.
     */
    private void open(int position) {
        screen = startPlayer(tap(startGrid(), position));
        controller = field(screen, "mediaController");
        ready(screen);
    }

    private String text(int id) {
        return ((TextView) controller.findViewById(id)).getText().toString();
    }

    /** The channel's name, then the forward and back buttons' names. */
    private String names() {
        return text(R.id.channel_name) + "|" + text(R.id.btn_forward) + "|" + text(R.id.btn_back);
    }

    private float scaleX() {
        float[] values = new float[9];
        ((TextureView) screen.findViewById(R.id.texture_view)).getTransform(null).getValues(values);
        // The transform's horizontal scale is the zoom the screen applied to the video.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void touchShowsControllerThatHidesByItself() {
        open(0);
        // A down event on the screen shows the bar, and idling 4 s runs past the 3 s default
        // timeout.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, controller.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, controller.getVisibility());
    }

    @Test
    public void switchingWrapsAroundAndNamesFollow() {
        open(0);
        // Wraps around: channel 1's back neighbour is the last channel, 42.
        assertEquals("Канал 1|Канал 2|Канал 42", names());
        click(controller, R.id.btn_back);
        // After back, the current channel is 42, its forward neighbour is 1 and its back neighbour
        // is 41.
        assertEquals("Канал 42|Канал 1|Канал 41", names());
        assertEquals("http://channels.example/live.m3u8?id=42", field(screen, "contentUrl"));
        // Waits for channel 42's player to be ready before the next switch.
        ready(screen);
        click(controller, R.id.btn_forward);
        assertEquals("Канал 1|Канал 2|Канал 42", names());
        assertEquals("http://channels.example/live.m3u8?id=1", field(screen, "contentUrl"));
    }

    @Test
    public void switchingToWebChannelOpensWebViewAndFinishes() {
        // Position 5 follows the ad row at 4, so it opens channel 5; forward goes to channel 6,
        // which GridTest shows has a web address, so the screen opens WebViewActivity and
        // finishes.
        open(5);
        click(controller, R.id.btn_forward);
        assertEquals(WebViewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void hqShowsOnlyForHqChannelsAndIsRemembered() {
        // Position 1 opens channel 2, which offers an HQ stream, so the button shows.
        open(1);
        ToggleButton hq = controller.findViewById(R.id.btn_hq);
        assertEquals(View.VISIBLE, hq.getVisibility());
        click(controller, R.id.btn_hq);
        // HQ switches to the hq address for the same id; the stub's HQ playlist reports a width of
        // 1920.
        assertEquals("http://channels.example/hq.m3u8?id=2", field(screen, "contentUrl"));
        assertEquals(1920, ready(screen).getFormat().width);
        assertTrue(screen.getSharedPreferences("key_settings", Context.MODE_PRIVATE).getBoolean("preferences_hq", false));
        // Channel 1 has no HQ stream, so the button hides and the live address is used even though
        // HQ is on.
        click(controller, R.id.btn_back);
        assertEquals(View.GONE, hq.getVisibility());
        assertEquals("http://channels.example/live.m3u8?id=1", field(screen, "contentUrl"));
        click(controller, R.id.btn_back);
        // Channel 42 has an HQ stream, so the saved HQ choice is applied and the toggle is checked
        // again.
        assertTrue(hq.isChecked());
        assertEquals("http://channels.example/hq.m3u8?id=42", field(screen, "contentUrl"));
    }

    @Test
    public void zoomIsSavedPerChannelAndReappliedWhenReady() {
        open(0);
        click(controller, R.id.btn_zoom_in);
        // One zoom-in step gives a scale of 1.05, and the saved JSON is keyed by the quoted
        // hashCode of the channel id; for id "1" that key is "49".
        assertEquals(1.05f, scaleX(), 0.001);
        assertTrue(screen.getSharedPreferences("key_settings", Context.MODE_PRIVATE)
                .getString("preferences_scale", "").contains("\"" + "1".hashCode() + "\""));
        click(controller, R.id.btn_forward);
        ready(screen);
        // Channel 2 has no saved zoom, so its scale is 1.
        assertEquals(1f, scaleX(), 0.001);
        click(controller, R.id.btn_back);
        ready(screen);
        // Coming back to channel 1 reapplies its saved 1.05 once the player is ready.
        assertEquals(1.05f, scaleX(), 0.001);
        click(controller, R.id.btn_zoom_out);
        assertEquals(1f, scaleX(), 0.001);
    }

    @Test
    public void muteTogglesAudioTrack() {
        open(0);
        Button mute = controller.findViewById(R.id.btn_mute);
        click(controller, R.id.btn_mute);
        // Mute is read back from the screen, and the button's selected state follows it.
        assertTrue(screen.isMute());
        assertTrue(mute.isSelected());
        click(controller, R.id.btn_mute);
        assertFalse(screen.isMute());
    }

    @Test
    public void pauseHoldsUntilPlay() {
        open(0);
        click(controller, R.id.btn_pause);
        // Idling 1 s checks that nothing restarts playback on its own, such as a READY reported
        // again after the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screen.isPlaying());
        // Once paused, the button shows the start label.
        assertEquals("Пуск", text(R.id.btn_pause));
        click(controller, R.id.btn_pause);
        assertTrue(screen.isPlaying());
    }
}
