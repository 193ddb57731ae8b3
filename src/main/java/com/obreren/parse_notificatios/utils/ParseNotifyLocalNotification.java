/*
 * Posts a system notification for one ParseNotification, fetching its image off the main thread as
 * an AsyncTask. doInBackground stores the notification in a field and downloads the bitmap.
 * onPostExecute then reads that field to build the notification, so execute needs at least one
 * argument and uses only the first. After posting, it hands the notification to the React module
 * when one exists.
 */
package com.obreren.parse_notificatios.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.obreren.R;
import com.obreren.parse_notificatios.ParseNotificationsPackage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ParseNotifyLocalNotification extends AsyncTask<ParseNotification, Void, Bitmap> {

    private static final String DEFAULT_CHANNEL_ID = "CONSUM_DEFAULT";
    Context context;
    ParseNotification notification;

    public ParseNotifyLocalNotification(Context context) {
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(ParseNotification... params) {
        Bitmap bitmapNotify = null;

        notification = params[0];

        if (notification.getImage() != null && !notification.getImage().isEmpty()) {
            try {
                URL url = new URL(notification.getImage());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmapNotify = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (Exception e) {
                // Any failure in parsing the URL, connecting or decoding is caught and logged,
                // leaving a null bitmap so the notification is still shown, just without a large
                // icon.
                Log.d("TEST", e.getMessage());

            }
        }

        return bitmapNotify;
    }

    @Override
    protected void onPostExecute(Bitmap bitmapNotify) {
        /* Build NotificationCompat */
        NotificationCompat.Builder mBuilder;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code and notification id use the same formula, so a later notification with the
        // same oid replaces the earlier one, and FLAG_UPDATE_CURRENT refreshes its extras.
        // Example: oid 2147483650 gives 2147483650 % 2147483647 = 3.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (notification.getOid() % Integer.MAX_VALUE),
                notification.getIntent(context), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        SharedPreferences sharedPreferences = context.getSharedPreferences("ConsumSharedData", Context.MODE_PRIVATE);
        // Falls back to "es" when no locale was stored; only "ca", in any letter case, switches to
        // the _cat texts.
        String appLocale = sharedPreferences.getString("appLocale", "es");
        String title = notification.getTitle();
        String body = notification.getBody();

        if ("ca".equalsIgnoreCase(appLocale)) {
            title = notification.getTitleCat();
            body = notification.getBodyCat();
        }

        mBuilder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle(title)
                .setContentText(body)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(true);

        if (bitmapNotify != null) {
            mBuilder.setLargeIcon(bitmapNotify);
        }

        // The channel is created once and found on later runs, so changing its name or importance
        // here does not alter an existing channel.
        if (notificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }

        notificationManager.notify((int) (notification.getOid() % Integer.MAX_VALUE), mBuilder.build());
        // Emitting to JS happens only after posting, and is skipped while no module is set.
        if (ParseNotificationsPackage.getParseNotificationsModule() != null) {
            ParseNotificationsPackage.getParseNotificationsModule().emitNotificationReceived(notification);
        }
    }

}
