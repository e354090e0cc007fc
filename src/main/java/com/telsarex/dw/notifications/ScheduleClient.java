/*
 * Binds a given Context to ScheduleService. When the connection is established, the client at once
 * asks the service to set its alarm, so calling doBindService is what schedules the daily
 * notification. mIsBound lets unbindService be called more than once without a second unbind.
 */
package com.telsarex.dw.notifications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ScheduleClient {
    private ScheduleService mBoundService;
    private Context mContext;
    private boolean mIsBound;

    public ScheduleClient(Context context) {
        this.mContext = context;
    }

    public void doBindService() {
        // BIND_AUTO_CREATE creates the service if it is not already running.
        this.mContext.bindService(new Intent(this.mContext, ScheduleService.class), this.mConnection, Context.BIND_AUTO_CREATE);
        // This is set as soon as the bind is requested. The connection may not exist yet, so
        // mBoundService can still be null while mIsBound is true.
        this.mIsBound = true;
    }

    public void startService() {
        this.mContext.startService(new Intent(this.mContext, ScheduleService.class));
    }

    public void stopService() {
        this.mContext.stopService(new Intent(this.mContext, ScheduleService.class));
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            ScheduleClient.this.mBoundService = ((ScheduleService.ServiceBinder) service).getService();
            // Each new connection, including one after a reconnect, schedules the alarm again.
            ScheduleClient.this.mBoundService.setAlarm();
        }

        public void onServiceDisconnected(ComponentName className) {
            ScheduleClient.this.mBoundService = null;
        }
    };

    public void unbindService() {
        if (this.mIsBound) {
            this.mContext.unbindService(this.mConnection);
            this.mIsBound = false;
        }
    }
}
