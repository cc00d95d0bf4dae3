/*
 * Turns each incoming chat message into a single status-bar notification that replaces the last
 * one, plus an optional vibration and tone. init must run first to set the context and the
 * NotificationManager, and setInfoProvider must run before the first message, since
 * sendNotification reads both. onNewMessage is the only entry point. It reads the session store
 * from ChatSdkHelper, updates the shared counters under the object's lock, posts the notification
 * and then alerts. The ringtone is created once and kept in player for later messages.
 */
package com.evralin.shaihei.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.EMMessage;

import java.util.HashSet;

/**
 * Shows new chat messages as one status-bar notification (texts, icon and target from the info
 * provider), with sound and vibration as the session store allows. The sound is stopped after
 * three seconds by PlayerStopThread.
 */
public class Notifier {
  /**
   * Every message posts under this one id, so each new notification replaces the previous one
   * instead of adding another.
   */
  private static final int NOTIFICATION_ID = 341;
  private static final String CHANNEL_ID = "chat";

  Context appContext;
  NotificationManager notificationManager;
  NotificationInfoProvider infoProvider;
  Ringtone player;
  /** Senders and messages counted since this notifier was created. */
  final HashSet<String> fromUsers = new HashSet<String>();
  int notificationNum = 0;

  public Notifier() {
  }

  public void init(Context context) {
    appContext = context;
    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  public void setInfoProvider(NotificationInfoProvider provider) {
    infoProvider = provider;
  }

  public synchronized void onNewMessage(EMMessage message) {
    SessionStore settings = ChatSdkHelper.getInstance().getSessionStore();
    // Checked before counting, so messages that arrive while notifications are off are left out of
    // the counts.
    if (!settings.isNotificationsEnabled()) {
      return;
    }
    notificationNum++;
    // A set, so repeated senders count once. Example: three messages from two senders pass 2 and 3
    // to getLatestText.
    fromUsers.add(message.getFrom());
    sendNotification(message);
    vibrateAndPlayTone(settings);
  }

  private void sendNotification(EMMessage message) {
    if (Build.VERSION.SDK_INT >= 26) {
      // From API 26 on, a notification needs an existing channel. Creating one that already exists
      // only updates its name, here to the current message's title.
      notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
          infoProvider.getTitle(message), NotificationManager.IMPORTANCE_DEFAULT));
    }
    Intent intent = infoProvider.getLaunchIntent(message);
    // With the same request code and FLAG_UPDATE_CURRENT, the one pending intent is kept and its
    // extras are replaced by those of the newest message's intent.
    PendingIntent pendingIntent = PendingIntent.getActivity(appContext, NOTIFICATION_ID, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
        .setSmallIcon(infoProvider.getSmallIcon(message))
        .setContentTitle(infoProvider.getTitle(message))
        .setTicker(infoProvider.getDisplayedText(message))
        .setContentText(infoProvider.getLatestText(message, fromUsers.size(), notificationNum))
        .setWhen(System.currentTimeMillis())
        .setAutoCancel(true)
        .setContentIntent(pendingIntent);
    notificationManager.notify(NOTIFICATION_ID, builder.build());
  }

  private void vibrateAndPlayTone(SessionStore settings) {
    if (settings.isVibrationEnabled()) {
      Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
      // Starts at once, vibrates 180 ms, pauses 80 ms, then vibrates 120 ms; -1 means the pattern
      // does not repeat.
      vibrator.vibrate(new long[] {0, 180, 80, 120}, -1);
    }
    if (settings.isSoundEnabled()) {
      if (player == null) {
        player = RingtoneManager.getRingtone(appContext,
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
      }
      // A device without a notification sound has no ringtone.
      if (player != null && !player.isPlaying()) {
        // Skipped while the tone is still playing, so a burst of messages does not restart it.
        player.play();
        new PlayerStopThread(this).start();
      }
    }
  }

  public interface NotificationInfoProvider {
    String getDisplayedText(EMMessage message);

    String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

    String getTitle(EMMessage message);

    int getSmallIcon(EMMessage message);

    Intent getLaunchIntent(EMMessage message);
  }
}
