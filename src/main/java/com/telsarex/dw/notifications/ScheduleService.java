/*
 * Bound service whose one job is to schedule the daily notification alarm through AlarmTask when a
 * client calls setAlarm.
 */
package com.telsarex.dw.notifications;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.telsarex.dw.notifications.task.AlarmTask;

public class ScheduleService extends Service {
    private final IBinder mBinder = new ServiceBinder();

    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    public void setAlarm() {
        // Runs the task synchronously on the caller's thread; no new thread is started.
        new AlarmTask(this).run();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is recreated after being killed.
        return START_STICKY;
    }

    public class ServiceBinder extends Binder {
        ScheduleService getService() {
            return ScheduleService.this;
        }
    }
}
