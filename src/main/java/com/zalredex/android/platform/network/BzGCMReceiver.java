/*
 * Handles push callbacks for one service that a subclass names, supplying its sender id, base URL
 * and splash screen. Registration and unregistration ids are posted as a form to that base URL.
 * Each message becomes a notification that opens the splash screen with the message's next_url.
 * The service name serves as channel id, channel name and notification tag. Failures are only
 * logged.
 */
package com.zalredex.android.platform.network;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.zalredex.android.platform.R;
import com.zalredex.android.platform.activity.BzSplashActivity;
import com.zalredex.android.platform.util.BzPhoneInfoInvestigator;

import java.net.URLEncoder;

/**
 * 푸쉬 수신. 등록 id 를 서비스에 알리고, 메시지는 알림으로 보여준다.
 * 알림은 서비스 이름을 태그로, id 0 으로 올린다 (첫 화면이 같은 태그와 id 로 지운다).
 */
public abstract class BzGCMReceiver extends GCMBaseIntentService {

	public BzGCMReceiver(String senderId) {
		super(senderId);
	}

	protected abstract String getServiceName();

	protected abstract String getServiceBaseUrl();

	protected abstract Class<? extends BzSplashActivity> getPushServiceActivity();

	@Override
	protected void onRegistered(Context context, String registrationId) {
		report(context, "/push/register", registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		report(context, "/push/unregister", registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");

		// Starting from a service context needs NEW_TASK; CLEAR_TOP closes screens above an
		// existing instance of the splash screen.
		Intent open = new Intent(context, getPushServiceActivity());
		open.putExtra("next_url", intent.getStringExtra("next_url"));
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse one PendingIntent and
		// replace its extras, so an older notification still showing would open the newest
		// next_url.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs on every message; creating a channel whose id already exists does not change that
		// channel's importance.
		nm.createNotificationChannel(new NotificationChannel(getServiceName(), getServiceName(),
				NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, getServiceName())
				.setSmallIcon(R.drawable.noti_zalredex)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		// Same tag and id 0 every time, so a new message replaces the previous notification
		// instead of adding another.
		nm.notify(getServiceName(), 0, notification);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e("GCM", "error: " + errorId);
	}

	/**
	 * 등록 id 를 단말 코드와 함께 서비스에 보낸다.
	 */
	protected void report(Context context, String path, String registrationId) {
		// Any failure, whether in encoding or on the network, is logged and dropped; nothing here
		// retries the report.
		try {
			// Body such as service=…&device_code=…&reg_id=…; each value is URL-encoded so an & or
			// = inside a value cannot split a field.
			String body = "service=" + URLEncoder.encode(getServiceName(), "UTF-8")
					+ "&device_code=" + URLEncoder.encode(BzPhoneInfoInvestigator.getInstance(context).getDeviceCode(), "UTF-8")
					+ "&reg_id=" + URLEncoder.encode(registrationId, "UTF-8");
			// post throws on any status other than 200, which lands in the catch below.
			BzThreadXmlRPCImage.post(getServiceBaseUrl() + path, "application/x-www-form-urlencoded", body);
		} catch (Exception e) {
			Log.e("GCM", path + " failed", e);
		}
	}
}
