/*
 * Robolectric tests that open the exam-dates screen from Home and check what it shows and sends.
 * Picking a year and semester through the spinners filters the exam cards, which are sorted by
 * date, and the next open restores that choice. The closest exam is set in the bold font, and
 * tapping a card without a building asks the server once for its details. Calendar sync runs
 * against DeviceCalendar, registered under the calendar authority: its rows answer the activity's
 * query, and its events map records every insert and delete for the assertions. Two tests bind one
 * view holder to one position and then another, to check that a recycled row keeps no stale state.
 */
package com.melvoto.mobbi.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvoto.mobbi.AppTest;
import com.melvoto.mobbi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExamDatesActivityTest extends AppTest {

    /** The device's calendar provider, which Robolectric lacks: its calendars and the events written. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Rows returned by every query, whatever the selection. Each row's values must follow the
         * column order of the projection the activity asks for, since the cursor is built from
         * that projection.
         */
        final List<Object[]> calendars = new ArrayList<>();
        /**
         * Inserted events by id, kept in insertion order. The assertions read back the ids and
         * CALENDAR_ID values the activity wrote.
         */
        final Map<Long, ContentValues> events = new LinkedHashMap<>();
        /**
         * Id for the next insert: the first event gets 40 and the second 41, the ids the sync test
         * later checks are gone.
         */
        long nextEvent = 40;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Update changes nothing and reports zero rows.
         */
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are the caller's projection, and addRow throws if a stored row
            // has a different number of values. Selection, arguments and order are ignored, so
            // every calendar is returned.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] calendar : calendars) {
                cursor.addRow(calendar);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            events.put(nextEvent, values);
            // Returns the event's URI with the id appended, and only then advances the counter:
            // the first insert answers with id 40 and leaves nextEvent at 41.
            return ContentUris.withAppendedId(uri, nextEvent++);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // parseId reads the last path segment. The answer is 1 when that id was stored and 0
            // otherwise, so deleting the same event twice reports 0 the second time.
            return events.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
        }
    }

    /**
     * Logs in, opens Home and taps the exam-dates button through its icon's parent. It then builds
     * the screen from the intent Home started, so the screen receives whatever extras Home passes.
     */
    private ExamDatesActivity openExamDates() {
        logIn();
        HomeActivity home = startHome();
        ((View) home.findViewById(R.id.homeExamsDatesImg).getParent()).performClick();
        ExamDatesActivity exams = Robolectric.buildActivity(ExamDatesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        return exams;
    }

    /**
     * Selects every item whose text equals item, so with duplicates the last match wins and with
     * no match the selection stays as it was. idle() runs before returning, so callers assert only
     * after it.
     */
    private static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
            }
        }
        idle();
    }

    private static void chooseYear(ExamDatesActivity exams) {
        // Every test here that lists cards picks this year first.
        choose((Spinner) exams.findViewById(R.id.exams_year_spinner), "תשפ״ז");
    }

    private static void chooseSemester(ExamDatesActivity exams, String semester) {
        choose((Spinner) exams.findViewById(R.id.exams_semester_spinner), semester);
    }

    /**
     * Lays the list out before asking for the view; findViewByPosition answers null for a position
     * that has no laid-out child.
     */
    private static View card(ExamDatesActivity exams, int position) {
        return laidOut((RecyclerView) exams.findViewById(R.id.messages_list_rv)).getLayoutManager().findViewByPosition(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * With the year chosen, the default semester shows two cards in date order and the other
     * semester shows one. A screen built afterwards without Home's intent shows the same year and
     * that semester's card.
     */
    @Test
    public void theChosenYearAndSemesterShowTheirExamsInDateOrderAndAreKept() {
        ExamDatesActivity exams = openExamDates();
        chooseYear(exams);

        RecyclerView rv = (RecyclerView) exams.findViewById(R.id.messages_list_rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("אלגברה", text(card(exams, 0), R.id.course_name_text_view));
        // Dates appear as day/month/year, followed by the weekday in parentheses.
        assertEquals("20/01/2028 (יום חמישי)", text(card(exams, 0), R.id.date_text_view));
        assertEquals("מבוא למדעי המחשב", text(card(exams, 1), R.id.course_name_text_view));
        // The info line joins teacher, course number and moed with vertical bars.
        assertEquals("ד״ר לוי | 88-101-01 | מועד א", text(card(exams, 1), R.id.course_info_text_view));

        chooseSemester(exams, "ב");
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("הסתברות", text(card(exams, 0), R.id.course_name_text_view));

        // The next open keeps the chosen year and semester.
        ExamDatesActivity again = Robolectric.buildActivity(ExamDatesActivity.class).setup().get();
        idle();
        assertEquals("תשפ״ז", ((Spinner) again.findViewById(R.id.exams_year_spinner)).getSelectedItem());
        // The first card is the second semester's exam, so the semester was kept as well as the
        // year.
        assertEquals("הסתברות", text(card(again, 0), R.id.course_name_text_view));
    }

    @Test
    public void withNoStoredYearTheLastYearIsAskedForAndShown() {
        logIn();
        startHome();
        // The screen is laid out before its request runs and its reply comes back.
        List<Runnable> requests = new ArrayList<>();
        // Every AsyncTask the screen starts is collected instead of run. This lets the spinner be
        // checked before any reply exists, and the request be run by hand.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ExamDatesActivity exams = Robolectric.buildActivity(ExamDatesActivity.class).setup().get();
        idle();
        // Before any reply, the spinner already shows this year.
        assertEquals("תשפ״ו", ((Spinner) exams.findViewById(R.id.exams_year_spinner)).getSelectedItem());
        // Runs the first collected task, the screen's request, on this thread.
        requests.get(0).run();
        idle();
        // The second recorded getExamsDates call carries the same year the spinner showed.
        assertEquals("תשפ״ו", server.calls("getExamsDates").get(1).optString("year"));
        // The reply leaves that year selected.
        assertEquals("תשפ״ו", ((Spinner) exams.findViewById(R.id.exams_year_spinner)).getSelectedItem());
    }

    @Test
    public void theClosestExamIsBoldAndStaysSoForFifteenMinutesAfterItStarts() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        // One instant anchors all three start times.
        long now = System.currentTimeMillis();
        // The server's stored data is edited while holding its lock.
        synchronized (server) {
            JSONArray stored = server.getData().getJSONArray("students").getJSONObject(0).getJSONArray("exams");
            // Starts are one day ahead, one day back and ten minutes back (600000 ms). All three
            // are moved into the same semester so they share one list.
            long[] starts = {now + 86400000L, now - 86400000L, now - 600000L};
            for (int i = 0; i < starts.length; i++) {
                JSONObject exam = stored.getJSONObject(i).getJSONArray("examDetails").getJSONObject(0);
                // Date and hour are written in the server's text formats. The hour keeps minutes
                // only, so each start is cut to its minute.
                exam.put("date", day.format(new Date(starts[i]))).put("hour", hour.format(new Date(starts[i])));
                stored.getJSONObject(i).put("semester", "א");
            }
        }
        ExamDatesActivity exams = openExamDates();
        chooseYear(exams);

        Typeface bold = Typeface.createFromAsset(exams.getAssets(), "fonts/Assistant-Bold.ttf");
        // Sorted by date, the cards run: yesterday's exam, the one that started ten minutes ago,
        // then tomorrow's.
        assertEquals("אלגברה", text(card(exams, 0), R.id.course_name_text_view));
        assertEquals("הסתברות", text(card(exams, 1), R.id.course_name_text_view));
        assertNotEquals(bold, ((TextView) card(exams, 0).findViewById(R.id.course_name_text_view)).getTypeface());
        // Ten minutes after its start is inside the fifteen-minute window, so that exam, not
        // tomorrow's, is the closest and alone is bold. Yesterday's is past the window.
        assertEquals(bold, ((TextView) card(exams, 1).findViewById(R.id.course_name_text_view)).getTypeface());
        assertNotEquals(bold, ((TextView) card(exams, 2).findViewById(R.id.course_name_text_view)).getTypeface());
    }

    /** The device's calendar provider with two calendars of the student's account. */
    private static DeviceCalendar twoCalendars() {
        // Registers the fake under CalendarContract.AUTHORITY, so the activity's resolver calls on
        // calendar URIs reach it.
        DeviceCalendar calendar = Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        // Both calendars share one account and differ in id and display name; pickCalendar finds
        // them by that name.
        calendar.calendars.add(new Object[]{1L, "noa@example.com", "אישי", "noa@example.com"});
        calendar.calendars.add(new Object[]{2L, "noa@example.com", "לימודים", "noa@example.com"});
        return calendar;
    }

    @Test
    public void syncAsksForPermissionAndACalendarWritesOneEventPerExamAndDeletesThePreviousOnes() {
        DeviceCalendar calendar = twoCalendars();
        ExamDatesActivity exams = openExamDates();
        chooseYear(exams);

        // One of the two permissions is not enough.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // With only read permission granted, a tap requests permissions with code 98 and writes
        // nothing.
        exams.findViewById(R.id.sync_with_calendar_btn).performClick();
        assertEquals(98, shadowOf(exams).getLastRequestedPermission().requestCode);
        assertTrue(calendar.events.isEmpty());
        // Both permissions are granted and the result is delivered by hand, since no permission
        // dialog runs here. The calendar chooser then opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        exams.onRequestPermissionsResult(98, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Picks the calendar with id 2.
        pickCalendar("לימודים");

        // One event per listed exam, two here, all in calendar 2.
        assertEquals(2, calendar.events.size());
        for (ContentValues event : calendar.events.values()) {
            assertEquals(2L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        }
        // The first insert got id 40; its title is the course name with the app's suffix.
        assertEquals("אלגברה (Mobbi)", calendar.events.get(40L).getAsString(CalendarContract.Events.TITLE));
        assertEquals(exams.getString(R.string.calendar_sync_complete_message), ShadowToast.getTextOfLatestToast());

        // The menu replaces the calendar; the next sync deletes the first events and writes new ones there.
        shadowOf(exams).clickMenuItem(R.id.replace_cal_exams_menu_btn);
        pickCalendar("אישי");
        // The sync after the replacement deletes ids 40 and 41 and inserts two new events, 42 and
        // 43, in calendar 1.
        exams.findViewById(R.id.sync_with_calendar_btn).performClick();

        assertEquals(2, calendar.events.size());
        assertFalse(calendar.events.containsKey(40L) || calendar.events.containsKey(41L));
        for (ContentValues event : calendar.events.values()) {
            assertEquals(1L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        }
    }

    @Test
    public void aCalendarRowBoundAgainShowsTheCheckOfItsNewCalendar() {
        twoCalendars();
        ExamDatesActivity exams = openExamDates();
        shadowOf(exams).clickMenuItem(R.id.replace_cal_exams_menu_btn);
        RecyclerView rv = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.calendars_list_rv);
        RecyclerView.Adapter calendars = rv.getAdapter();
        // A row as the list recycles it: bound to one calendar, checked, then bound to the other.
        RecyclerView.ViewHolder row = calendars.createViewHolder(rv, 0);
        calendars.bindViewHolder(row, 0);
        RadioButton radio = (RadioButton) row.itemView.findViewById(R.id.radioButton);
        // Checks the radio while the row is bound to calendar 0.
        radio.performClick();
        calendars.bindViewHolder(row, 1);
        // Bound to calendar 1, the same view shows unchecked, so the check comes from the
        // adapter's choice and not from the recycled view.
        assertFalse(radio.isChecked());
        calendars.bindViewHolder(row, 0);
        // Bound back to calendar 0, the check returns.
        assertTrue(radio.isChecked());
    }

    @Test
    public void aCardBoundAgainForAnotherExamStartsClosedWithoutTheOldRoom() {
        ExamDatesActivity exams = openExamDates();
        chooseYear(exams);
        RecyclerView rv = (RecyclerView) exams.findViewById(R.id.messages_list_rv);
        RecyclerView.Adapter cards = rv.getAdapter();
        RecyclerView.ViewHolder card = cards.createViewHolder(rv, 0);
        cards.bindViewHolder(card, 1);
        // Opening the card shows its room after idle().
        card.itemView.performClick();
        idle();
        assertEquals("101", text(card.itemView, R.id.room_text_view));
        cards.bindViewHolder(card, 0);
        // Rebound to exam 0, the room view is hidden, so an opened state does not carry over to
        // another exam.
        assertEquals(View.GONE, card.itemView.findViewById(R.id.room_text_view).getVisibility());
    }

    /**
     * Clicks the radio of every laid-out row whose name matches, then OK, and requires the chooser
     * to close. Only rows present as children are searched.
     */
    private static void pickCalendar(String name) {
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView rv = laidOut((RecyclerView) chooser.findViewById(R.id.calendars_list_rv));
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (text(rv.getChildAt(i), R.id.courseInfoTextView).equals(name)) {
                rv.getChildAt(i).findViewById(R.id.radioButton).performClick();
            }
        }
        chooser.findViewById(R.id.ok_btn).performClick();
        assertFalse(chooser.isShowing());
    }

    @Test
    public void openingACardWithoutABuildingFetchesAndShowsItAndTheOtherExamsKeepTheirs() {
        ExamDatesActivity exams = openExamDates();
        chooseYear(exams);

        // The first card has no building, so opening it sends one getExamDetails request with its
        // course number, moed, year and semester.
        card(exams, 0).performClick();
        idle();
        assertEquals(1, server.calls("getExamDetails").size());
        JSONObject asked = server.calls("getExamDetails").get(0);
        assertEquals("88-202-01", asked.optString("courseNumber"));
        assertEquals("א", asked.optString("moed"));
        assertEquals("תשפ״ז", asked.optString("year"));
        assertEquals("א", asked.optString("semester"));
        // The reply fills in building and room, shows the navigate button and hides the progress
        // view.
        assertEquals("28", text(card(exams, 0), R.id.building_text_view));
        assertEquals("202", text(card(exams, 0), R.id.room_text_view));
        assertEquals(View.VISIBLE, card(exams, 0).findViewById(R.id.courseNavigateBtn).getVisibility());
        assertEquals(View.GONE, card(exams, 0).findViewById(R.id.exam_details_progress).getVisibility());
        card(exams, 0).findViewById(R.id.courseNavigateBtn).performClick();
        // Navigation passes the fetched building number as an extra.
        assertEquals("28", shadowOf(exams).getNextStartedActivity().getStringExtra("buildingNumber"));
        card(exams, 1).performClick();
        idle();

        // The list read again from the stored exams: each keeps its own details and needs no request.
        chooseSemester(exams, "ב");
        chooseSemester(exams, "א");
        card(exams, 0).performClick();
        card(exams, 1).performClick();
        idle();
        // Two requests in all: reopening both cards after the list is read again adds none.
        assertEquals(2, server.calls("getExamDetails").size());
        assertEquals("אלגברה", text(card(exams, 0), R.id.course_name_text_view));
        assertEquals("202", text(card(exams, 0), R.id.room_text_view));
        assertEquals("מבוא למדעי המחשב", text(card(exams, 1), R.id.course_name_text_view));
        // The second card keeps its own building and room, with the room visible.
        assertEquals("28", text(card(exams, 1), R.id.building_text_view));
        assertEquals("101", text(card(exams, 1), R.id.room_text_view));
        assertEquals(View.VISIBLE, card(exams, 1).findViewById(R.id.room_text_view).getVisibility());
    }
}
