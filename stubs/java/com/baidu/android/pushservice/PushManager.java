// Stand-in for the Baidu Push SDK (not served by Maven Central). There is no push server here, so the
// service's part is done at once on this device: startWork binds with fixed ids, and notify is what
// the service does when a notification message comes. Both reach the app's receiver (the subclass of
// PushMessageReceiver its manifest declares) as broadcasts that its onReceive hands to the callbacks.
package com.baidu.android.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class PushManager {

    private static int shown;

    public static void startWork(Context context, int loginType, String apiKey) {
        send(context, new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra("method", "method_bind")
                .putExtra("appid", "10000001").putExtra("user_id", "bd-user-1").putExtra("channel_id", "bd-channel-1"));
    }

    /**
     * A notification message from the push server: the service shows it and tells the receiver
     * (onNotificationArrived). customContent is the message's JSON ({"task_id":...}) or null; tapping the
     * notification opens pkgContent (an intent URI, as the server's "open a page of the app" sets it) or
     * else the app.
     */
    public static void notify(Context context, String title, String description, String customContent,
            String pkgContent) throws Exception {
        Intent open = pkgContent != null ? Intent.parseUri(pkgContent, Intent.URI_INTENT_SCHEME)
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(++shown, new Notification.Builder(context, "push")
                .setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(description)
                .setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, 0,
                        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE)).build());
        send(context, new Intent(PushMessageReceiver.ACTION_ARRIVED).putExtra("title", title)
                .putExtra("description", description).putExtra("custom_content", customContent));
    }

    private static void send(Context context, Intent intent) {
        try {
            for (ActivityInfo receiver : context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_RECEIVERS).receivers) {
                if (PushMessageReceiver.class.isAssignableFrom(Class.forName(receiver.name))) {
                    context.sendBroadcast(new Intent(intent).setClassName(context, receiver.name));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
