/*
 * Turns each incoming Firebase Cloud Messaging message into local effects. A notification payload
 * becomes a system notification, and tapping it launches whatever activity answers the payload's
 * click action. A data payload's "getDriver" value is sent as an in-process local broadcast so
 * that a listening screen can react. Both payload kinds can arrive in one message, and each is
 * handled on its own. The private sendNotification builds a second style of notification:
 * depending on the tipe field it reads a JSON body or plain text, and tapping it opens
 * StartScreen.
 */
package id.jalsato.seeapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService{
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Selects how sendNotification reads its body: "json" parses the id, pesan and judul fields,
     * "pesan" uses the body as the message text, and any other value leaves both title and text
     * empty.
     */
    String tipe = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getNotification() != null) {
            // Title, body and click action are read from the notification payload, when there is
            // one. The click action is used as the intent action, so it has to match an activity's
            // intent filter.
            String judul = remoteMessage.getNotification().getTitle();
            String pesan = remoteMessage.getNotification().getBody();
            String click_action = remoteMessage.getNotification().getClickAction();
            Intent intenta = new Intent(click_action);
            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing instance of the
            // target in the task, instead of stacking another copy over them.
            intenta.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets this pending intent be sent only once, so a later tap on the same
            // intent has no effect.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intenta, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder nfb = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(judul)
                    .setContentText(pesan)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is fixed at 0, so each new notification replaces the one already
            // shown rather than adding another.
            notificationManager.notify(0, nfb.build());
        }

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            String getDriver = remoteMessage.getData().get("getDriver");
            // The broadcast stays inside this process, and only a receiver registered for exactly
            // this action string gets it; if the data map has no "getDriver" key, the extra
            // carries null.
            Intent intent = new Intent("id.jalsato.joexpress_FCM-WaitOrder");
            intent.putExtra("getDriver", getDriver);
            LocalBroadcastManager localBroadcastManager =
                    LocalBroadcastManager.getInstance(this);
            localBroadcastManager.sendBroadcast(intent);
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        String pesan="";
        String judul="";

        if(tipe.equals("json")){
            try{
                // Fields are read in the order id, pesan, judul, and a JSONException keeps
                // whatever was assigned before it: if only "judul" is missing, the notification
                // shows the message text with an empty title.
                JSONObject jsonObject = new JSONObject(messageBody);
                String ids = jsonObject.getString("id");
                pesan = jsonObject.getString("pesan");
                judul = jsonObject.getString("judul");
            }catch(JSONException e){}
        }else if(tipe.equals("pesan")){
            pesan = messageBody;
        }

        Intent intent = new Intent(this, StartScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(judul)
                .setContentText(pesan)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id 0 is the same one used in onMessageReceived, so notifications from the two paths
        // replace each other.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
