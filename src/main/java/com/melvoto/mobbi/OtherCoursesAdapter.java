/*
 * Shows a list of course times as cards, each with a radio button, and keeps one of them as the
 * selection. onBindViewHolder fills a card from the CourseTime at its position and tags its radio
 * button with that object. The shared click listener reads the tag back into selectedCourse, which
 * the adapter's owner reads. lastChecked holds the button last drawn as checked, so a new click
 * can uncheck it by hand.
 */
package com.melvoto.mobbi;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvoto.mobbi.containers.CourseTime;

import java.util.ArrayList;

public class OtherCoursesAdapter extends RecyclerView.Adapter<OtherCoursesAdapter.OCViewHolder>{

    private final Context mContext;
    InputMethodManager mInputMethodManager;
    /**
     * When true a card shows the course type; when false it shows the last two characters of the
     * course number as a group.
     */
    private final boolean mFullDetails;
    private final ArrayList<CourseTime> mList;
    /**
     * Set on click and on bind, so a later click on another card can clear this button.
     */
    private RadioButton lastChecked = null;
    /**
     * Holds the chosen CourseTime by reference and stays null until the user clicks a button.
     */
    public CourseTime selectedCourse = null;

    public OtherCoursesAdapter(Context context, ArrayList<CourseTime> courseList, boolean fullDetails) {
        mContext = context;
        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mList = courseList;
        mFullDetails = fullDetails;
    }

    @Override
    public OCViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View thisItemView  = LayoutInflater.from(parent.getContext()).inflate(R.layout.replace_course_time_card_view, parent, false);

        FontUtils fontChanger = new FontUtils(mContext.getAssets(), "fonts/Assistant-Light.ttf");
        //works only because the replace_course_time_card_view is ViewGroup
        fontChanger.replaceFonts((ViewGroup)thisItemView);

        return new OCViewHolder(thisItemView);
    }

    @Override
    public void onBindViewHolder(OCViewHolder holder, int position) {
        CourseTime ct = mList.get(position);
        if(mFullDetails) {
            holder.mCourseInfo.setText(mContext.getString(R.string.other_course_info_placeholder, ct.type, ct.teacher));
        }else {
            // Keeps at most the last two characters: number "1234567" gives "67", and a
            // one-character number "5" gives "5" because the start index is clamped at 0.
            String group = ct.number.substring(Math.max(ct.number.length() - 2, 0));
            holder.mCourseInfo.setText(mContext.getString(R.string.other_course_info_placeholder, group, ct.teacher));
        }
        String day = "";
        // A day of -1 means no day, and the time line then starts with an empty day string.
        if (ct.day != -1) {
            day = mContext.getString(Utils.getShortHebrewDayRes(ct.day));
        }
        holder.mCourseTime.setText(mContext.getString(R.string.other_course_time_placeholder, day, ct.endHour, ct.startHour));
        holder.mRadioButton.setTag(ct);
        // Clears any checked-change listener left on a recycled button, so the setChecked below
        // triggers no callback.
        holder.mRadioButton.setOnCheckedChangeListener(null);
        holder.mRadioButton.setOnClickListener(radioButtonClickListener);
        // The checked state follows the selection, not the reused button.
        holder.mRadioButton.setChecked(ct == selectedCourse);
        // The comparison is by reference, so only the very object stored in selectedCourse
        // matches.
        if (ct == selectedCourse) {
            lastChecked = holder.mRadioButton;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    private final View.OnClickListener radioButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            RadioButton cb = (RadioButton)view;
            // With a single item there is nothing to uncheck, so lastChecked is left as is.
            if (mList.size() > 1) {
                if (lastChecked != null) {
                    lastChecked.setChecked(false);
                }
                lastChecked = cb;
            }
            selectedCourse = (CourseTime) cb.getTag();
        }
    };

    class OCViewHolder extends RecyclerView.ViewHolder {
        final RadioButton mRadioButton;
        final TextView mCourseInfo;
        final TextView mCourseTime;

        OCViewHolder(View itemView) {
            super(itemView);
            mRadioButton = (RadioButton)itemView.findViewById(R.id.radioButton);
            mCourseInfo = (TextView)itemView.findViewById(R.id.courseInfoTextView);
            mCourseTime = (TextView)itemView.findViewById(R.id.courseTimeTextView);
        }
    }
}
