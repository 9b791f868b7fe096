/*
 * Feeds push data messages to the messaging service and checks what each notificationType leads
 * to. Types 0, 2 and 3 post one notification whose tap opens a course, the messages list or the
 * timetable; types 1 and 4 post none and show their dialogs on the next Home start. receive()
 * wraps the JSON text under the message key the way a push delivers it, and opened() reads the
 * target screen back from the posted notification's pending intent. Each test logs in first.
 */
package com.melvoto.mobbi;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.melvoto.mobbi.activities.CourseInfoActivity;
import com.melvoto.mobbi.activities.FcmMessagesActivity;
import com.melvoto.mobbi.activities.TimeTableActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FCMMessageServiceTest extends AppTest {

    /** Hands a data message to the service the way the push service does. */
    public static void receive(String message) {
        // A new service instance is created for every message, as the system would before
        // delivering it.
        Robolectric.buildService(FCMMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", message), null, null));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The screen the shown notification opens. */
    private Intent opened() {
        // Exactly one notification must be posted, so a test reads it after a single notifying
        // message.
        assertEquals(1, notifications().size());
        // The content intent is a PendingIntent; its saved intent is what tapping the notification
        // would start.
        return shadowOf(notifications().get(0).contentIntent).getSavedIntent();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void typeTwoPostsANotificationThatOpensTheMessagesScreenShowingIt() {
        logIn();
        receive("{&quot;headLine&quot;:&quot;שעות הספרייה&quot;,&quot;content&quot;:&quot;פתוח עד 22&quot;,"
                + "&quot;notificationType&quot;:2,&quot;receivedDate&quot;:&quot;01/03/2027&quot;}");

        assertEquals("שעות הספרייה", shadowOf(notifications().get(0)).getContentTitle());
        Intent open = opened();
        assertEquals(FcmMessagesActivity.class.getName(), open.getComponent().getClassName());
        // Built from that intent, so the screen gets the same intent a tap would deliver.
        FcmMessagesActivity screen = Robolectric.buildActivity(FcmMessagesActivity.class, open).setup().get();
        View row = ((RecyclerView) screen.findViewById(R.id.messages_list_rv)).getChildAt(0);
        assertEquals("שעות הספרייה", text(row, R.id.messageTitleTextView));
        assertEquals("פתוח עד 22", text(row, R.id.messageMsgTextView));
        assertEquals("01/03/2027", text(row, R.id.messageDateTextView));
    }

    @Test
    public void typeZeroReplacesTheCoursesGradesAndOpensThatCourse() {
        logIn();
        startHome(); // stores the grades sheet: this course has 91
        // The message's course carries a final grade of 97 in moed ב, so the course screen opened
        // below must show 97, not the stored 91.
        receive("{\"headLine\":\"ציון חדש\",\"content\":\"מבוא למדעי המחשב\",\"notificationType\":0,\"obj\":"
                + "{\"group1\":\"88\",\"group2\":\"101\",\"group3\":\"01\",\"name\":\"מבוא למדעי המחשב\",\"teacher\":\"ד״ר לוי\","
                + "\"points\":\"4\",\"semester\":\"א\",\"year\":\"תשפ״ז\",\"midGrades\":[],"
                + "\"finalGrades\":[{\"grade\":\"97\",\"moed\":\"ב\",\"date\":\"20/02/2027\"}]}}");

        CourseInfoActivity course = Robolectric.buildActivity(CourseInfoActivity.class, opened()).setup().get();
        View screen = course.findViewById(android.R.id.content);
        assertEquals("מבוא למדעי המחשב", text(screen, R.id.course_name_text_view));
        // Compared with the formatted string resource, so the check follows the resource's
        // wording.
        assertEquals(app.getString(R.string.final_grade_text, "97", "ב", "20/02/2027"), text(screen, R.id.course_final_grades_text_view));
    }

    @Test
    public void typeThreeOpensTheTimeTableWithTheCourseChangedDialog() {
        logIn();
        receive("{\"headLine\":\"שינוי בקורס\",\"content\":\"אלגברה עברה לחדר 202\",\"notificationType\":3,\"obj\":[]}");

        Intent open = opened();
        assertEquals(TimeTableActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(TimeTableActivity.class, open).setup();
        // Runs the main-looper work the screen queued while starting, before the latest dialog is
        // read.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's body is the message content.
        assertEquals("אלגברה עברה לחדר 202", text(dialog.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void typeOneBlocksThisVersionAndTypeFourAsksForPrivacyAgainWithoutNotifying() {
        logIn();
        startHome();
        // With no message yet Home shows no dialog, so the two seen later come from the messages.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        receive("{\"headLine\":\"גרסה\",\"content\":\"יש לעדכן את האפליקציה\",\"notificationType\":1,\"obj\":{\"version\":17}}");
        receive("{\"headLine\":\"פרטיות\",\"content\":\"מדיניות חדשה\",\"notificationType\":4}");

        // Neither message type posts a notification.
        assertTrue(notifications().isEmpty());
        startHome();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The block-version dialog is shown before the privacy one, and its text is the version
        // message's content.
        assertEquals(2, shown.size());
        assertTrue(shown.get(0) instanceof BlockVersionDialog);
        assertEquals("יש לעדכן את האפליקציה", text(shown.get(0).getWindow().getDecorView(), R.id.block_version_message));
        assertTrue(shown.get(1) instanceof PrivacyDialog);
    }
}
