/*
 * Reads the device's calendars through the calendar content provider, shows them as single-choice
 * rows in a RecyclerView dialog, and saves the picked calendar's ID as a global DB value. The
 * intended order is: construct, getCalendars to fill the shared mCalendars list, initDialog to set
 * the content view and adapter, then setButtons. setButtons looks up buttons in that content view,
 * and its OK handler reads the adapter's selection. The adapter keeps the chosen row in
 * selectedCalendar. shouldAskForCalendar and getSelectedCalendar let a caller skip the dialog when
 * there are fewer than two calendars.
 */
package com.melvoto.mobbi.activities;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvoto.mobbi.FontUtils;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.Utils;
import com.melvoto.mobbi.containers.CalendarHolder;
import com.melvoto.mobbi.db.DBConsts;
import com.melvoto.mobbi.db.DBManager;

import java.util.ArrayList;

/**
 * Lists the device calendars with one radio button per row. The chosen calendar ID is stored as
 * the global value GLOBAL_ID_CALENDAR_ID.
 */
public class CalendarSelectorDialog extends Dialog {
    /**
     * Used for assets, the content resolver, DB access and error display.
     */
    private Context mContext;
    /**
     * Created in initDialog, so the OK handler needs initDialog to have run first.
     */
    CalendarsAdapter mAdapter;
    /**
     * Null until getCalendars runs; getItemCount, shouldAskForCalendar and getSelectedCalendar all
     * treat null as an empty list.
     */
    ArrayList<CalendarHolder> mCalendars;

    public CalendarSelectorDialog(Context context) {
        super(context, R.style.courseDialog);

        this.mContext = context;
    }//ctor

    public void initDialog() {
        setContentView(R.layout.dialog_calendar_selector);
        FontUtils fontChanger = new FontUtils(this.mContext.getAssets(), "fonts/Assistant-Regular.ttf");
        // Runs after setContentView, so the root layout exists to have its fonts replaced.
        fontChanger.replaceFonts((ViewGroup) this.findViewById(R.id.dialog_root_layout));

        RecyclerView rvList = (RecyclerView) this.findViewById(R.id.calendars_list_rv);
        rvList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.mContext);
        rvList.setLayoutManager(layoutManager);

