package ru.selreren.livetv_beta1;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

// Keeps, across both screens, whether a full-screen ad is due: the period (ms) has passed since the
// last one, or that many channel switches were made.
public class MyService extends Service {
    private final MyBinder binder = new MyBinder();
    private long periodTime;
    private int amountSteps;
    private long lastAdTime = SystemClock.elapsedRealtime();
    private int steps;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        periodTime = intent.getLongExtra(GridChannel.AGR_PERIOD_TIME, 0);
        amountSteps = intent.getIntExtra("amount_steps", 0);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean isShowAd() {
        return SystemClock.elapsedRealtime() - lastAdTime >= periodTime
                || (amountSteps > 0 && steps >= amountSteps);
    }

    public void addStep() {
        steps++;
    }

    public void adShown() {
        lastAdTime = SystemClock.elapsedRealtime();
        steps = 0;
    }

    public class MyBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }
}
