/*
 * Receives push messages and turns each one into a local effect. A data payload with a "message"
 * JSON string is parsed and dispatched by its notificationType: it can store a course, save a
 * version value, mark the privacy statement, or show a notification that opens a chosen activity.
 * A notification payload is shown whenever present and opens FcmMessagesActivity.
 * createNotification both posts the system notification and records it through DBManager, so only
 * the cases that notify leave a stored message.
 */
package com.melvoto.mobbi;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melvoto.mobbi.activities.CourseInfoActivity;
import com.melvoto.mobbi.activities.FcmMessagesActivity;
import com.melvoto.mobbi.activities.TimeTableActivity;
import com.melvoto.mobbi.containers.Course;
import com.melvoto.mobbi.containers.FcmMessage;
import com.melvoto.mobbi.db.DBConsts;
import com.melvoto.mobbi.db.DBManager;

import java.util.Map;

import org.json.JSONObject;

public class FCMMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A message can carry both a data and a notification payload, and then both blocks run.
        // That can post two notifications, and the second replaces the first because both use id
        // 0.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> elements = remoteMessage.getData();

            if (!elements.containsKey("message"))
                return;

            String jsonMsg = elements.get("message");
            // The JSON arrives with quotes escaped as &quot;. Only that entity is unescaped.
            jsonMsg = jsonMsg.replace("&quot;", "\"");

            try {
                JSONObject root = new JSONObject(jsonMsg);
                // headLine and content are required, because getString throws when either is
                // missing. The empty catch at the end then drops the whole data payload, while the
                // notification block below still runs.
                String headLine = root.getString("headLine");
                String content = root.getString("content");
                String date = "";

                // isNull is true for a missing key as well as for an explicit JSON null, so date
                // stays "" in both cases.
                if (!root.isNull("receivedDate")) {
                    date = root.getString("receivedDate");
                }

                // Without notificationType the data payload has no effect at all, and unknown type
                // values fall through the switch silently.
                if (!root.isNull("notificationType")) {
                    switch (root.getInt("notificationType")) {
                        case 0:
                            Course c = new Course(root.getJSONObject("obj"));
                            DBManager dbm = new DBManager(this);
                            // The course parsed from "obj" is written through updateCourse. A
                            // result of -1 sends the tap to the message list instead of the course
                            // page, though courseID is still attached as an extra.
                            long courseID = dbm.updateCourse(c);
                            Intent intent;

                            if (courseID == -1)
                                intent = new Intent(this, FcmMessagesActivity.class);
                            else
                                intent = new Intent(this, CourseInfoActivity.class);
                            intent.putExtra("courseID", courseID);
                            createNotification(headLine, content, intent, date);
                            break;
                        case 1:
                            JSONObject block = root.getJSONObject("obj");
                            // Case 1 stores the block's version together with content as global
                            // value 0. It shows no notification, so nothing is added to the stored
                            // messages.
                            int version = block.getInt("version");
                            DBManager dbmUpdate = new DBManager(this);
                            dbmUpdate.insertGlobalValue(0, version, content);
                            break;
                        case 2:
                            createNotification(headLine, content, new Intent(this, FcmMessagesActivity.class), date);
                            break;
                        case 3:
                            Intent ttIntent = new Intent(this, TimeTableActivity.class);
                            // Passes the whole unescaped JSON text, not just the "obj" block, on
                            // to TimeTableActivity.
                            ttIntent.putExtra("modifyCourseIntent", jsonMsg);
                            createNotification(headLine, content, ttIntent, date);
                            break;
                        case 4:
                            DBManager dbmPrivacy = new DBManager(this);
                            // Marks the privacy statement as not approved. No notification is shown.
                            dbmPrivacy.insertGlobalValue(DBConsts.GLOBAL_ID_PRIVACY_STATEMENT, 0, null);
                            break;
                    }
                }
            } catch (Exception err) {}
        }

        if (remoteMessage.getNotification() != null) {
            String notificationBody = remoteMessage.getNotification().getBody();
            String notificationTitle = remoteMessage.getNotification().getTitle();
            createNotification(notificationTitle, notificationBody, new Intent(this, FcmMessagesActivity.class), "");
        }
    }

    /**
     * Posts a notification that starts intent when tapped, then records title, message and date as
     * an FcmMessage. date is "" when the source had none.
     */
    private void createNotification(String title, String message, Intent intent, String date) {

        // With request code 0 and FLAG_UPDATE_CURRENT, intents that differ only in their extras
        // resolve to the same PendingIntent. Its extras are replaced by this call's, for example
        // the latest courseID.
        PendingIntent piAct = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // setAutoCancel removes the notification on tap. DEFAULT_ALL turns on the default sound,
        // vibration and lights, and the notification ringtone is also set explicitly.
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.main_logo)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(piAct)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setShowWhen(true)
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // The fixed id 0 makes each new notification replace the one still shown; earlier ones
        // survive only in the database record written next.
        notificationManager.notify(0, notification);

        DBManager dbm = new DBManager(this);
        dbm.insertFcmMessage(new FcmMessage(title, message, date));
    }
}