        mAdapter = new CalendarsAdapter();
        rvList.setAdapter(mAdapter);
    }

    public void setButtons(final OkBtnListener okListener) {
        this.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarSelectorDialog.this.dismiss();
            }
        });

        this.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBManager dbm = new DBManager(mContext);
                // Without a selection, an error is shown, nothing is stored and the dialog stays
                // open.
                if (mAdapter.selectedCalendar == null) {
                    Utils.releaseErrorHandler("לא נבחר יומן", mContext);
                    return;
                }

                // The long ID is narrowed to int for storage, while the listener below receives
                // the full long.
                dbm.insertGlobalValue(DBConsts.GLOBAL_ID_CALENDAR_ID, (int) mAdapter.selectedCalendar.calID, mAdapter.selectedCalendar.displayName);

                okListener.onClick(mAdapter.selectedCalendar.calID);

                CalendarSelectorDialog.this.dismiss();
            }
        });
    }

    //////////////// inner classes ///////////////////////

    public class CalendarsAdapter extends RecyclerView.Adapter<CalendarsAdapter.CViewHolder> {


        /**
         * The rows' radio buttons are not in one RadioGroup, so this reference is how a new click
         * unchecks the previous button.
         */
        private RadioButton lastChecked = null;


        /**
         * Compared by reference against list items in onBindViewHolder, so it only matches entries
         * from the current mCalendars.
         */
        public CalendarHolder selectedCalendar = null;

        public class CViewHolder extends RecyclerView.ViewHolder {
            final RadioButton mRadioButton;
            final TextView mCalendarInfo;

            public CViewHolder(final View itemView) {
                super(itemView);

                this.mRadioButton = (RadioButton) itemView.findViewById(R.id.radioButton);
                this.mCalendarInfo = (TextView) itemView.findViewById(R.id.courseInfoTextView);

            }
        }


        @Override
        public CViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.replace_course_time_card_view, parent, false);
            FontUtils fontChanger = new FontUtils(CalendarSelectorDialog.this.mContext.getAssets(), "fonts/Assistant-Light.ttf");
            fontChanger.replaceFonts((ViewGroup) v);

            return new CViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CViewHolder holder, int position) {
            CalendarHolder ch = mCalendars.get(position);
            holder.mRadioButton.setTag(ch);
            // Clears any old checked-change listener so the setChecked call below cannot trigger
            // it.
            holder.mRadioButton.setOnCheckedChangeListener(null);
            // Selection is tracked through clicks rather than checked-state changes.
            holder.mRadioButton.setOnClickListener(radioButtonClickListener);
            // Set on every bind, so a recycled row is checked only for the selected calendar.
            holder.mRadioButton.setChecked(ch == selectedCalendar);
            if (ch == selectedCalendar) {
                lastChecked = holder.mRadioButton;
            }

            holder.mCalendarInfo.setText(ch.displayName);
        }

        @Override
        public int getItemCount() {
            return mCalendars == null ? 0 : mCalendars.size();
        }

        private final View.OnClickListener radioButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton current = (RadioButton) v;

                // With two calendars, clicking A and then B unchecks A, sets lastChecked to B, and
                // selects B's holder. With a single calendar, nothing needs unchecking, so
                // lastChecked is left alone.
                if (mCalendars.size() > 1) {
                    if (lastChecked != null) {
                        lastChecked.setChecked(false);
                    }
                    lastChecked = current;
                }

                // The tag is the CalendarHolder attached in onBindViewHolder.
                selectedCalendar = (CalendarHolder) v.getTag();
            }
        };
    }


    public interface OkBtnListener {
        void onClick(long calId);
    }

    CalendarSelectorDialog getThis() {
        return this;
    }

    /**
     * Each call replaces the list. The query has no selection, so it returns every calendar
     * visible to the app. If calendar permission is missing, the SecurityException is swallowed
     * and the list stays empty or partly filled. The cursor is closed only on the normal path.
     */
    public void getCalendars() {

        try {
            //query the calendar list & updates the list
            mCalendars = new ArrayList<>();
            ContentResolver cr = this.mContext.getContentResolver();
            Uri uri = CalendarContract.Calendars.CONTENT_URI;
            Cursor cur = cr.query(uri, CalendarHolder.EVENT_PROJECTION, null, null, //where
                    null);

            while (cur != null && cur.moveToNext()) {
                mCalendars.add(new CalendarHolder(cur));
            }

            if (cur != null) {
                cur.close();
            }
        }
        catch (SecurityException e) {
        }

    }

    /**
     * True only for two or more calendars; a single calendar is auto-selected by
     * getSelectedCalendar, and none means there is nothing to ask.
     */
    public boolean shouldAskForCalendar() {
        return mCalendars != null && mCalendars.size() > 1;
    }

    /**
     * -1 means no stored choice. With exactly one calendar, that calendar is stored and returned:
     * a lone calendar with ID 3 is stored as 3 and 3 is returned. Otherwise -1 is returned as
     * is.
     */
    public int getSelectedCalendar() {
        DBManager dbm = new DBManager(mContext);
        int calID = dbm.getIntGlobalValue(DBConsts.GLOBAL_ID_CALENDAR_ID);

        // A stored ID is returned as is, even if it is not in the current list.
        if (calID == -1 && mCalendars != null && mCalendars.size() == 1) { //the user only got 1 calendar, select it
            dbm.insertGlobalValue(DBConsts.GLOBAL_ID_CALENDAR_ID, (int) mCalendars.get(0).calID, mCalendars.get(0).displayName);
            calID = (int) mCalendars.get(0).calID;
        }

        return calID;
    }
}
