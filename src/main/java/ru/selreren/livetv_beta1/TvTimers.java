/*
 * Runs three jobs for a player screen: switching the stream, refreshing the programme countdown,
 * and reporting buffering. Each job is a TimerTask held in a public field and run by its own
 * Timer, and each run moves to the UI thread and reports through TimerInterface. The caller
 * creates a task with a get method, stores it in the matching field, and then calls the matching
 * set method, which schedules whatever that field holds. cancelTimer stops a task and its timer by
 * type.
 */
package ru.selreren.livetv_beta1;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.Timer;
import java.util.TimerTask;

import ru.selreren.livetv_beta1.customcomponents.CheckInthernet;

public class TvTimers {
    public static final int CANCEL_REPLACE_STREEM = 0;
    public static final int CANCEL_DOWNLOAD_PROGRAMM = 2;
    public static final int CANCEL_BUFFERING_REPLAY_HLS = 3;

    public ReplaceStreemTask replaceStreemTask;
    private Timer replaceStreemTimer;

    public DownLoadProgramm downLoadProgramm;
    private Timer programmTimer;

    public BufferingReplayHls bufferingReplayHls;
    private Timer bufferingTimer;

    private TimerInterface timerInterface;
    private Activity activity;
    private Context context;

    public TvTimers(Activity activity, Context context, TimerInterface timerInterface) {
        this.activity = activity;
        this.context = context;
        this.timerInterface = timerInterface;
    }

    /**
     * Cancels both the task and its Timer. Unknown types do nothing, and the programme case acts
     * only when both its task and its timer are set.
     */
    public void cancelTimer(int CANCEL_TYPE) {
        switch (CANCEL_TYPE) {

            case CANCEL_DOWNLOAD_PROGRAMM:
                if (downLoadProgramm != null && programmTimer != null) {
                    downLoadProgramm.cancel();
                    programmTimer.cancel();
                }
                break;
            case CANCEL_REPLACE_STREEM:
                if (replaceStreemTask != null) {
                    replaceStreemTask.cancel();
                    replaceStreemTimer.cancel();
                }
                break;
            case CANCEL_BUFFERING_REPLAY_HLS:
                if (bufferingReplayHls != null) {
                    bufferingReplayHls.cancel();
                    bufferingTimer.cancel();
                }
                break;

        }

    }

    /**
     * Returns a new task without storing it. A TimerTask can be scheduled only once, so each
     * schedule needs a fresh task, and the caller must assign it to the field.
     */
    public ReplaceStreemTask getReplaceStreemTask() {
        if (replaceStreemTask != null) {
            replaceStreemTask = null;
        }
        return new ReplaceStreemTask();
    }

    public DownLoadProgramm getDownLoadProgramm(long timerStartNexProgramm) {
        if (downLoadProgramm != null) {
            downLoadProgramm = null;
        }
        return new DownLoadProgramm(timerStartNexProgramm);
    }

    public BufferingReplayHls getBufferingReplayHls(int timeBuffering) {
        if (bufferingReplayHls != null) {
            bufferingReplayHls = null;
        }
        return new BufferingReplayHls(timeBuffering);
    }

    public void setDownLoadProgrammTimer(long delay, long period) {
        // A new Timer is made each time because a cancelled Timer takes no new tasks. It runs
        // downLoadProgramm after delay ms and then every period ms.
        programmTimer = new Timer();
        programmTimer.schedule(downLoadProgramm, delay, period);
    }

    public void setReplaceStreemTimer(long delay) {
        replaceStreemTimer = new Timer();
        // Schedules whatever replaceStreemTask holds, so that field must be assigned first.
        replaceStreemTimer.schedule(replaceStreemTask, delay);
    }

    public void setBufferingReplayHlsTimer(long delay) {
        bufferingTimer = new Timer();
        bufferingTimer.schedule(bufferingReplayHls, delay);
    }

    class ReplaceStreemTask extends TimerTask {

        @Override
        public void run() {
            // Timer runs tasks on its own background thread, so the connectivity check and the
            // callbacks are moved to the UI thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    CheckInthernet checkInthernet = new CheckInthernet(context);

                    if (checkInthernet.isConnectingToInternet()) {
                        timerInterface.replaceStreem();
                    } else {
                        openNotInternetDialog();
                    }


                }
            });
        }
    }


    class DownLoadProgramm extends TimerTask {
        private long timerStartNexProgramm;

        DownLoadProgramm(long timerStartNexProgramm) {
            this.timerStartNexProgramm = timerStartNexProgramm;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Splits the seconds until the next programme into whole hours and minutes;
                    // for example, 5430 gives 1 h 30 min. Each run then lowers the count by 60, so
                    // the next run gives 1 h 29 min.
                    int time = (int) timerStartNexProgramm;
                    int hour = time / 3600;
                    time = time - hour * 3600;
                    int minutes = time / 60;

                    timerInterface.DownLoadProgramm(hour, minutes);
                    timerStartNexProgramm = timerStartNexProgramm - 60;

                }
            });
        }
    }


    class BufferingReplayHls extends TimerTask {
        int timeBuffering;
        int countBuffering;

        BufferingReplayHls(int timeBuffering) {
            this.timeBuffering = timeBuffering;
        }

        /**
         * Set from outside between runs; the task only reads it for its comparison.
         */
        public void setCountBuffering(int countBuffering) {
            this.countBuffering = countBuffering;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reports true only when the count is strictly above the limit; an equal count
                    // reports false.
                    if (countBuffering > timeBuffering) {
                        timerInterface.BufferingReplay(true);
                    } else {
                        timerInterface.BufferingReplay(false);
                    }
                }
            });
        }
    }

    private void openNotInternetDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        dialog.setTitle(context.getString(R.string.title_internet));
        dialog.setMessage(R.string.description_internet);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK closes the host activity.
                activity.finish();
            }
        });
        // The dialog is skipped when the activity is already finishing, so it never opens over a
        // closing window.
        if (!activity.isFinishing())
            dialog.show();
    }
}
