/*
 * Binds a list of courses to card views showing name, grade and date, styling the grade against a
 * pass mark of 60, and opens the course info screen with the course id when a card is tapped.
 * Because cards are recycled, each bind first resets the grade view to the layout's default look
 * before applying its own case.
 */
package com.melvoto.mobbi;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvoto.mobbi.activities.CourseInfoActivity;
import com.melvoto.mobbi.containers.Course;

import java.util.ArrayList;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {
    private ArrayList<Course> mCourses;
    private Context mContext;
    private int failColor;
    private int successColor;
    private Drawable failBackground;
    private Drawable successBackground;

    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        CardView mCv;
        TextView mCourseName;
        TextView mCourseGrade;
        TextView mCourseDate;

        public CourseViewHolder(View itemView) {
            super(itemView);
            mCv = (CardView) itemView.findViewById(R.id.course_card_view);
            mCourseName = (TextView) itemView.findViewById(R.id.course_name_text_view);
            mCourseGrade = (TextView) itemView.findViewById(R.id.course_grade_text_view);
            mCourseDate = (TextView) itemView.findViewById(R.id.course_date_text_view);
        }
    }

    /**
     * Grade colors and backgrounds are resolved once here instead of on every bind.
     */
    public CourseAdapter(Context context, ArrayList<Course> courses) {
        mContext = context;
        mCourses = courses;
        failColor = ContextCompat.getColor(mContext, R.color.myColorsGreen);
        successColor = ContextCompat.getColor(mContext, R.color.whiteText);
        failBackground = ContextCompat.getDrawable(mContext, R.drawable.v1_circle_negative_bg);
        successBackground = ContextCompat.getDrawable(mContext, R.drawable.v1_circle_green);
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grade_card_view, parent, false);
        // Fonts are replaced only when a card is created; recycled cards keep them.
        FontUtils fontChanger = new FontUtils(mContext.getAssets(), "fonts/Assistant-Light.ttf");
        fontChanger.replaceFonts((ViewGroup) v);
        return new CourseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, final int position) {
        Course c = mCourses.get(position);
        String grade;

        holder.mCourseName.setText(c.getCourseName());

        grade = c.getFinalGrade().grade;
        // fresh copy of the card layout, used as the template for the grade view's default look
        View v = LayoutInflater.from(mContext).inflate(R.layout.grade_card_view, null);
        // Reading defaults from a freshly inflated view undoes styling that a recycled holder kept
        // from its previous course.
        TextView tv = (TextView)v.findViewById(R.id.course_grade_text_view);
        // No grade: shows the no_grade string in the normal text color, on the default background,
        // wrapped and vertically centered.
        if (grade == null) {
            grade = mContext.getString(R.string.no_grade);
            holder.mCourseGrade.setTextColor(ContextCompat.getColor(mContext, R.color.allText));
            Utils.setBackground(holder.mCourseGrade, tv.getBackground());

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.mCourseGrade.setLayoutParams(layoutParams);
        }
        else {
            holder.mCourseGrade.setTextColor(tv.getTextColors());
            Utils.setBackground(holder.mCourseGrade, tv.getBackground());
            holder.mCourseGrade.setLayoutParams(tv.getLayoutParams());

            try {
                // Numeric grades below 60 get the negative style, e.g. "59"; "60" and above get
                // the success style.
                if (Integer.parseInt(grade) < 60) {
                    Utils.setBackground(holder.mCourseGrade, failBackground);
                    holder.mCourseGrade.setTextColor(failColor);
                }
                else {
                    Utils.setBackground(holder.mCourseGrade, successBackground);
                    holder.mCourseGrade.setTextColor(successColor);
                }
            }
            catch (Exception e) {
                Utils.setBackground(holder.mCourseGrade, successBackground);
                holder.mCourseGrade.setTextColor(successColor);
            }
        }

        holder.mCourseGrade.setText(grade);

        // A null date clears the text so a recycled card shows no stale date.
        if (c.date != null) {
            holder.mCourseDate.setText(c.date);
        } else {
            holder.mCourseDate.setText("");
        }
        holder.mCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CourseInfoActivity.class);
                // The position is the one captured when this card was bound, so the list must stay
                // in step with the bound cards.
                intent.putExtra("courseID", mCourses.get(position).getId());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mCourses == null ? 0 : mCourses.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


}
