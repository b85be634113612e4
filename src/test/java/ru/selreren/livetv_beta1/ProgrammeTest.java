/*
 * Checks the programme guide on the player screen. One test compares the screen's current and next
 * titles and controller labels with the guide server's answer, then uses the back button to switch
 * to a channel without a schedule. The other runs the countdown task by hand to step its text and
 * to see the zero step replace the download task.
 */
package ru.selreren.livetv_beta1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TimerTask;

import ru.selreren.livetv_beta1.customcomponents.VideoControllerViewNew;
import ru.selreren.livetv_beta1.model.ModelProgramm;

public class ProgrammeTest extends AppTest {

    private VerboseChannel openWithGuide() {
        VerboseChannel screen = startPlayer(tap(startGrid(), 0));
        // The guide arrives after the screen opens, so opening waits for non-empty current text.
        idleUntil(() -> !TextUtils.isEmpty(screen.getCurrentText()));
        return screen;
    }

    @Test
    public void guideFromServerIsShownAndNoneForChannelWithoutSchedule() throws Exception {
        VerboseChannel screen = openWithGuide();
        // The test fetches the guide itself, so its titles match the screen's only while no
        // programme boundary passes between the two requests.
        ModelProgramm answer = new Gson().fromJson(new InputStreamReader(new URL(
                "http://programs.example/current_programm.php?id_chanel=1").openStream(), StandardCharsets.UTF_8), ModelProgramm.class);
        assertEquals(screen.getString(R.string.current_programm, answer.current_programm), screen.getCurrentText());
        assertEquals(answer.next_programm, ((ModelProgramm) field(screen, "programm")).next_programm);
        VideoControllerViewNew controller = field(screen, "mediaController");
        controller.show();
        assertEquals(screen.getCurrentText(), ((TextView) controller.findViewById(R.id.programm_current)).getText().toString());

        click(controller, R.id.btn_back);
        idleUntil(() -> "".equals(screen.getCurrentText()));
        assertNull(((ModelProgramm) field(screen, "programm")).current_programm);
        controller.show();
        assertEquals("", ((TextView) controller.findViewById(R.id.programm_current)).getText().toString());
        assertEquals("", ((TextView) controller.findViewById(R.id.programm_next)).getText().toString());
    }

    @Test
    public void countdownStepsEachMinuteAndRefetchesAtZero() {
        VerboseChannel screen = openWithGuide();
        TvTimers timers = field(screen, "tvTimers");
        // The scheduled download is cancelled so only the hand-run tasks below change the
        // next-programme text.
        timers.cancelTimer(TvTimers.CANCEL_DOWNLOAD_PROGRAMM);
        String next = ((ModelProgramm) field(screen, "programm")).next_programm;

        // 3720 s is 1 h 2 min: the first run shows 1 and "2", the second 1 and "1", one minute
        // less per run.
        TimerTask countdown = timers.getDownLoadProgramm(3600 + 2 * 60);
        countdown.run();
        assertEquals(screen.getString(R.string.next_programm, 1, "2", next), screen.getNextText());
        countdown.run();
        assertEquals(screen.getString(R.string.next_programm, 1, "1", next), screen.getNextText());

        // At 60 s the minutes-only text shows "1"; the following run reaches zero and must install
        // a new downLoadProgramm task.
        countdown = timers.getDownLoadProgramm(60);
        countdown.run();
        assertEquals(screen.getString(R.string.next_programm_onle_minutes, "1", next), screen.getNextText());
        TimerTask before = timers.downLoadProgramm;
        countdown.run();
        idleUntil(() -> timers.downLoadProgramm != before);
        assertNotSame(before, timers.downLoadProgramm);
    }
}
