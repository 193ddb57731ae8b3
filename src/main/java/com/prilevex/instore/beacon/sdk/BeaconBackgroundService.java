/*
 * Runs the beacon receiver from a loop in a foreground service instead of from alarms.
 * onStartCommand starts one thread that wakes every 2000 ms and calls a single reused
 * BeaconBackgroundReceiver's onReceive directly once more than getScanTime ms have passed since
 * the last call. It then puts the service in the foreground with a low-importance notification,
 * and binding returns a binder that hands back the service instance.
 */
package com.prilevex.instore.beacon.sdk;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class BeaconBackgroundService extends Service {

    private static final String CHANNEL_ID = "BEACONS";

    private Runnable runnable;
    private Handler handler;
    private Thread tickThread;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("BEACON", "onBind");

        return new BeaconBackgroundServiceBinder();
    }

    public class BeaconBackgroundServiceBinder extends Binder {

        public BeaconBackgroundService getService(){
            return BeaconBackgroundService.this;
        }
    }


    private void test() {
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), BeaconBackgroundReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);

        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+2000, pendingIntent);
    }

    /**
     * Creates the channel before building because the notification names CHANNEL_ID; creating a
     * channel that already exists adds no second one.
     */
    private Notification createNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Beacons", NotificationManager.IMPORTANCE_LOW));
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle("Timer Active")
                .setContentText("Tap to return to the timer");

        // Tapping the notification opens the app's launch activity.
        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        return notificationBuilder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("BEACON", "onStartCommand");

        Thread n = new Thread(new Runnable() {
            @Override
            public void run() {

                // One receiver serves every tick, so its instance fields persist between calls
                // while its static state is shared with alarm-driven instances.
                BeaconBackgroundReceiver beaconBackgroundReceiver = new BeaconBackgroundReceiver();

                // Starts far in the past so the first tick always calls onReceive: the current
                // time minus Integer.MIN_VALUE exceeds the scan time by about 2^31 ms.
                long lastscan = Integer.MIN_VALUE;
                while(true) {
                    try {
                        Log.i("BEACON", "Tick");
                         long scantime = BeaconManager.getInstance().getScanTime();
                         if(System.currentTimeMillis() - lastscan > scantime) {
                             // The intent has no action, so the receiver takes its metrics and
                             // five-minute alarm path rather than the Bluetooth state branch.
                             beaconBackgroundReceiver.onReceive(BeaconBackgroundService.this, new Intent(BeaconBackgroundService.this, BeaconBackgroundReceiver.class));
                             lastscan = System.currentTimeMillis();
                         }
                    }
                    catch(Exception e) {
                        Log.e("BEACON", "", e);
                    }
                    finally {
                        try {
                            // Sleeping in finally keeps the 2000 ms pace even after an exception.
                            Thread.sleep(2000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }



            }
        });
        // One tick thread per service, however many start requests arrive.
        if (tickThread == null) {
            tickThread = n;
            n.start();
        }

        startForeground(1, createNotification());

        // Asks the system to recreate the service after it is killed, without a guarantee that
        // onStartCommand runs again.
        return START_STICKY_COMPATIBILITY;
    }
}
