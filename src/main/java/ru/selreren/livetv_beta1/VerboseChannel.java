/*
 * Plays one live HLS TV channel full screen from a channel list that arrives as JSON bytes in the
 * launching Intent. Users can step through the channels, toggle HQ, zoom the picture and see
 * programme info. onCreate decodes the list and picks contentUrl, and the texture surface becoming
 * available builds and prepares the Player. Player state callbacks then drive the status text, the
 * retry dialog and the TvTimers tasks, whose callbacks (replaceStreem, BufferingReplay,
 * DownLoadProgramm) come back here to switch to backup streams or refresh the programme. Every
 * stream change follows one order: set contentUrl, call releasePlayer, then call
 * onSurfaceTextureAvailable so a fresh Player picks up the new URL.
 */
package ru.selreren.livetv_beta1;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Calendar;
import java.util.HashMap;

import ru.selreren.livetv_beta1.customcomponents.AppHelper;
import ru.selreren.livetv_beta1.customcomponents.PhoneState;
import ru.selreren.livetv_beta1.customcomponents.Utils;
import ru.selreren.livetv_beta1.customcomponents.VideoControllerViewNew;
import ru.selreren.livetv_beta1.model.ChannelModel;
import ru.selreren.livetv_beta1.model.ModelProgramm;
import ru.selreren.livetv_beta1.model.ScaleModel;
import ru.selreren.livetv_beta1.player.EventLogger;
import ru.selreren.livetv_beta1.player.HlsRendererBuilder;
import ru.selreren.livetv_beta1.player.Player;

