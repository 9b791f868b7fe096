/*
 * Robolectric tests of Home, run after logIn() against the test server, whose student data each
 * test edits under the server's lock. They check the greeting and next-class card, the vacation
 * card that shows the next exam, and the password prompt when the stored password stops working.
 * They also check the privacy and blocking dialogs that can finish the screen, and the screen each
 * button starts. Buttons are reached by clicking an icon's parent, and started screens are read
 * from the shadow's next started intent.
 */
package com.melvoto.mobbi.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvoto.mobbi.AppTest;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.db.DBManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTest {

    /**
     * The first student in the server's data; callers that change it hold the server lock.
     */
    private JSONObject student() throws Exception {
        return server.getData().getJSONArray("students").getJSONObject(0);
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Tapping one of Home's buttons, which are wired to its on...Click handlers by an icon's parent. */
    private static Intent tap(HomeActivity home, int iconId) {
        ((View) home.findViewById(iconId).getParent()).performClick();
        // Returns the intent that click started, or null if it started none.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeGreetsTheStudentAndShowsTheNextClass() throws Exception {
        // DAY_OF_WEEK counts Sunday as 1, so day counts Sunday as 0 and Saturday as 6.
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_WEEK) - 1;
        // Later today; on Saturday, which has no classes, the week's first class.
        int start = day == 6 ? 10 : now.get(Calendar.HOUR_OF_DAY) + 1;
        // The timetable is replaced by one class. On a Tuesday at 14:20, day is 2 and start is 15,
        // so the card must read 15 - 16 with today's label. On Saturday the class goes on day 0 at
        // 10, and the card shows the first day's label.
        synchronized (server) {
            student().put("timeTable", new JSONArray().put(new JSONObject()
                    .put("number", "88-505-01").put("name", "שיעור הבא").put("teacher", "ד״ר כהן").put("type", "הרצאה")
                    .put("startHour", String.valueOf(start)).put("endHour", String.valueOf(start + 1))
                    .put("classNum", "101").put("building", "28").put("year", "תשפ״ז").put("semester", "א").put("day", day == 6 ? 0 : day)));
        }
        logIn();
        HomeActivity home = startHome();

        // The greeting is the placeholder string filled with the logged-in student's name.
        assertEquals(home.getString(R.string.student_name_placeholder, "נועה כהן"), text(home, R.id.nameAndGreeting));
        assertEquals("שיעור הבא", text(home, R.id.nextClassNameText));
        assertEquals(start + " - " + (start + 1), text(home, R.id.nextClassTimeText));
        assertEquals(day == 6 ? home.getString(R.string.day_1_str) : home.getString(R.string.today_str), text(home, R.id.nextClassDayText));
        // The first run on a fresh install ran the upgrade steps and stored this version.
        assertEquals(16, new DBManager(app).getIntGlobalValue(2));

        // Navigation opens UniInfoActivity with the class's building.
        home.findViewById(R.id.nextClassNavigateBtn).performClick();
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(UniInfoActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("28", map.getStringExtra("buildingNumber"));
    }

    @Test
    public void aClassInAnUnknownBuildingCannotBeNavigatedTo() throws Exception {
        // Both timetable classes are moved to building 99, and the navigate button answers with
        // the no-such-building toast.
        synchronized (server) {
            student().getJSONArray("timeTable").getJSONObject(0).put("building", "99");
            student().getJSONArray("timeTable").getJSONObject(1).put("building", "99");
        }
        logIn();
        HomeActivity home = startHome();

        home.findViewById(R.id.nextClassNavigateBtn).performClick();
        assertEquals(home.getString(R.string.no_such_building), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inAVacationTheCardShowsTheNextExam() throws Exception {
        // Tomorrow as day/month/year: 24*3600 fits in an int, and the final 1000L makes the
        // millisecond product a long.
        String tomorrow = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(System.currentTimeMillis() + 24 * 3600 * 1000L);
        synchronized (server) {
            // Vacation mode turns the card into a next-exam card; moving the first exam's first
            // date to tomorrow makes it the next one.
            server.getData().put("isVacation", true);
            student().getJSONArray("exams").getJSONObject(0).getJSONArray("examDetails").getJSONObject(0).put("date", tomorrow);
        }
        logIn();
        HomeActivity home = startHome();

        assertEquals(home.getString(R.string.next_exam_text), text(home, R.id.nextClassLabel));
        assertEquals("מבוא למדעי המחשב", text(home, R.id.nextClassNameText));
        assertEquals(home.getString(R.string.next_exam_moed_text, "א"), text(home, R.id.nextClassTypeText));
        // The time shown is the exam's stored hour, left unchanged.
        assertEquals("09:00", text(home, R.id.nextClassTimeText));
    }

    @Test
    public void aChangedPasswordIsAskedForAndTheRequestResent() throws Exception {
        logIn();
        HomeActivity home = startHome();
        // The server's password changes after the login was stored, so the next request's login
        // fails.
        server.setPassword("123456789", "newpass1");

        home.findViewById(R.id.refreshTimeTableBtnLayout).performClick();
        idle();
        // The guid is gone and the retry's login fails: the dialog asks for the password.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.password_popup_title_normal), ((TextView) dialog.findViewById(R.id.password_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.password)).setText("newpass1");
        // Confirms the new password in the dialog.
        dialog.findViewById(R.id.password_ok_btn).performClick();
        idle();

        // The dialog closes and the new password replaces the stored one. The last checkLogin2
        // call sent it, and the timetable progress is hidden after the retried request.
        assertFalse(dialog.isShowing());
        assertEquals("newpass1", new DBManager(app).getLoginInfo().passwd);
        assertEquals("newpass1", server.calls("checkLogin2").get(server.calls("checkLogin2").size() - 1)
                .getJSONObject("uLogin").getString("password"));
        assertEquals(View.GONE, home.findViewById(R.id.time_table_progress).getVisibility());
    }

    @Test
    public void aPromptDroppedForAClosingScreenDoesNotHoldBackTheNextOne() {
        logIn();
        HomeActivity closing = startHome();
        server.setPassword("123456789", "newpass1");
        closing.findViewById(R.id.refreshTimeTableBtnLayout).performClick();
        // Finishing before idle() means the failed request's prompt arrives for a closing screen.
        // The next screen's refresh must still get its own dialog, which cancel closes.
        closing.finish();
        idle();

        HomeActivity home = startHome();
        home.findViewById(R.id.refreshTimeTableBtnLayout).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.password_cancel_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void privacyIsApprovedOnlyAfterTheBoxIsTickedAndDenyingClosesTheApp() {
        logIn();
        // Global value 9 set to 0 makes Home show the privacy dialog on start.
        new DBManager(app).insertGlobalValue(9, 0, null);
        HomeActivity home = startHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View approve = dialog.findViewById(R.id.approve_privacy);
        // Approve stays disabled until the box is ticked.
        assertFalse(approve.isEnabled());
        dialog.findViewById(R.id.approve_check_box).performClick();
        assertTrue(approve.isEnabled());
        approve.performClick();
        idle();

        // Approving stores 1 under key 9 and tells the server once, and Home stays open.
        assertEquals(1, new DBManager(app).getIntGlobalValue(9));
        assertEquals(1, server.calls("privacyApproved").size());
        assertFalse(home.isFinishing());

        // Resetting the value shows the dialog again on the next Home; denying finishes it.
        new DBManager(app).insertGlobalValue(9, 0, null);
        home = startHome();
        ShadowDialog.getLatestDialog().findViewById(R.id.denny_privacy).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aBlockedVersionAndABlockingMessageCloseTheApp() throws Exception {
        logIn();
        // Global value 0 gets 17 with a message, and Home then shows a dialog with that message.
        new DBManager(app).insertGlobalValue(0, 17, "יש לעדכן את האפליקציה");
        HomeActivity home = startHome();
        Dialog block = null;
        // Several dialogs can be shown, so the blocking one is found by its message text; the last
        // match is kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.block_version_message) != null && "יש לעדכן את האפליקציה".equals(
                    ((TextView) d.findViewById(R.id.block_version_message)).getText().toString())) {
                block = d;
            }
        }
        // Its deny button finishes Home.
        block.findViewById(R.id.denny_block_version).performClick();
        assertTrue(home.isFinishing());

        // Value 16 with no message is stored instead. The server now sends a message with
        // notificationType 4, shown in the same layout.
        new DBManager(app).insertGlobalValue(0, 16, null);
        synchronized (server) {
            server.getData().put("message", new JSONObject().put("headLine", "הודעה").put("content", "האפליקציה סגורה")
                    .put("abortButtonText", "סגירה").put("confirmButtonText", "אישור").put("notificationType", 4));
        }
        home = startHome();
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("האפליקציה סגורה", ((TextView) message.findViewById(R.id.block_version_message)).getText().toString());
        // Its update button finishes Home too.
        message.findViewById(R.id.block_version_update).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void everyButtonOpensItsScreen() {
        logIn();
        HomeActivity home = startHome();

        assertEquals(CourseListActivity.class.getName(), tap(home, R.id.homeGradesListImg).getComponent().getClassName());
        assertEquals(ExamDatesActivity.class.getName(), tap(home, R.id.homeExamsDatesImg).getComponent().getClassName());
        assertEquals(TimeTableActivity.class.getName(), tap(home, R.id.homeTimeTableImg).getComponent().getClassName());
        assertEquals(FcmMessagesActivity.class.getName(), tap(home, R.id.homeMessagesImg).getComponent().getClassName());
        assertEquals(RestActivity.class.getName(), tap(home, R.id.homeRestaurantImg).getComponent().getClassName());
        Intent info = tap(home, R.id.homeInfoImg);
        // The info screen opens on tab 1, and the shuttle link below opens tab 0.
        assertEquals(1, info.getIntExtra("tabPosition", -1));
        // Tutors and average open the web screen with a URL extra naming their page.
        assertTrue(tap(home, R.id.homeTutorsImg).getStringExtra("webActivityURLExtra").contains("tutors-home.html"));
        assertTrue(tap(home, R.id.homeAvgImg).getStringExtra("webActivityURLExtra").contains("average.html"));
        home.findViewById(R.id.findShuttleLink).performClick();
        assertEquals(0, shadowOf(home).getNextStartedActivity().getIntExtra("tabPosition", -1));
        // Share opens a chooser, mail opens a mailto URI, and the social and design links start an
        // intent with data.
        home.findViewById(R.id.shareLogoBtn).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        home.findViewById(R.id.mailLogoBtn).performClick();
        assertEquals("mailto", shadowOf(home).getNextStartedActivity().getData().getScheme());
        home.findViewById(R.id.facebookLogoBtn).performClick();
        assertNotNull(shadowOf(home).getNextStartedActivity().getData());
        home.findViewById(R.id.design_link).performClick();
        assertNotNull(shadowOf(home).getNextStartedActivity().getData());
        idle();
        // After idle(), the server holds three setRestStatRecord calls.
        assertEquals(2, server.calls("setRestStatRecord").size() - 1);
    }
}
