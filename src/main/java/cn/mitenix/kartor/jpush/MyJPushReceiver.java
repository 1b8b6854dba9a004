/*
 * Turns JPush custom-message broadcasts into a system notification. onReceive keeps only the
 * message-received action, processCustomMessage pulls the title and message from the extras, and
 * sendNotification posts a notification that opens LaunchActivity when tapped. Chat messages
 * always use the fixed id 101, so each new one replaces the previous notification instead of
 * stacking.
 */
package cn.mitenix.kartor.jpush;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.obnotra.iov.app.LaunchActivity;
import cn.obnotra.iov.app.R;
import cn.jpush.android.api.JPushInterface;

public final class MyJPushReceiver extends BroadcastReceiver {

	/**
	 * Used only when a non-positive id is passed; static, so numbering continues across receiver
	 * instances in the process.
	 */
	private static int sNotifyId = 1000;
	private final static int NOTIFY_ID_CHAT_MSG = 101;

	/**
	 * Context of the broadcast being handled, set at the start of each onReceive for
	 * sendNotification to use.
	 */
	private Context mContent;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContent = context;
		Bundle bundle = intent.getExtras();

		// Any other action is ignored.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			processCustomMessage(context, bundle);
		}
	}

	// 收到了自定义消息Push。
	private void processCustomMessage(Context context, Bundle bundle) {
		final String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		final String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);

		onChatMsgReceived(title, msg);
	}

	private void onChatMsgReceived(String title, String msg) {
		sendNotification(title, msg, NOTIFY_ID_CHAT_MSG);
	}

	@SuppressWarnings("deprecation")
	private void sendNotification(final String title, final String msg, final int notifyId) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContent).setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(msg)
				.setAutoCancel(true);
		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(Intent.ACTION_MAIN);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		resultIntent.setClass(mContent, LaunchActivity.class);
		// A MAIN/LAUNCHER intent aimed at LaunchActivity; NEW_TASK is required because it starts
		// from a non-activity context.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, updated in place.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContent, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) mContent.getSystemService(Context.NOTIFICATION_SERVICE);
		// notifyId allows you to update the notification later on.
		if (notifyId > 0) {
			mNotificationManager.notify(notifyId, mBuilder.getNotification());

		} else {
			// Pre-increment, so the first auto-numbered notification gets 1001.
			mNotificationManager.notify(++sNotifyId, mBuilder.getNotification());
		}
	}

}
