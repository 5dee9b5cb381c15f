/*
 * Copies each incoming push message's data map into a Bundle and passes it to the subclass's
 * onMessage, with the service itself as the Context. Other message fields, such as a notification
 * payload, are not passed on.
 */
package com.belnovex.android;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/** FCM service base: hands each message's data to onMessage as a Bundle. */
public abstract class BelnoVexFcmListener extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Bundle data = new Bundle();
        // Every value is put as a String; an empty data map yields an empty Bundle.
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        onMessage(this, data);
    }

    public abstract void onMessage(Context context, Bundle data);
}
