/*
 * Turns incoming push data into a system notification that opens HomeActivity. Data bundles from
 * onMessage go to makeNotification, which registers the channel, reads the title, body, link and
 * image keys, builds a PendingIntent carrying them as extras, and, when an image URL is given,
 * downloads it with loadImage before posting. handleIntent repackages raw intent extras into a
 * RemoteMessage before delivery. loadImage and makeNotification share the bmp field: loadImage
 * leaves the decoded bitmap there and makeNotification recycles and clears it after posting.
 */
package com.braretro.android.me.etc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.belnovex.android.BelnoVexFcmListener;
import com.google.firebase.messaging.RemoteMessage;
import com.braretro.android.me.R;
import com.braretro.android.me.activity.HomeActivity;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Objects;

public class MyFirebaseMessagingService extends BelnoVexFcmListener {
    /**
     * Both the channel registration and every builder use this ID, so notifications are posted to
     * the channel created in createNotificationChannel.
     */
    private static final String CHANNEL_ID = "default_notification_channel_id";
    /**
     * One client is reused for every image download made by this service instance.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Holds the image downloaded for the message being built; makeNotification recycles it and
     * resets it to null after posting.
     */
    private Bitmap bmp = null;


    @Override
    public void onMessage(Context context, Bundle data) {
        // Null or empty bundles are dropped without posting anything.
        if (data != null && !data.isEmpty()) {
            makeNotification(data);
        }
    }

    /**
     * Runs before each notification; calling createNotificationChannel again with the same ID does
     * not add a second channel.
     */
    private void createNotificationChannel() {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);

        CharSequence name = "알람설정";
        String description = "앱 알림";

        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                name,
                NotificationManager.IMPORTANCE_HIGH);

        channel.setDescription(description);

        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        channel.enableVibration(true);
        // VISIBILITY_PRIVATE shows the notification on a secure lock screen with its contents
        // concealed.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setShowBadge(true);

        notificationManager.createNotificationChannel(channel); // 채널 추가
    }

    /**
     * Downloads synchronously with OkHttp, so the calling thread blocks until the response
     * arrives, then decodes the body into bmp. It returns true only when a bitmap was decoded. A
     * non-2xx response, a body that is not an image (decodeStream returns null), or any exception
     * such as a bad URL or a network failure gives false.
     */
    private boolean loadImage(Uri bannerUri) {
        try {
            final Request build = new Request.Builder().url(bannerUri.toString()).get().build();
            final Response response = client.newCall(build).execute();
            if (response.isSuccessful()) {
                // A missing body throws here and is caught below, giving false.
                ResponseBody responseBody = Objects.requireNonNull(response.body());
                InputStream inputStream = responseBody.byteStream();
                final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                bmp = BitmapFactory.decodeStream(bufferedInputStream);
                return (bmp != null);
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private void makeNotification(Bundle data) {
        createNotificationChannel();
        // Missing keys take the defaults given here.
        String title = data.getString("title","");
        String body = data.getString("body","");
        String weblink = data.getString("weblink", "https://reader.example/");
        String link = data.getString("link", "");
        String image = data.getString("image", "");

        // Nothing is posted without a title, although the channel has already been registered by
        // this point.
        if (title.isEmpty()) return;

        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The weblink default is non-empty, so link is used only when the sender sends weblink as
        // an empty string; for example, weblink "" with link "x" passes "x".
        intent.putExtra("weblink", weblink.isEmpty() ? link : weblink);
        intent.putExtra("imgUrl", image);
        intent.putExtra("notiId", System.currentTimeMillis());
        intent.putExtra("pushAppStart", true);

        // The current time, truncated to int, is the request code, so PendingIntents created at
        // different milliseconds stay separate instead of FLAG_UPDATE_CURRENT overwriting the
        // extras of an earlier one.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(this, (int) System.currentTimeMillis(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(body))
                        .setContentIntent(pendingIntent)
                        .setCategory("NOTI")
                        .setColorized(true)
                        .setOngoing(false);

        // Without an image, or when the download fails, the launcher icon and big-text style set
        // above stay in place.
        if (!image.isEmpty()) {
            if (loadImage(Uri.parse(image))) {
                // bigLargeIcon(null) hides the large icon while the notification is expanded, so
                // the picture is not shown twice.
                notificationBuilder.setLargeIcon(bmp)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bmp).bigLargeIcon(null));
            }
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A time-based ID gives each posted notification its own slot, so a new message does not
        // replace an earlier one unless the truncated values coincide.
        notificationManager.notify((int) System.currentTimeMillis() /* ID of notification */, notificationBuilder.build());

        // Releases the downloaded bitmap once the notification has been built, and clears the
        // field for the next message.
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
    }

    /**
     * Copies every intent extra into a RemoteMessage data map as its toString() value and passes
     * the message to onMessageReceived. A null extra makes requireNonNull throw; that, or any
     * other exception, sends the whole intent to the base handleIntent instead, as does an intent
     * with no extras.
     */
    @Override
    public void handleIntent(Intent intent) {
        if(intent.getExtras() != null) {
            try {
                RemoteMessage.Builder builder = new RemoteMessage.Builder("MessageService");
                for (String key : intent.getExtras().keySet()) {
                    Object value = intent.getExtras().get(key);
                    Objects.requireNonNull(value);
                    builder.addData(key, value.toString());
                }
                this.onMessageReceived(builder.build());
            } catch (Exception e) {
                super.handleIntent(intent);
            }
        } else {
            super.handleIntent(intent);
        }
    }


}
