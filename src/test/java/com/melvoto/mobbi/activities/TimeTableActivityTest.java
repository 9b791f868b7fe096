/*
 * Robolectric tests of the time-table screen, which they always open from Home after logging in,
 * so the screen starts from the intent Home fired. Each test acts through menu items, day tabs,
 * list rows and the latest dialog, calling idle() after each action so posted work runs before the
 * checks. Results are read from the screen and from the JSON bodies the shared server object lists
 * per call name ("getTimeTable", "modifyCourse"). Catalogue or year changes are written into the
 * server's data under its lock before the screen opens, so the first load already sees them.
 */
package com.melvoto.mobbi.activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.melvoto.mobbi.AppTest;
import com.melvoto.mobbi.FCMMessageService;
import com.melvoto.mobbi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimeTableActivityTest extends AppTest {

    /**
     * Opens the screen the way a user does and returns the controller, not the activity, so a test
     * can also recreate it. The click goes to the image's parent because that container, not the
     * image, takes the click; setup() runs the activity up to resumed, and idle() lets its loading
     * finish.
     */
    private ActivityController<TimeTableActivity> timeTable() {
        logIn();
        HomeActivity home = startHome();
        ((View) home.findViewById(R.id.homeTimeTableImg).getParent()).performClick();
        ActivityController<TimeTableActivity> tt = Robolectric.buildActivity(TimeTableActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        idle();
        return tt;
    }

    /**
     * Same path as timeTable() for tests that only need the activity.
     */
    private TimeTableActivity openTimeTable() {
        return timeTable().get();
    }

    /** The page of a day (0 = Sunday), reached through its tab. */
    private static View day(TimeTableActivity tt, int day) {
        ((TabLayout) tt.findViewById(R.id.tab_layout)).getTabAt(5 - day).select();
        // Tabs run right to left: day d sits at position 5 - d, so Sunday (0) is tab 5 and Friday
        // (5) is tab 0; idle() lets the pager attach the chosen page.
        idle();
        // The pager holds several day pages at once, so the one whose mDay matches is picked; each
        // fragment is cast to TimeTableDayFragment, so a fragment of any other class would fail
        // the test here.
        for (Fragment f : tt.getSupportFragmentManager().getFragments()) {
            if (((TimeTableDayFragment) f).mDay == day) {
                // The list is laid out first so findViewByPosition can return its rows.
                laidOut((RecyclerView) f.getView().findViewById(R.id.grades_list_rv));
                return f.getView();
            }
        }
        // No attached page for the day fails the test instead of returning null.
        throw new AssertionError("no page for day " + day);
    }

    private static RecyclerView classes(View day) {
        return (RecyclerView) day.findViewById(R.id.grades_list_rv);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Position 0 shows the first semester and position 1 shows "ב", as the first test asserts;
     * idle() lets the day pages reload.
     */
    private static void chooseSemester(TimeTableActivity tt, int position) {
        ((Spinner) tt.findViewById(R.id.tt_semester_spinner)).setSelection(position);
        idle();
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * The newest modifyCourse body, so earlier calls from the same test are ignored.
     */
    private static JSONObject lastModify(List<JSONObject> calls) {
        return calls.get(calls.size() - 1);
    }

    @Test
    public void eachClassShowsUnderItsDayTabAndTodayIsSelected() {
        TimeTableActivity tt = openTimeTable();
        // Opening the screen makes two time-table requests.
        assertEquals(2, server.calls("getTimeTable").size());
        // One refresh at a time: a second one does nothing while the first runs.
        shadowOf(tt).clickMenuItem(R.id.refresh_time_table_menu_btn);
        shadowOf(tt).clickMenuItem(R.id.refresh_time_table_menu_btn);
        idle();
        // Two quick clicks added only one request: 2 + 1 = 3.
        assertEquals(3, server.calls("getTimeTable").size());

        TabLayout tabs = (TabLayout) tt.findViewById(R.id.tab_layout);
        // Six tabs, Sunday to Friday; Saturday has none.
        assertEquals(6, tabs.getTabCount());
        // Sunday's tab is the rightmost, position 5.
        assertEquals("א׳", text(tabs.getTabAt(5).getCustomView(), R.id.custom_text));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this gives 0 to 6. Saturday (6) has
        // no tab and is expected to select Sunday's: Tuesday gives 2, so tab 3, while Saturday
        // gives 0, so tab 5.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(5 - (today == 6 ? 0 : today), tabs.getSelectedTabPosition());

        View sunday = classes(day(tt, 0)).getLayoutManager().findViewByPosition(0);
        assertEquals("מבוא למדעי המחשב", text(sunday, R.id.courseNameTextView));
        assertEquals("10 - 12", text(sunday, R.id.courseHourTextView));
        assertEquals("אלגברה", text(classes(day(tt, 3)).getLayoutManager().findViewByPosition(0), R.id.courseNameTextView));
        // Monday has no class, so its page shows the no-course web view, loaded over https.
        assertEquals(View.VISIBLE, day(tt, 1).findViewById(R.id.noCourseTodayWebView).getVisibility());
        assertTrue(shadowOf((WebView) day(tt, 1).findViewById(R.id.noCourseTodayWebView)).getLastLoadedUrl().startsWith("https://"));

        // The row's navigate button starts the info screen with the class's building number as an
        // extra.
        classes(day(tt, 0)).getLayoutManager().findViewByPosition(0).findViewById(R.id.courseNavigateBtn).performClick();
        Intent map = shadowOf(tt).getNextStartedActivity();
        assertEquals(UniInfoActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("28", map.getStringExtra("buildingNumber"));

        // Switching to the second semester reloads the pages with that semester's classes.
        chooseSemester(tt, 1);
        assertEquals("הסתברות", text(classes(day(tt, 1)).getLayoutManager().findViewByPosition(0), R.id.courseNameTextView));
        // A fresh screen built with no intent still shows semester "ב", so the choice outlives the
        // activity.
        TimeTableActivity again = Robolectric.buildActivity(TimeTableActivity.class).setup().get();
        idle();
        assertEquals("ב", ((Spinner) again.findViewById(R.id.tt_semester_spinner)).getSelectedItem());
    }

    @Test
    public void withAStoredYearNotAmongTheYearsTheLastYearIsAskedForAndShown() throws Exception {
        // The stored year is one the year list lacks, so the screen has to fall back to another
        // year.
        synchronized (server) {
            server.getData().put("year", "תשפ״ח");
        }
        TimeTableActivity tt = openTimeTable();
        // The second time-table request already asks for the fallback year, and the spinner shows
        // the same one.
        assertEquals("תשפ״ו", server.calls("getTimeTable").get(1).optString("year"));
        assertEquals("תשפ״ו", ((Spinner) tt.findViewById(R.id.tt_year_spinner)).getSelectedItem());
    }

    @Test
    public void aRecreatedScreenKeepsTheClassesOfEachDay() {
        // The screen is rebuilt through its controller; Sunday's class must still be listed
        // afterwards.
        TimeTableActivity tt = recreate(timeTable());
        assertEquals("מבוא למדעי המחשב", text(classes(day(tt, 0)).getLayoutManager().findViewByPosition(0), R.id.courseNameTextView));
    }

    @Test
    public void aWholeYearCourseFoundBySearchIsStoredUnderBothSemestersAndSent() throws Exception {
        // A year-long ("שנתי") course is added to the catalogue on Thursday (day 4) so the search
        // can find it.
        synchronized (server) {
            server.getData().getJSONArray("courseCatalogue").put(new JSONObject().put("number", "88-500-01")
                    .put("teacher", "ד״ר כץ").put("name", "סמינר").put("startHour", "16").put("endHour", "18")
                    .put("classNum", "7").put("building", "3").put("year", "תשפ״ז").put("semester", "שנתי")
                    .put("type", "סמינר").put("day", 4));
        }
        TimeTableActivity tt = openTimeTable();
        shadowOf(tt).clickMenuItem(R.id.add_new_course_btn);
        Dialog search = ShadowDialog.getLatestDialog();
        // A number prefix is enough for the search to match "88-500-01".
        type(search, R.id.search_course_edit_text, "88-500");
        search.findViewById(R.id.search_course_btn).performClick();
        idle();
        assertEquals("סמינר", text(search.getWindow().getDecorView(), R.id.course_name_label));
        RecyclerView found = (RecyclerView) search.findViewById(R.id.other_courses_list_rv);
        // Choosing the found row, then OK, moves on to the hours dialog, prefilled from the
        // catalogue (start 16).
        found.getChildAt(0).findViewById(R.id.radioButton).performClick();
        search.findViewById(R.id.ok_btn).performClick();
        idle();
        Dialog times = ShadowDialog.getLatestDialog();
        assertEquals("16", ((EditText) times.findViewById(R.id.start_hour_edit_text)).getText().toString());
        times.findViewById(R.id.ok_btn).performClick();
        idle();

        assertFalse(times.isShowing());
        // A course added to the table is sent as oldCourse, with an empty newCourse object.
        JSONObject sent = lastModify(server.calls("modifyCourse"));
        assertEquals("88-500-01", sent.getJSONObject("oldCourse").getString("number"));
        assertEquals("שנתי", sent.getJSONObject("oldCourse").getString("semester"));
        assertEquals(0, sent.getJSONObject("newCourse").length());
        assertEquals("סמינר", text(classes(day(tt, 4)).getLayoutManager().findViewByPosition(0), R.id.courseNameTextView));
        // Being year-long, the course also shows under the second semester.
        chooseSemester(tt, 1);
        assertEquals("סמינר", text(classes(day(tt, 4)).getLayoutManager().findViewByPosition(0), R.id.courseNameTextView));
    }

    @Test
    public void aSearchThatFindsNothingDropsTheCourseChosenFromTheSearchBefore() {
        TimeTableActivity tt = openTimeTable();
        shadowOf(tt).clickMenuItem(R.id.add_new_course_btn);
        Dialog search = ShadowDialog.getLatestDialog();
        // The first search finds a row, which gets chosen.
        type(search, R.id.search_course_edit_text, "88-101");
        search.findViewById(R.id.search_course_btn).performClick();
        idle();
        laidOut((RecyclerView) search.findViewById(R.id.other_courses_list_rv)).getChildAt(0).findViewById(R.id.radioButton).performClick();
        // The second search finds nothing; OK must then act on the typed number, not on the row
        // chosen before.
        type(search, R.id.search_course_edit_text, "1234567");
        search.findViewById(R.id.search_course_btn).performClick();
        idle();
        search.findViewById(R.id.ok_btn).performClick();
        idle();
        Dialog times = ShadowDialog.getLatestDialog();
        // The hours dialog's title carries the typed seven digits grouped as 12-345-67, so the
        // earlier pick was dropped.
        assertEquals(tt.getString(R.string.add_course_popup_title, "12-345-67"), text(times.getWindow().getDecorView(), R.id.course_num_label));
    }

    @Test
    public void aPrivateCourseIsRefusedUntilItEndsAfterItStarts() throws Exception {
        TimeTableActivity tt = openTimeTable();
        shadowOf(tt).clickMenuItem(R.id.add_new_course_btn);
        Dialog search = ShadowDialog.getLatestDialog();
        type(search, R.id.search_course_edit_text, "1234567");
        // A number with no catalogue match goes straight to the hours dialog for a private course.
        search.findViewById(R.id.ok_btn).performClick();
        idle();
        Dialog times = ShadowDialog.getLatestDialog();
        assertEquals(tt.getString(R.string.add_course_popup_title, "12-345-67"), text(times.getWindow().getDecorView(), R.id.course_num_label));
        type(times, R.id.course_name_edit_text, "חוג שחייה");
        ((Spinner) times.findViewById(R.id.day_spinner)).setSelection(1);
        // Day spinner position 1 is Monday, where the class appears later. With no hours filled
        // in, OK must be refused.
        times.findViewById(R.id.ok_btn).performClick();
        idle();

        // Refusal shows the hours error, keeps the dialog open and sends nothing.
        assertEquals(tt.getString(R.string.course_hours_error), ShadowToast.getTextOfLatestToast());
        assertTrue(times.isShowing());
        assertTrue(server.calls("modifyCourse").isEmpty());

        // Start 9 before end 11 is accepted.
        type(times, R.id.start_hour_edit_text, "9");
        type(times, R.id.end_hour_edit_text, "11");
        times.findViewById(R.id.ok_btn).performClick();
        idle();
        assertEquals("12-345-67", lastModify(server.calls("modifyCourse")).getJSONObject("oldCourse").getString("number"));
        View monday = classes(day(tt, 1)).getLayoutManager().findViewByPosition(0);
        assertEquals("חוג שחייה", text(monday, R.id.courseNameTextView));
        // A course typed in by hand is shown with the type "פרטי".
        assertEquals("פרטי", text(monday, R.id.courseTypeTextView));
        assertEquals("9 - 11", text(monday, R.id.courseHourTextView));
    }

    @Test
    public void editingAClassRefusesAStartAfterItsEndThenSendsAndShowsTheChange() throws Exception {
        TimeTableActivity tt = openTimeTable();
        // The settings button of Sunday's 10 - 12 class opens the edit dialog.
        classes(day(tt, 0)).getLayoutManager().findViewByPosition(0).findViewById(R.id.courseSettingTextView).performClick();
        idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.tab_update_btn).performClick();
        // A start of 14 against the end of 12 is refused like a missing hour.
        type(edit, R.id.start_hour_edit_text, "14");
        edit.findViewById(R.id.ok_btn).performClick();
        idle();

        assertEquals(tt.getString(R.string.course_hours_error), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        assertTrue(server.calls("modifyCourse").isEmpty());

        type(edit, R.id.start_hour_edit_text, "11");
        type(edit, R.id.end_hour_edit_text, "13");
        ((CheckBox) edit.findViewById(R.id.tell_the_world_check_box)).setChecked(true);
        edit.findViewById(R.id.ok_btn).performClick();
        idle();

        // The body carries both versions: the old start 10 and the new start 11.
        JSONObject sent = lastModify(server.calls("modifyCourse"));
        assertEquals("10", sent.getJSONObject("oldCourse").getString("startHour"));
        assertEquals("11", sent.getJSONObject("newCourse").getString("startHour"));
        assertTrue(sent.getBoolean("tellTheWorld"));
        assertFalse(edit.isShowing());
        assertEquals("11 - 13", text(classes(day(tt, 0)).getLayoutManager().findViewByPosition(0), R.id.courseHourTextView));
    }

    @Test
    public void switchingToAnotherGroupOffersOnlyGroupsOfTheSameTypeAndMovesTheClass() throws Exception {
        synchronized (server) {
            // A second group (03) of the same course and type, on Thursday, gives the edit dialog
            // a group to move to.
            server.getData().getJSONArray("courseCatalogue").put(new JSONObject().put("number", "88-101-03")
                    .put("teacher", "ד״ר כץ").put("name", "מבוא למדעי המחשב").put("startHour", "14").put("endHour", "16")
                    .put("classNum", "9").put("building", "3").put("year", "תשפ״ז").put("semester", "א")
                    .put("type", "הרצאה").put("day", 4));
        }
        TimeTableActivity tt = openTimeTable();
        classes(day(tt, 0)).getLayoutManager().findViewByPosition(0).findViewById(R.id.courseSettingTextView).performClick();
        idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        RecyclerView groups = laidOut((RecyclerView) edit.findViewById(R.id.other_courses_list_rv));
        // Two rows: the class's own group and group 03.
        assertEquals(2, groups.getAdapter().getItemCount());
        View other = groups.getLayoutManager().findViewByPosition(1);
        assertEquals("03, ד״ר כץ", text(other, R.id.courseInfoTextView));
        // Group 03's row, position 1, is chosen.
        other.findViewById(R.id.radioButton).performClick();
        // Rows reused for each other's group show the choice, not their button's last state.
        View first = groups.getLayoutManager().findViewByPosition(0);
        // Each row's holder is rebound to the other row's position: the holder now showing group 0
        // must be unchecked, and the one showing group 1 must be checked.
        groups.getAdapter().bindViewHolder(groups.getChildViewHolder(other), 0);
        groups.getAdapter().bindViewHolder(groups.getChildViewHolder(first), 1);
        assertFalse(((RadioButton) other.findViewById(R.id.radioButton)).isChecked());
        assertTrue(((RadioButton) first.findViewById(R.id.radioButton)).isChecked());
        edit.findViewById(R.id.ok_btn).performClick();
        idle();

        // The move is sent with group 03 as newCourse.
        assertEquals("88-101-03", lastModify(server.calls("modifyCourse")).getJSONObject("newCourse").getString("number"));
        // Sunday's page is emptied at once.
        assertEquals(0, classes(day(tt, 0)).getAdapter().getItemCount());
        // Switching semesters away and back makes the pages read the stored table again; the class
        // now sits on Thursday, 14 - 16.
        chooseSemester(tt, 1);
        chooseSemester(tt, 0);
        assertEquals("14 - 16", text(classes(day(tt, 4)).getLayoutManager().findViewByPosition(0), R.id.courseHourTextView));
    }

    @Test
    public void deletingAClassAfterTheConfirmationRemovesItHereAndOnTheServer() throws Exception {
        TimeTableActivity tt = openTimeTable();
        // Delete on Wednesday's class only asks for confirmation.
        classes(day(tt, 3)).getLayoutManager().findViewByPosition(0).findViewById(R.id.courseDeleteTextView).performClick();
        idle();
        assertTrue(server.calls("modifyCourse").isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        JSONObject sent = lastModify(server.calls("modifyCourse"));
        // A deletion is sent with delete set and the removed class as oldCourse.
        assertTrue(sent.getBoolean("delete"));
        assertEquals("88-202-01", sent.getJSONObject("oldCourse").getString("number"));
        assertEquals(0, classes(day(tt, 3)).getAdapter().getItemCount());
        // The pages read again from the stored time table.
        chooseSemester(tt, 1);
        chooseSemester(tt, 0);
        // Wednesday's page now shows the no-course view.
        assertEquals(View.VISIBLE, day(tt, 3).findViewById(R.id.noCourseTodayWebView).getVisibility());
    }

    @Test
    public void theCourseChangedPushOpensADialogWhoseUpdateMovesTheClassAndTellsTheServer() throws Exception {
        logIn();
        startHome();
        // The change is a pair: the first object picks out the class (its number, start hour, day,
        // year and semester), and the second holds the new values: Thursday, 16 - 18, building 3.
        JSONArray change = new JSONArray()
                .put(new JSONObject().put("number", "88-202-01").put("startHour", "12").put("day", 3).put("year", "תשפ״ז").put("semester", "א"))
                .put(new JSONObject().put("number", "88-202-01").put("startHour", "16").put("endHour", "18").put("building", "3").put("day", 4));
        // Notification type 3 is the course-change push; its JSON travels with each double quote
        // written as &quot;.
        String message = new JSONObject().put("headLine", "שינוי בקורס").put("content", "אלגברה עוברת ליום חמישי")
                .put("notificationType", 3).put("obj", change).toString().replace("\"", "&quot;");
        // The push is delivered straight to the message service under the "message" key.
        Robolectric.setupService(FCMMessageService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", message), null, null));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The time table is opened from the intent of the first notification's content intent, as
        // a tap would.
        Intent opened = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        TimeTableActivity tt = Robolectric.buildActivity(TimeTableActivity.class, opened).setup().get();
        idle();

        // The screen opens on a dialog showing the push's content.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("אלגברה עוברת ליום חמישי", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Accepting sends the old start 12 and the new start 16, and the class moves from
        // Wednesday to Thursday.
        JSONObject sent = lastModify(server.calls("modifyCourse"));
        assertEquals("12", sent.getJSONObject("oldCourse").getString("startHour"));
        assertEquals("16", sent.getJSONObject("newCourse").getString("startHour"));
        assertEquals(View.VISIBLE, day(tt, 3).findViewById(R.id.noCourseTodayWebView).getVisibility());
        View thursday = classes(day(tt, 4)).getLayoutManager().findViewByPosition(0);
        assertEquals("אלגברה", text(thursday, R.id.courseNameTextView));
        assertEquals("16 - 18", text(thursday, R.id.courseHourTextView));
    }
}
