package com.belnofen.wallpaper.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.belnofen.wallpaper.utils.LogUtil;
import com.belnofen.wallpaper.utils.SharePreferenceManager;

/**
 * Bound by SwitchPictureActivity. Its binder arms the repeating alarm that sends _SWITCH_NEXT
 * (which MainService answers by setting the next picture) at the chosen interval, or cancels it.
 */
public class SwitchService extends Service {
    /**
     * Interval of each spinner position 1..8 (tip_switch_1..8); position 0 is off.
     */
    static final long[] INTERVALS = {
            60 * 1000L,
            5 * 60 * 1000L,
            15 * 60 * 1000L,
            30 * 60 * 1000L,
            AlarmManager.INTERVAL_HOUR,
            6 * AlarmManager.INTERVAL_HOUR,
            AlarmManager.INTERVAL_HALF_DAY,
            AlarmManager.INTERVAL_DAY
    };

    private MyBinder mBinder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private PendingIntent switchIntent() {
        Intent intent = new Intent(MainService.ACTION_SWITCH_NEXT);
        return PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public class MyBinder extends Binder {

        /**
         * Cancels the switch alarm.
         */
        public void Stop() {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(switchIntent());
        }

        /**
         * (Re)arms the switch alarm at the interval stored in SETTINGS_AUTO / KET_CURRENT_TIME;
         * a position out of 1..8 cancels it.
         */
        public void modifyTime() {
            int position = SharePreferenceManager.getInt(SwitchService.this, "SETTINGS_AUTO",
                    SharePreferenceManager.AutoWallpaper.KET_CURRENT_TIME.key, 0);
            if (position < 1 || position > INTERVALS.length) {
                Stop();
                return;
            }
            long interval = INTERVALS[position - 1];
            LogUtil.d("lzz-service", "switch every " + interval + " ms");
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + interval, interval, switchIntent());
        }
    }
}
