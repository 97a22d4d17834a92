// Stand-in for the Xiaomi MiPush SDK (not served by Maven Central). There is no push server here, so the
// service's part is done at once on this device: registerPush registers with a fixed regId, and notify is
// what the service does when a notification message comes. Both reach the app's receiver (the subclass
// of PushMessageReceiver its manifest declares) as broadcasts that its onReceive hands to the callbacks.
package com.xiaomi.mipush.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.Collections;

public class MiPushClient {

    private static int shown;

    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        send(context, new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra(PushMessageReceiver.KEY_MESSAGE,
                new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList("mi-regid-1"), 0, null)));
    }

    /** A notification message from the push server: the service shows it, then tells the receiver (onNotificationMessageArrived). */
    public static void notify(Context context, MiPushMessage message) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("mipush", "mipush", NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        manager.notify(++shown, new Notification.Builder(context, "mipush")
                .setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(message.getTitle())
                .setContentText(message.getDescription()).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE)).build());
        send(context, new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED).putExtra(PushMessageReceiver.KEY_MESSAGE, message));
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
