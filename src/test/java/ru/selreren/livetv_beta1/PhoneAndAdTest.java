/*
 * Checks how the player reacts to phone calls and when interstitial ads appear. The call test
 * flips the shadowed TelephonyManager's call state and expects playback to pause on ringing and
 * resume on idle. The ad tests expect a dialog only after ten clock minutes or a third channel
 * switch, with playback paused until its Close button is pressed.
 */
package ru.selreren.livetv_beta1;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class PhoneAndAdTest extends AppTest {

    @Test
    public void ringingPausesPlaybackAndIdleResumesIt() {
        VerboseChannel screen = startPlayer(tap(startGrid(), 0));
        ready(screen);
        TelephonyManager telephony = screen.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idleUntil(() -> true);
        assertFalse(screen.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idleUntil(() -> true);
        assertTrue(screen.isPlaying());
    }

    @Test
    public void adShowsOnReturnToGridOnlyWhenDue() {
        GridChannel grid = startGrid();
        Intent channel = tap(grid, 0);
        shadowOf(grid).receiveResult(channel, Activity.RESULT_OK, null);
        assertNull(ShadowDialog.getLatestDialog());

        // Ten minutes on the shadowed clock make the same result show the ad, after which
        // service.isShowAd() must read false.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        shadowOf(grid).receiveResult(channel, Activity.RESULT_OK, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(service.isShowAd());
    }

    @Test
    public void adOnThirdSwitchPausesPlaybackUntilClosed() {
        VerboseChannel screen = startPlayer(tap(startGrid(), 0));
        ready(screen);
        // The ad may not show before any of the three back-button switches, only after the third
        // once the stream is ready.
        for (int i = 0; i < 3; i++) {
            assertNull(ShadowDialog.getLatestDialog());
            click(field(screen, "mediaController"), R.id.btn_back);
        }
        ready(screen);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertFalse(screen.isPlaying());

        // The stub InterstitialAd puts its text at index 0 and Close at index 1 of the content's
        // first child, so the next line presses Close.
        ViewGroup content = ad.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        idleUntil(() -> true);
        assertFalse(ad.isShowing());
        assertTrue(screen.isPlaying());
    }
}
