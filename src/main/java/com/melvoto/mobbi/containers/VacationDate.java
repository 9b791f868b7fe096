/*
 * Models vacation entries: a day string in dd/MM/yyyy form, start and end hours, a description and
 * an optional end day, all parsed from JSON and ordered by start. A private cached Date, built by
 * setDate from the day and start hour, backs sorting, duration and the upcoming-event search.
 * setVacationDates builds the list from a JSON root. getSingleEventForLongVacation folds adjacent
 * days that share a description into one ranged entry. getClosestEvent picks the first entry not
 * yet over. The merge and search helpers rely on the list already being in date order.
 */
package com.melvoto.mobbi.containers;

import android.support.annotation.NonNull;

import com.melvoto.mobbi.Utils;
import com.melvoto.mobbi.db.DBConsts;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VacationDate implements Comparable<VacationDate> {
    public String 	sDate;
    /**
     * Null unless set by merging; it uses the same dd/MM/yyyy form and is read as midnight of that
     * day.
     */
    public String   endDate;
    public int		startHour;
    public int		endHour;
    public String 	description;
    /**
     * Parsed start, combining the day and startHour. It stays null after the no-arg constructor
     * until setDate runs, which compareTo does on demand.
     */
    private Date calDate;
    /**
     * Set only by getSingleEventForLongVacation and not copied by the copy constructor.
     */
    public boolean isToday;

    public VacationDate() {
        endDate = null;
        calDate = null;
        isToday = false;
    }

    /**
     * Rebuilds calDate from the copied strings instead of sharing the source's Date, and leaves
     * isToday false.
     */
    public VacationDate(VacationDate vacationDate) {
        this();
        sDate = vacationDate.sDate;
        endDate = vacationDate.endDate;
        startHour = vacationDate.startHour;
        endHour = vacationDate.endHour;
        setDate();
        description = vacationDate.description;
    }

    /**
     * Returns 1 for a single-day entry. Otherwise it counts whole days from the start day and hour
     * to the end day at midnight, truncating the remainder. For example, a start at hour 8 and an
     * end three days later gives 2 days 16 hours, so 2. An unparsable end day falls back to the
     * current time.
     */
    public long getDaysDuration() {
        long durationDays = 1;
        if (endDate != null) {
            // Re-parses so that edits to sDate or startHour made after construction are reflected.
            setDate();
            Date calEndDate;
            try {
                DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
                calEndDate = df.parse(endDate + " 00:00");
            } catch (ParseException e) {
                calEndDate = new Date();
            }
            long diff = calEndDate.getTime() - calDate.getTime();
            durationDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        }
        return durationDays;
    }

    /**
     * Throws JSONException if any of the four keys is missing. endDate is not read and stays null.
     */
    public VacationDate(JSONObject jsonObject) throws JSONException {
        this();

        sDate = jsonObject.getString("date");
        startHour = jsonObject.getInt(DBConsts.start_hour_tc);
        endHour = jsonObject.getInt(DBConsts.end_hour_tc);
        description = jsonObject.getString(DBConsts.description_tc);
        setDate();
    }

    public static ArrayList<VacationDate> setVacationDates(JSONObject root) throws JSONException {
        ArrayList<VacationDate> retList;

        // isNull is true both for an absent key and for a JSON null, and either gives null rather
        // than an empty list. An empty array gives an empty list.
        if (root.isNull(DBConsts.vacation_dates_t)) {
            retList = null;
        } else {
            retList = new ArrayList<>();

            JSONArray vdJson = root.getJSONArray(DBConsts.vacation_dates_t);

            int numOfDates = vdJson.length();

            for (int i = 0; i < numOfDates; i++) {
                // A bad element throws out of the loop, so no partial list is returned.
                retList.add(new VacationDate(vdJson.getJSONObject(i)));
            }
        }
        return retList;
    }

    /**
     * Copies the entries, so the input list is untouched, and merges runs of adjacent entries with
     * equal descriptions; the last day of each run becomes its endDate. For entries A, A, B the
     * result is A, ending on the second A's day, then B; an A that follows the B would start a new
     * entry. Empty input gives an empty list.
     */
    public static ArrayList<VacationDate> getSingleEventForLongVacation(ArrayList<VacationDate> vacationDates) {
        ArrayList<VacationDate> dateArrayList = new ArrayList<>();
        int vdSize = vacationDates.size();

        if (vdSize != 0) {
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            String today = formatter.format(new Date());

            VacationDate vacationDate = new VacationDate(vacationDates.get(0));
            vacationDate.isToday = vacationDate.sDate.equals(today);
            for (int i = 1; i < vdSize; i++) {
                if (vacationDate.description.equals(vacationDates.get(i).description)) {
                    vacationDate.endDate = vacationDates.get(i).sDate;
                } else {
                    dateArrayList.add(vacationDate);
                    vacationDate = new VacationDate(vacationDates.get(i));
                }

                // Checked after any switch to a new entry, so the flag lands on the entry that now
                // covers this day.
                if (vacationDates.get(i).sDate.equals(today)) {
                    vacationDate.isToday = true;
                }
            }
            dateArrayList.add(vacationDate);
        }

        return dateArrayList;
    }

    /**
     * Returns the index of the first entry whose start, or else whose end day at midnight, is not
     * before Utils.trimDates of the current time. It returns -1 if no entry qualifies. It scans in
     * list order, so it finds the nearest event only when the list is sorted.
     */
    public static int getClosestEvent(ArrayList<VacationDate> vacationDates) {
        int eventIndex = -1;
        int vdSize = vacationDates.size();
        Date today = Utils.trimDates(new Date());

        for (int i = 0; i < vdSize; i++) {
            if (vacationDates.get(i).calDate.before(today) == false) {
                eventIndex = i;
                break;
            } else if (vacationDates.get(i).endDate != null) {
                Date calEndDate;
                try {
                    DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
                    calEndDate = df.parse(vacationDates.get(i).endDate + " 00:00");
                } catch (ParseException e) {
                    calEndDate = new Date();
                }

                if (calEndDate.before(today) == false) {
                    eventIndex = i;
                    break;
                }
            }
        }

        return eventIndex;
    }

    /**
     * An unparsable day or hour leaves calDate at the current time instead of null.
     */
    private void setDate() {
        try {
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
            calDate = df.parse(sDate + " " + startHour + ":00");
        } catch (ParseException e) {
            calDate = new Date();
        }
    }

    /**
     * Orders entries by start day and hour. It first fills any missing cached dates on both sides,
     * so a comparison can change the argument.
     */
    @Override
    public int compareTo(@NonNull VacationDate vacationDate) {

        if (calDate == null) {
            setDate();
        }

        if (vacationDate.calDate == null) {
            vacationDate.setDate();
        }

        return calDate.compareTo(vacationDate.calDate);
    }
}
