/*
 * Lists holidays and vacation dates from the local database as cards, and opens scrolled to the
 * entry closest to today. The adapter's constructor loads every date, sorts them, merges each long
 * vacation into a single event and records the closest event's index, which onCreateView uses for
 * the first scroll. Each bind fills in the description, a single date or a date range, and an
 * hours line chosen by which of the start and end hours are set. Today's entry is shown in bold.
 */
package com.melvoto.mobbi.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvoto.mobbi.FontUtils;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.containers.VacationDate;
import com.melvoto.mobbi.db.DBManager;

import java.util.ArrayList;
import java.util.Collections;

public class HolidayFragment extends Fragment {

    View mView;

    public HolidayFragment() {}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView so getView returns the inflated layout; rows inflated later get
        // their fonts in onCreateViewHolder instead.
        FontUtils fontChanger = new FontUtils(getContext().getAssets(), "fonts/Assistant-Light.ttf");
        fontChanger.replaceFonts((ViewGroup) getView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_holiday, container, false);
        RecyclerView rv = (RecyclerView) mView.findViewById(R.id.holidays_rv);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter must be built before the scroll, because its constructor computes
        // todayPosition.
        RvAdapter adapter = new RvAdapter(getContext());
        rv.setAdapter(adapter);
        rv.getLayoutManager().scrollToPosition(adapter.todayPosition);
        return mView;
    }

    private class RvAdapter extends RecyclerView.Adapter<RvAdapter.HViewHolder>{

        ArrayList<VacationDate> mVds;
        public int todayPosition;
        Typeface tf;
        Typeface tfBold;
        Context mContext;

        public RvAdapter(Context context) {
            mContext = context;
            // Both typefaces are loaded once per adapter and reused in every bind, rather than
            // read from the assets for each row.
            tf =  Typeface.createFromAsset(mContext.getAssets(),"fonts/Assistant-Light.ttf");
            tfBold =  Typeface.createFromAsset(mContext.getAssets(),"fonts/Assistant-Bold.ttf");

            DBManager dbm = new DBManager(mContext);
            mVds = dbm.getAllVacationDates();
            // Sorting comes before getSingleEventForLongVacation and getClosestEvent, so both
            // receive the dates in VacationDate's natural order.
            Collections.sort(mVds);
            mVds = VacationDate.getSingleEventForLongVacation(mVds);
            todayPosition = VacationDate.getClosestEvent(mVds);
        }

        @Override
        public HViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holydays_card_view, parent, false);
            FontUtils fontChanger = new FontUtils(mContext.getAssets(), "fonts/Assistant-Light.ttf");
            fontChanger.replaceFonts((ViewGroup) v);
            return new HViewHolder(v);
        }

        @Override
        public void onBindViewHolder(HViewHolder holder, int position) {
            VacationDate vd = mVds.get(position);
            holder.mDescription.setText(vd.description);

            // A null endDate marks an event shown with its start date alone; otherwise both dates
            // fill the range string.
            if(vd.endDate == null){
                holder.mDates.setText(vd.sDate);
            }else{
               holder.mDates.setText(getString(R.string.date_to_date_holder, vd.sDate, vd.endDate));
            }
            // The typeface is set in both branches because holders are recycled; without the else
            // branch, a row reused after showing today's entry would stay bold.
            if(vd.isToday){
                holder.mDescription.setTypeface(tfBold);
                // todayPosition is updated as rows are bound, but the first scroll in onCreateView
                // has already used the value computed in the constructor.
                todayPosition = position;
            }else{
                holder.mDescription.setTypeface(tf);
            }

            // Only positive hours count as set. For example, startHour 9 with endHour 0 shows the
            // "from" string, 0 with 14 shows the "to" string, and 0 with 0 clears the line.
            if(vd.startHour > 0 && vd.endHour > 0){
                holder.mHours.setText(getString(R.string.holiday_from_to_hours,vd.startHour, vd.endHour));
            }else if(vd.startHour > 0){
                holder.mHours.setText(getString(R.string.holiday_from_hours,vd.startHour));
            }else if(vd.endHour > 0){
                holder.mHours.setText(getString(R.string.holiday_to_hours,vd.endHour));
            }else{
                // Clearing the text keeps a recycled holder from showing the hours of its previous
                // row.
                holder.mHours.setText("");
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (mVds == null)? 0 : mVds.size();
        }

        public class HViewHolder extends RecyclerView.ViewHolder {

            CardView mCv;
            RelativeLayout mLayout;
            TextView mDates;
            TextView mHours;
            TextView mDescription;


            public HViewHolder(View itemView) {
                super(itemView);

                mCv = (CardView) itemView.findViewById(R.id.holidaysCardView);
                mLayout = (RelativeLayout) itemView.findViewById(R.id.holidays_card_view_layout);
                mDates = (TextView) itemView.findViewById(R.id.vacationDatesTextView);
                mHours = (TextView) itemView.findViewById(R.id.vacationHoursTextView);
                mDescription = (TextView) itemView.findViewById(R.id.vacationDescriptionTextView);
            }
        }
    }
}
