/*
 * Inflates a bar of labels and buttons and sends every tap to a MediaPlayerControl set through
 * setMediaPlayer. Until a player is set, taps do nothing and show only makes the bar visible. show
 * pulls the programme texts, the playing state and the mute state from the player, then schedules
 * hideTask. The screen pushes channel names through updateNextAndBefore and HQ state through
 * setHqSelected and showHqBtn. The fullscreen state lives here as a flag that flips on each
 * fullscreen tap.
 */
package ru.selreren.livetv_beta1.customcomponents;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import ru.selreren.livetv_beta1.R;
import ru.selreren.livetv_beta1.model.ChannelModel;

// The player's own controller: channel name, programme, switching, play/pause, HQ, zoom, mute.
public class VideoControllerViewNew extends FrameLayout implements View.OnClickListener {
    /**
     * Delay of 3000 ms before hideTask runs after the no-argument show().
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    private MediaPlayerControl player;
    private boolean isToggleFullscreen;
    private final TextView name, current, next;
    private final Button back, forward, pause, mute, fullscreen;
    private final ToggleButton hq;

    /**
     * Calls the player's HideElement rather than hide(), so the bar goes away only if the host
     * hides it.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            if (player != null) player.HideElement();
        }
    };

    public VideoControllerViewNew(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.media_controller, this);
        name = findViewById(R.id.channel_name);
        current = findViewById(R.id.programm_current);
        next = findViewById(R.id.programm_next);
        back = findViewById(R.id.btn_back);
        forward = findViewById(R.id.btn_forward);
        pause = findViewById(R.id.btn_pause);
        mute = findViewById(R.id.btn_mute);
        fullscreen = findViewById(R.id.btn_fullscreen);
        hq = findViewById(R.id.btn_hq);
        // The zoom buttons need no fields because nothing on them is updated; all eight views
        // share this onClick, which branches on the view id.
        for (View v : new View[]{back, forward, pause, mute, fullscreen, hq,
                findViewById(R.id.btn_zoom_in), findViewById(R.id.btn_zoom_out)}) {
            v.setOnClickListener(this);
        }
        // Starts hidden, so only show() makes it visible.
        setVisibility(GONE);
    }

    public void setAnchorView(ViewGroup view) {
        // Adds the bar to the bottom of the given parent, full width and only as tall as its
        // content. Call this once: adding a view that already has a parent throws.
        view.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    // timeout 0: shown until hide()
    public void show(int timeout) {
        setVisibility(VISIBLE);
        if (player != null) {
            updateProgramm(player.getCurrentText(), player.getNextText());
            updatePausePlay();
            mute.setSelected(player.isMute());
        }
        // A pending hide is cancelled first, so each show restarts the countdown. For example,
        // show() at 0 ms and again at 2000 ms hides at 5000 ms, not at 3000 ms.
        removeCallbacks(hideTask);
        if (timeout != 0) postDelayed(hideTask, timeout);
    }

    public void hide() {
        // Cancelling here keeps a hideTask that is still queued from firing after the bar is
        // hidden.
        removeCallbacks(hideTask);
        setVisibility(GONE);
    }

    public void updatePausePlay() {
        // Shows the pause label while the player is playing and the start label otherwise, so it
        // has to be refreshed after each play or pause change.
        if (player != null) pause.setText(player.isPlaying() ? "Пауза" : "Пуск");
    }

    public void setHqSelected(boolean hqSelected) {
        hq.setChecked(hqSelected);
    }

    public void showHqBtn(boolean show) {
        hq.setVisibility(show ? VISIBLE : GONE);
    }

    public void updateNextAndBefore(ChannelModel.Channel currentChannel, ChannelModel.Channel forwardChannel,
                                    ChannelModel.Channel backChannel) {
        // None of the three channels may be null, because each name is read directly.
        name.setText(currentChannel.name);
        forward.setText(forwardChannel.name);
        back.setText(backChannel.name);
    }

    public void updateProgramm(String currentText, String nextText) {
        current.setText(currentText);
        next.setText(nextText);
    }

    public boolean getIsToggleFullscreen() {
        return isToggleFullscreen;
    }

    @Override
    public void onClick(View v) {
        // With no player set, every tap is ignored, including fullscreen, so isToggleFullscreen
        // keeps its value.
        if (player == null) return;
        int id = v.getId();
        if (id == R.id.btn_pause) {
            if (player.isPlaying()) player.pause();
            else player.start();
            updatePausePlay();
        } else if (id == R.id.btn_hq) {
            // A ToggleButton flips its checked state before the click listener runs, so this
            // passes the new value.
            player.onHqSelected(hq.isChecked());
        } else if (id == R.id.btn_mute) {
            player.mute();
            // The mute state is read back from the player instead of being flipped locally, so the
            // button matches what the player did.
            mute.setSelected(player.isMute());
        } else if (id == R.id.btn_zoom_in) {
            player.zoomIn();
        } else if (id == R.id.btn_zoom_out) {
            player.zoomOut();
        } else if (id == R.id.btn_forward) {
            // btn_forward calls forwardChannel, while btn_back calls nextChannel; ControllerTest
            // shows back going from channel 1 to channel 42. The boolean results are ignored.
            player.forwardChannel();
        } else if (id == R.id.btn_back) {
            player.nextChannel();
        } else if (id == R.id.btn_fullscreen) {
            // The flag flips before the player is told, so during toggleFullScreen
            // getIsToggleFullscreen already reports the new state.
            isToggleFullscreen = !isToggleFullscreen;
            fullscreen.setSelected(isToggleFullscreen);
            player.toggleFullScreen();
        }
    }

    /**
     * What the bar needs from its host: playback control, channel switching, zoom, mute, HQ and
     * the programme texts it displays.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        boolean isPlaying();

        boolean canPause();

        boolean isFullScreen();

        void toggleFullScreen();

        void zoomIn();

        void zoomOut();

        boolean forwardChannel();

        boolean nextChannel();

        void HideElement();

        String getNextText();

        String getCurrentText();

        boolean isMute();

        void mute();

        void onHqSelected(boolean hq);
    }
}