public class VerboseChannel extends AppCompatActivity
        implements Player.Listener, AudioCapabilitiesReceiver.Listener,
        VideoControllerViewNew.MediaPlayerControl,
        TextureView.SurfaceTextureListener, RequestsToServer.OnReplyServerListener,
        TimerInterface, PhoneState.MyPhoneStateListener, AdFullScreen.CloseAdListner {

    /**
     * Counts zoom-in steps at scale 1 or above that did not raise the ratio; zoom-out uses it up
     * first, before it starts lowering the ratio.
     */
    int countNoZoom;
    /**
     * Aspect ratio last applied to videoFrame outside fullscreen; zoom-in compares it with the
     * screen ratio.
     */
    float videoRatio;
    /**
     * Only changed in TextureViewZoomOut, where it drops by 0.05 per ratio-lowering step and
     * resets to 0 when it equals the X scale.
     */
    float tempScaleX;

    private boolean enableBackgroundAudio = true;

    private View decorView;
    private EventLogger eventLogger;

    private Player player;

    /**
     * Set whenever the next preparePlayer call must call Player.prepare(); cleared right after
     * that call.
     */
    private boolean playerNeedsPrepare;

    private String contentUrl;


    private TextView status;


    private TextureView textureView;

    private ProgressDialog dialog;
    private RequestsToServer requestsToServer;

    private String idChannel;

    private int indexChannel;

    private ServiceConnection sConn;
    private MyService myService;
    private AdFullScreen adFullScreen;


    /**
     * Saved scale per channel, keyed by the hashCode of the channel id and stored as JSON under
     * "preferences_scale".
     */
    private HashMap<Integer, ScaleModel> mScaleSettings;

    private ChannelModel data;

    private TvTimers tvTimers;

    /**
     * Zoom state of the current channel, loaded by getScaleById on each channel change and saved
     * again after every zoom step.
     */
    private ScaleModel scale;

    private VideoControllerViewNew mediaController;
    private boolean isHq;

    private AudioCapabilities audioCapabilities;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;

    /**
     * Position in the current channel's stream_array for the next backup URL that replayHls will
     * try.
     */
    private int index_link;
    /**
     * Reset to 0 on channel switch and set to 1 on READY; onStateChanged only dismisses the dialog
     * on PREPARING when it equals 1.
     */
    private int index_loop;

    private AspectRatioFrameLayout videoFrame;
    SharedPreferences preferences;
    /**
     * Retry counter shown in the IDLE dialog message; each IDLE state raises it by one and a
     * channel switch resets it to 0.
     */
    private int labelindex_loop = 0;
    private ModelProgramm programm;
    private String currentText, nextText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Screen size and density go into static Utils fields, which later give the zoom pivot
        // (the screen centre) and the screen ratio.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Utils.WIDTH_Video = metrics.widthPixels;
        Utils.HEIGHT_Video = metrics.heightPixels;
        Utils.density = metrics.density;

        final Intent intent = getIntent();
        contentUrl = intent.getStringExtra("content_link");


        // The channel list comes as JSON bytes; ByteArrayInputStream needs a non-null array, so
        // the "content_byte" extra must be present.
        ByteArrayInputStream buf = new ByteArrayInputStream(intent.getByteArrayExtra("content_byte"));
        InputStreamReader br = new InputStreamReader(buf);
        data = new Gson().fromJson(br, ChannelModel.class);

        // On API 18 and lower, channels with a webview URL are removed; i-- steps back so the
        // element that slid into slot i is checked too.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //noinspection ForLoopReplaceableByForEach
            for (int i = 0; i < data.channels.size(); i++) {
                if (!TextUtils.isEmpty(data.channels.get(i).webview)) {
                    data.channels.remove(i);
                    i--;
                }
            }
        }
        // The index is applied to the list after the webview channels were removed.
        indexChannel = intent.getIntExtra("index_channel", 0);
        idChannel = intent.getStringExtra("id_channel");

        setContentView(R.layout.player);
        final View root = findViewById(R.id.root);

        textureView = findViewById(R.id.texture_view);
        videoFrame = findViewById(R.id.video_frame);


        tvTimers = new TvTimers(this, this, this);

        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(getApplicationContext(), this);


        textureView.setSurfaceTextureListener(this);

        mediaController = new VideoControllerViewNew(this);
        mediaController.setAnchorView((ViewGroup) root);
        status = findViewById(R.id.status_hls);


        requestsToServer = new RequestsToServer(this);
        dialog = AppHelper.loadDialog(this);
        decorView = getWindow().getDecorView();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelAllTimer();
                status.setText(getString(R.string.error_hls));
                status.setVisibility(View.VISIBLE);
            }
        });

        sConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                myService = ((MyService.MyBinder) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent service = new Intent(this, MyService.class);
        bindService(service, sConn, BIND_AUTO_CREATE);
        adFullScreen = new AdFullScreen(this, this, this);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(new PhoneState(this), PhoneStateListener.LISTEN_CALL_STATE);


        preferences = getSharedPreferences("key_settings", Context.MODE_PRIVATE);
        // The empty default gives a null map from Gson, which the next check replaces with an
        // empty map.
        String json = preferences.getString("preferences_scale", "");
        mScaleSettings = new Gson().fromJson(json, new TypeToken<HashMap<Integer, ScaleModel>>() {
        }.getType());
        if (mScaleSettings == null) {
            mScaleSettings = new HashMap<>();
        }



        // HQ is one global preference, not per channel, so each channel switch reads it again.
        isHq = getHqState();
        mediaController.setHqSelected(isHq);


        scale = getScaleById(data.channels.get(indexChannel).id);

        // Without streamHq, contentUrl keeps the "content_link" value from the Intent; with it,
        // the HQ preference picks streamHq or stream.
        if (data.channels.get(indexChannel).streamHq != null) {
            mediaController.showHqBtn(true);

            if (isHq) {
                contentUrl = data.channels.get(indexChannel).streamHq;
            } else {
                contentUrl = data.channels.get(indexChannel).stream;
            }
        } else {
            mediaController.showHqBtn(false);
        }
        // Neighbours wrap around the list ends. With 5 channels, index 4 gives forward 0 and back
        // 3; index 0 gives forward 1 and back 4.
        final int forward, back;
        if (indexChannel == data.channels.size() - 1) {
            forward = 0;
            back = indexChannel - 1;
        } else if (indexChannel == 0) {
            forward = indexChannel + 1;
            back = data.channels.size() - 1;
        } else {
            forward = indexChannel + 1;
            back = indexChannel - 1;
        }
        mediaController.updateNextAndBefore(data.channels.get(indexChannel),
                data.channels.get(forward), data.channels.get(back));

        // The programme guide is only requested when a channel id is known; onReplyServer handles
        // the answer.
        if (idChannel != null)
            requestsToServer.getProgramm(idChannel);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Timers are cancelled before the player is released, so no TvTimers task can restart
        // playback on a destroyed activity.
        cancelAllTimer();
        releasePlayer();
        unbindService(sConn);

    }

    /**
     * Stops the three TvTimers tasks this activity schedules: stream replacement, programme
     * countdown and buffering watch.
     */
    private void cancelAllTimer() {
        tvTimers.cancelTimer(TvTimers.CANCEL_REPLACE_STREEM);
        tvTimers.cancelTimer(TvTimers.CANCEL_DOWNLOAD_PROGRAMM);
        tvTimers.cancelTimer(TvTimers.CANCEL_BUFFERING_REPLAY_HLS);
    }

    @Override
    public void onError(Exception e) {
        // DRM errors pick a message by API level, then by the exception's reason; all errors then
        // fall through to the retry below.
        if (e instanceof UnsupportedDrmException) {
            UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
            int stringId = Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? R.string.drm_error_not_supported
                    : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? R.string.drm_error_unsupported_scheme
                    : R.string.drm_error_unknown;
            Toast.makeText(getApplicationContext(), stringId, Toast.LENGTH_LONG).show();
        }

        // The player needs prepare() again, and the replace-stream task is rebuilt and scheduled
        // with 7000; when it fires, replaceStreem calls replayHls.
        playerNeedsPrepare = true;
        tvTimers.replaceStreemTask = tvTimers.getReplaceStreemTask();
        tvTimers.setReplaceStreemTimer(7000);

    }


    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Ensures the status label is visible before the state is shown; IDLE and READY hide it
        // again.
        if (status.getVisibility() == View.GONE) status.setVisibility(View.VISIBLE);
        if (playbackState == ExoPlayer.STATE_ENDED) {
            setSmallScreen();
            cancelAllTimer();
        }
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                status.setText(getString(R.string.buffering));
                // Only channels with backup streams get the buffering watch. The first BUFFERING
                // creates the task with data.timeBuffering and schedules it with 60000; later
                // BUFFERING states only pass it the growing countBuffering.
                if (data.channels.get(indexChannel).stream_array != null) {
                    if (tvTimers.bufferingReplayHls == null) {
                        tvTimers.bufferingReplayHls = tvTimers.getBufferingReplayHls(data.timeBuffering);
                        tvTimers.setBufferingReplayHlsTimer(60000);
                    } else tvTimers.bufferingReplayHls.setCountBuffering(++countBuffering);
                }
                break;
            case ExoPlayer.STATE_ENDED:

                status.setText(getString(R.string.end_hls));
                break;
            case ExoPlayer.STATE_IDLE:
                // Every IDLE state raises the retry number shown in the message. The dialog is not
                // shown while the activity is finishing, because showing a dialog for a finishing
                // activity can fail.
                dialog.setMessage(String.format(getString(R.string.replay_hls), ++labelindex_loop));
                if (!dialog.isShowing() && !isFinishing()) {
                    dialog.show();
                }
                if (status.getVisibility() == View.VISIBLE) status.setVisibility(View.GONE);

                break;
            case ExoPlayer.STATE_PREPARING:
                // A PREPARING state only replaces the dialog with the "preparing" label once
                // index_loop is 1, that is after a READY or after replayHls has run on a fresh
                // channel.
                if (index_loop == 1) {
                    dialog.dismiss();
                    status.setVisibility(View.VISIBLE);
                    status.setText(getString(R.string.preparing));
                }
                break;
            case ExoPlayer.STATE_READY:
                // Reaching READY means the stream works, so the pending stream replacement is
                // dropped and index_loop marks playback as started.
                tvTimers.cancelTimer(TvTimers.CANCEL_REPLACE_STREEM);
                dialog.dismiss();
                index_loop = 1;
                status.setText(getString(R.string.players));
                status.setVisibility(View.GONE);
                // An open full-screen ad keeps playback paused until it closes.
                if (!adFullScreen.isShow()) player.getPlayerControl().start();

                // Applies the saved zoom of this channel to the freshly started video.
                setPlayerTransform(scale);
                break;
            default:
                status.setVisibility(View.VISIBLE);
                status.setText("unknown");
                break;
        }
    }


    /**
     * Besides the TextureView callback, every restart path calls this with
     * textureView.getSurfaceTexture(), which is null before the view is available; then only
     * preparePlayer runs and no surface is set.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        preparePlayer();
        if (player != null && surfaceTexture != null) {
            player.setSurface(new Surface(surfaceTexture));
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) {
            // Returning true lets the TextureView release its SurfaceTexture, so the player must
            // stop drawing into it first.
            player.blockingClearSurface();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        // In fullscreen toggle mode the aspect ratio is set to 0. Otherwise the saved ratio is
        // used, and if it still equals Float.MIN_VALUE it is computed once: 1280x720 with pixel
        // ratio 1 gives 1280/720 = 1.78, and a height of 0 gives 1.
        if (mediaController.getIsToggleFullscreen()) {
            videoFrame.setAspectRatio(0);

        } else {
            if (scale.getRatio() == Float.MIN_VALUE) {
                scale.setRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
            }
            videoRatio = scale.getRatio();
            videoFrame.setAspectRatio(videoRatio);

        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Ringing and an active call pause playback; back to idle resumes it. Each branch skips
        // when no player exists.
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            if (player != null) {
                player.getPlayerControl().pause();
            }
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (player != null) {
                player.getPlayerControl().start();
            }
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (player != null) {
                player.getPlayerControl().pause();
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN shows the controller; returning false leaves the event unconsumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mediaController.show();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

    @Override
    public boolean forwardChannel() {
        final int forward, back;
        if (indexChannel == data.channels.size() - 1) {
            indexChannel = 0;
            isHq = getHqState();
            if (data.channels.get(indexChannel).streamHq != null) {
                mediaController.showHqBtn(true);
                if (isHq) {
                    contentUrl = data.channels.get(indexChannel).streamHq;
                } else {
                    contentUrl = data.channels.get(indexChannel).stream;
                }
            } else {

                mediaController.showHqBtn(false);
                contentUrl = data.channels.get(indexChannel).stream;
            }
            // idChannel follows the list here, replacing the "id_channel" value from the Intent.
            idChannel = data.channels.get(indexChannel).id;


            forward = indexChannel + 1;
            back = data.channels.size() - 1;


        } else {
            indexChannel++;

            isHq = getHqState();


            if (data.channels.get(indexChannel).streamHq != null) {
                mediaController.showHqBtn(true);
                if (isHq) {
                    contentUrl = data.channels.get(indexChannel).streamHq;
                } else {
                    contentUrl = data.channels.get(indexChannel).stream;
                }
            } else {

                mediaController.showHqBtn(false);
                contentUrl = data.channels.get(indexChannel).stream;
            }


            idChannel = data.channels.get(indexChannel).id;


            forward = (data.channels.size() - 1) == (indexChannel) ? 0 : indexChannel + 1;
            back = indexChannel - 1;

        }

        // A webview channel is opened in WebViewActivity and this activity finishes with RESULT_OK
        // instead of playing it.
        if (!TextUtils.isEmpty(data.channels.get(indexChannel).webview)) {
            startActivity(WebViewActivity.getStartIntent(this, data.channels.get(indexChannel).webview));
            setResult(RESULT_OK);
            finish();
        } else {
            // Every switch counts a step in the bound service, which may put a full-screen ad in
            // front of the new channel.
            showAd();

            mediaController.setHqSelected(isHq);

            mediaController.updateNextAndBefore(data.channels.get(indexChannel),
                    data.channels.get(forward), data.channels.get(back));

            scale = getScaleById(data.channels.get(indexChannel).id);

            // The old player is released, then the surface callback builds a new one for the new
            // contentUrl; timers and retry counters are reset after the restart so nothing from
            // the old channel carries over.
            playerNeedsPrepare = true;

            releasePlayer();

            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());

            cancelAllTimer();
            labelindex_loop = index_loop = 0;

            if (idChannel != null)
                requestsToServer.getProgramm(idChannel);
        }
        return false;
    }


    @Override
    public boolean nextChannel() {
        final int forward, back;
        if (indexChannel == 0) {
            indexChannel = data.channels.size() - 1;

            isHq = getHqState();


            if (data.channels.get(indexChannel).streamHq != null) {
                mediaController.showHqBtn(true);
                if (isHq) {
                    contentUrl = data.channels.get(indexChannel).streamHq;
                } else {
                    contentUrl = data.channels.get(indexChannel).stream;
                }
            } else {

                mediaController.showHqBtn(false);
                contentUrl = data.channels.get(indexChannel).stream;
            }

            idChannel = data.channels.get(indexChannel).id;

            forward = 0;
            back = indexChannel - 1;


        } else {
            indexChannel--;

            isHq = getHqState();


            if (data.channels.get(indexChannel).streamHq != null) {
                mediaController.showHqBtn(true);
                if (isHq) {
                    contentUrl = data.channels.get(indexChannel).streamHq;
                } else {
                    contentUrl = data.channels.get(indexChannel).stream;
                }

            } else {

                mediaController.showHqBtn(false);
                contentUrl = data.channels.get(indexChannel).stream;
            }


            idChannel = data.channels.get(indexChannel).id;

            forward = indexChannel + 1;
            back = (indexChannel == 0) ? data.channels.size() - 1 : indexChannel - 1;


        }
        // Same webview, ad, neighbour, scale and restart sequence as forwardChannel, applied to
        // the new index.
        if (!TextUtils.isEmpty(data.channels.get(indexChannel).webview)) {
            startActivity(WebViewActivity.getStartIntent(this, data.channels.get(indexChannel).webview));
            setResult(RESULT_OK);
            finish();
        } else {
            showAd();

            mediaController.setHqSelected(isHq);

            mediaController.updateNextAndBefore(data.channels.get(indexChannel),
                    data.channels.get(forward), data.channels.get(back));
            scale = getScaleById(data.channels.get(indexChannel).id);


            playerNeedsPrepare = true;

            releasePlayer();

            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());

            cancelAllTimer();
            labelindex_loop = index_loop = 0;

            if (idChannel != null)
                requestsToServer.getProgramm(idChannel);

        }
        return false;
    }


    /**
     * Number of BUFFERING states since the buffering watch started; BufferingReplay(false) sets it
     * back to 0.
     */
    private int countBuffering;


    @Override
    public void onPause() {
        super.onPause();

        // enableBackgroundAudio starts as true and is not reassigned in this class, so the player
        // is only marked backgrounded and keeps playing.
        if (!enableBackgroundAudio) {
            releasePlayer();

        } else {
            if (player != null) {
                player.setBackgrounded(true);
            }
        }
        audioCapabilitiesReceiver.unregister();

    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // New capabilities are only recorded; an existing player is only taken out of background
        // mode when the capabilities did not change.
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        if (player == null || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;

        } else if (player != null) {
            player.setBackgrounded(false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // A player still held after pause is thrown away and rebuilt through the surface path,
        // which prepares it again from contentUrl.
        if (player != null) {
            releasePlayer();
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());

        }
        audioCapabilitiesReceiver.register();
    }


    /**
     * Scales the texture around the screen centre stored in Utils, using the channel's saved X and
     * Y factors.
     */
    private void setPlayerTransform(ScaleModel scale) {

        int pivotPointX = Utils.WIDTH_Video / 2;
        int pivotPointY = Utils.HEIGHT_Video / 2;
        Matrix matrix = new Matrix();
        matrix.setScale(scale.getX(), scale.getY(), pivotPointX, pivotPointY);
        textureView.setTransform(matrix);
    }

    private void saveScale(String id, ScaleModel scale) {
        // The whole map is written back on every call, so every zoom step persists all channels'
        // scales.
        mScaleSettings.put(id.hashCode(), scale);
        Gson gson = new Gson();
        preferences.edit().putString("preferences_scale", gson.toJson(mScaleSettings)).apply();
    }

    private ScaleModel getScaleById(String id) {
        // Channels with no saved entry get a new default ScaleModel, which is not stored until the
        // first zoom.
        ScaleModel scale = mScaleSettings.get(id.hashCode());
        return scale == null ? new ScaleModel() : scale;
    }


    private boolean getHqState() {
        return preferences.getBoolean("preferences_hq", false);
    }


    @Override
    public void zoomIn() {


        // Zoom-in stops once the X scale reaches 8.0; zoom-out stops at 0.3.
        if (scale.getX() < 8.0f) {
            TextureViewZoomIn(Utils.WIDTH_Video, Utils.HEIGHT_Video);
        }
    }


    @Override
    public void zoomOut() {
        if (scale.getX() > 0.3f) {
            TextureViewZoomOut(Utils.WIDTH_Video, Utils.HEIGHT_Video);
        }


    }

    @Override
    public void toggleFullScreen() {

    }


    private void TextureViewZoomIn(int screen_width, int screen_height) {

        if (player != null && player.getFormat() != null) {
            int width = player.getFormat().width;
            int height = player.getFormat().height;

            int pivotPointX;
            int pivotPointY;
            // At X scale 1 or above a step adds 0.05 to X and 0.15 to Y. If the video is narrower
            // than the screen, the ratio also rises by 0.1 and is pushed to the player; otherwise
            // the step is counted in countNoZoom. Below 1 both axes grow by 0.1.
            if (scale.getX() >= 1.0f) {
                scale.plusX(0.05f);
                scale.plusY(0.15f);
                pivotPointX = screen_width / 2;
                pivotPointY = screen_height / 2;

                float screenRatio = (float) Utils.WIDTH_Video / Utils.HEIGHT_Video;

                if (videoRatio < screenRatio) {
                    scale.plusRatio(0.1f);

                    player.onVideoSizeChanged(width, height, 0, scale.getRatio());
                } else {
                    if (countNoZoom >= 0) countNoZoom++;
                }

            } else {
                scale.plusX(0.1f);
                scale.plusY(0.1f);
                pivotPointX = screen_width / 2;
                pivotPointY = screen_height / 2;
            }

            // The pivot is always the screen centre, so the picture grows evenly around the
            // middle; the new scale is saved for this channel.
            Matrix matrix = new Matrix();
            matrix.setScale(scale.getX(), scale.getY(), pivotPointX, pivotPointY);
            textureView.setTransform(matrix);
            saveScale(idChannel,scale);
        }

    }

    private void TextureViewZoomOut(int screen_width, int screen_height) {
        if (player != null && player.getFormat() != null) {

            int pivotPointX, pivotPointY;
            // At X scale 1 or above, pending countNoZoom steps are undone first without touching
            // the ratio. Only when the count is 0 does the ratio drop by 0.1, and only while it is
            // above 1. For example, ratio 1.9 becomes 1.8 and is passed to the player.
            if (scale.getX() >= 1.0f) {
                if (countNoZoom != 0) {
                    countNoZoom--;
                } else {

                    float ratio = scale.getRatio();
                    tempScaleX = (float) (tempScaleX - 0.05);
                    if (ratio > 1) {
                        scale.setRatio(ratio - 0.1f);
                        player.onVideoSizeChanged(player.getFormat().width, player.getFormat().height, 0, ratio - 0.1f);
                    }

                    if (scale.getX() == tempScaleX) tempScaleX = 0;

                }
                scale.minusX(0.05f);
                scale.minusY(0.15f);

                pivotPointX = screen_width / 2;
                pivotPointY = screen_height / 2;
            } else {
                // Below scale 1 both axes shrink by 0.1, mirroring the zoom-in step for that
                // range.
                scale.minusX(0.1f);

                scale.minusY(0.1f);
                pivotPointX = screen_width / 2;
                pivotPointY = screen_height / 2;
            }

            Matrix matrix = new Matrix();
            matrix.setScale(scale.getX(), scale.getY(), pivotPointX, pivotPointY);
            textureView.setTransform(matrix);
            saveScale(idChannel,scale);
        }

    }

    @Override
    public void BufferingReplay(boolean reload) {

        // reload true restarts on the next stream. false stops the buffering timer and clears
        // the buffering count.
        if (reload) {
            replayHls();
        } else {
            tvTimers.cancelTimer(TvTimers.CANCEL_BUFFERING_REPLAY_HLS);
            countBuffering = 0;
        }

    }

    @Override
    public void replaceStreem() {
        replayHls();
    }

    @Override
    public void DownLoadProgramm(int hour, int minute) {
        // Each tick with minutes left shows the time until the next programme, with hours only
        // when hour > 0. It also lowers timerStartNexProgramm by 60, the seconds in one tick's
        // minute.
        if (minute > 0) {
            String m = String.valueOf(minute);
            String nextText;
            if (hour > 0) {
                nextText = String.format(getString(R.string.next_programm), hour, m, programm.next_programm);
            } else {
                nextText = String.format(getString(R.string.next_programm_onle_minutes), m, programm.next_programm);
            }
            mediaController.updateProgramm("", nextText);
            this.nextText = nextText;
            programm.timerStartNexProgramm -= 60;
        } else {
            // At zero minutes the countdown stops and the guide is requested again, and
            // onReplyServer then starts a new countdown.
            tvTimers.cancelTimer(TvTimers.CANCEL_DOWNLOAD_PROGRAMM);
            requestsToServer.getProgramm(idChannel);
        }
    }


    /**
     * The time-set handler is empty and this dialog is not opened anywhere in this class.
     */
    private void showShutdownDialog() {

        Calendar mcurrentTime = Calendar.getInstance();
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {


            }
        }, mcurrentTime.get(Calendar.HOUR), mcurrentTime.get(Calendar.MINUTE), true);
        mTimePicker.show();

    }


    @Override
    public void HideElement() {
        setFullScreen();
        // Hides the controller, then asks the SurfaceTexture to latch its newest frame; any
        // exception from that call, such as one for a missing texture, is ignored.
        try {
            textureView.getSurfaceTexture().updateTexImage();
        } catch (Exception ignored) {
        }
    }

    private void setFullScreen() {
        mediaController.hide();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }


    @Override
    public void start() {
        player.getPlayerControl().start();
    }

    @Override
    public void pause() {
        // This activity is unregistered while the pause is issued and registered again right
        // after.
        player.removeListener(this);
        player.getPlayerControl().pause();
        player.addListener(this);
    }

    @Override
    public boolean isPlaying() {
        return player.getPlayerControl().isPlaying();
    }


    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }


    // Tries the next backup stream; after the last one falls back to the channel's main stream.
    private void replayHls() {
        // Any retry drops HQ and persists that choice, so later channels also start without HQ.
        isHq = false;
        preferences.edit().putBoolean("preferences_hq", isHq).apply();
        mediaController.setHqSelected(isHq);

        // index_link walks stream_array one entry per call. After the last entry, playback goes
        // back to the current channel's stream and index_loop is set. With 2 backups, calls use
        // [0], then [1], then stream.
        if (data.channels.get(indexChannel).stream_array != null && index_link < data.channels.get(indexChannel).stream_array.length) {
            contentUrl = data.channels.get(indexChannel).stream_array[index_link];
            index_link++;
        } else if (data.channels.get(indexChannel).stream_array != null && data.channels.get(indexChannel).stream_array.length <= index_link) {
            index_loop = 1;
            index_link = 0;
            contentUrl = data.channels.get(indexChannel).stream;
        }


        // preparePlayer builds and prepares the new player; the surface call then finds
        // playerNeedsPrepare false and only attaches the surface and starts playback.
        releasePlayer();
        preparePlayer();
        onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        setSmallScreen();
        // After the wrap-around, index_loop goes from 1 to 2; on a fresh channel, where it is 0,
        // it becomes 1, so the next PREPARING dismisses the dialog.
        index_loop++;
    }


    private void setSmallScreen() {

        mediaController.show(0);
    }


    /**
     * The service is bound asynchronously, so no ad step is counted until onServiceConnected has
     * set myService.
     */
    private void showAd() {
        if (myService != null) {
            myService.addStep();
            if (adFullScreen.showAd(RESULT_OK, myService.isShowAd())) myService.adShown();
        }
    }

    /**
     * Called when a full-screen ad opens: playback pauses until closeAd starts it again.
     */
    public void showAD() {
        player.getPlayerControl().pause();
    }


    public void closeAd() {
        player.getPlayerControl().start();
    }


    @Override
    public String getNextText() {
        return nextText;
    }


    @Override
    public String getCurrentText() {
        return currentText;
    }

    @Override
    public boolean isMute() {
        // A selected index of -1 for renderer type 1 counts as muted; mute toggles that renderer
        // between track 0 and -1.
        return player.getSelectedTrack(1) == -1;
    }

    @Override
    public void mute() {
        if (player != null) {
            if (player.getSelectedTrack(1) == -1) {
                player.setSelectedTrack(1, 0);
            } else {
                player.setSelectedTrack(1, -1);
            }
        }
    }

    /**
     * The builder is created with the contentUrl at that moment, so a URL change only takes effect
     * after releasePlayer and a new player.
     */
    private Player.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");

        return new HlsRendererBuilder(this, userAgent, contentUrl);
    }

    private void preparePlayer() {
        // A player is only built when none exists; a new one always needs prepare. The EventLogger
        // session lives as long as the player and is ended in releasePlayer.
        if (player == null) {
            player = new Player(getRendererBuilder());
            player.addListener(this);
            playerNeedsPrepare = true;
            mediaController.setMediaPlayer(this);
            mediaController.setEnabled(true);
            eventLogger = new EventLogger();
            eventLogger.startSession();
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);
        }
        if (playerNeedsPrepare) {
            player.prepare();

            playerNeedsPrepare = false;
        }

    }

    private void releasePlayer() {
        // Setting player to null makes the next preparePlayer build a fresh player with the
        // current contentUrl.
        if (player != null) {
            player.release();
            player = null;
            eventLogger.endSession();
            eventLogger = null;
        }
    }

    @Override
    public void onHqSelected(boolean hq) {
        // Switches to streamHq or stream, saves the choice for all channels and restarts playback
        // through the release and surface path.
        this.isHq = hq;

        if (isHq) {
            contentUrl = data.channels.get(indexChannel).streamHq;
        } else {
            contentUrl = data.channels.get(indexChannel).stream;
        }
        preferences.edit().putBoolean("preferences_hq", isHq).apply();

        playerNeedsPrepare = true;

        releasePlayer();

        onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());

        mediaController.updatePausePlay();
    }

    @Override
    public void onReplyServer(Reader reader, byte[] responseBody) {
        // A guide with a start time for the next programme shows the current title and starts a
        // countdown; a null guide or a missing start time clears both texts.
        programm = new Gson().fromJson(reader, ModelProgramm.class);
        if (programm != null && programm.time_start_next_programm != null) {
            mediaController.updateProgramm(String.format(getString(R.string.current_programm), programm.current_programm), "");
            currentText = String.format(getString(R.string.current_programm), programm.current_programm);
            nextText = "";
            // Long.decode accepts decimal, 0x hex or leading-0 octal text. 180 is then added, so
            // "3600" gives 3780, and each DownLoadProgramm tick takes 60 off that value.
            programm.timerStartNexProgramm = Long.decode(programm.time_start_next_programm);
            programm.timerStartNexProgramm += 180;
            tvTimers.cancelTimer(TvTimers.CANCEL_DOWNLOAD_PROGRAMM);
            // Any running countdown is cancelled first, so only one programme timer runs; the new
            // one is scheduled with 0 and 60000.
            tvTimers.downLoadProgramm = tvTimers.getDownLoadProgramm(programm.timerStartNexProgramm);
            tvTimers.setDownLoadProgrammTimer(0, 60000);
        } else {
            currentText = nextText = "";

            mediaController.updateProgramm("", "");
        }
    }
}
