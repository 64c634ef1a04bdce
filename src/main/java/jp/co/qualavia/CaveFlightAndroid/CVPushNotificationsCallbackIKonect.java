/*
 * Receives Konect SDK push and message events through IKonectNotificationsCallback; each handler
 * has an empty body, so readiness, notifications, message updates and launches trigger nothing
 * here.
 */
package jp.co.qualavia.CaveFlightAndroid;

import com.unicon_ltd.konect.sdk.IKonectNotificationsCallback;

import org.json.JSONObject;

/**
 * Package-private, so only classes in this package can reference it.
 */
class CVPushNotificationsCallbackIKonect implements IKonectNotificationsCallback {

	@Override
	public void onReady() {
	}

	@Override
	public void onNotification(String notificationId, String text,
			JSONObject customData, boolean isRemoteNotification, boolean isBackground) {
	}

	@Override
	public void onUpdateMessages() {
	}

	@Override
	public void onLaunchFromNotification(String notificationId, String text,
			JSONObject customData) {
	}

	@Override
	public void onLaunchFromMessage(String messageId, String text,
			JSONObject customData) {
	}
}
