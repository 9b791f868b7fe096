/*
 * Binds a course's mid-grade entries to cards in a RecyclerView. Each card shows the entry's date,
 * name, percentage, moed and grade, and numeric grades are styled as pass or fail. When a notebook
 * exists, the card offers a download button that queues a PDF through DownloadManager, using the
 * login guid and the parent course's year, semester and group string. Colours and backgrounds are
 * resolved once in the constructor and shared by every bound row.
 */
package com.melvoto.mobbi;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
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
import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.containers.MidGrade;

import java.net.URLEncoder;
import java.util.ArrayList;

public class MidGradeAdapter extends RecyclerView.Adapter<MidGradeAdapter.MidGradeViewHolder> {

    /**
     * Looks up the card's views once per inflated item, so binding does not repeat findViewById.
     */
    public static class MidGradeViewHolder extends RecyclerView.ViewHolder {

        CardView mCv;

        TextView mCourseType;
        TextView mCourseGrade;
        TextView mCourseDate;
        TextView mCoursePercentage;
        TextView mCourseMoed;
        TextView mCourseNB;
        TextView mCourseNBLabel;
        TextView mCourseMoedLabel;
        /**
         * Icon-font button that is shown only for entries with a notebook.
         */
        TextView mCourseNBDownload;

        public MidGradeViewHolder(View itemView) {
            super(itemView);
            mCv = (CardView)itemView.findViewById(R.id.midGradeCardView);
            mCourseType = (TextView)itemView.findViewById(R.id.midGradeTypeTextView);
            mCourseGrade = (TextView)itemView.findViewById(R.id.midGradeGradeTextView);
            mCourseDate = (TextView)itemView.findViewById(R.id.midGradeDateTextView);
            mCoursePercentage = (TextView)itemView.findViewById(R.id.midGradePercentageTextView);

            mCourseMoed = (TextView)itemView.findViewById(R.id.midGradeMoedTextView);
            mCourseNB = (TextView)itemView.findViewById(R.id.midGradeNBTextView);
            mCourseNBLabel = (TextView)itemView.findViewById(R.id.courseMidGradeNBLabel);
            mCourseMoedLabel = (TextView)itemView.findViewById(R.id.courseMidGradeMoedLabel);
            mCourseNBDownload = (TextView)itemView.findViewById(R.id.midGradeNBDownload);
        }
    }

    private CourseInfoActivity mContext;
    private ArrayList<MidGrade> mMidGrades;
    private LoginInfo mLi;
    private Course mParentCourse;

    /**
     * failColor is the text colour for a failing numeric grade, and successColor is used for every
     * other numeric grade. Each pairs with the matching circle background below.
     */
    private int failColor;
    private int successColor;

    private Drawable failBackground;
    private Drawable successBackground;

    public MidGradeAdapter(CourseInfoActivity context, ArrayList<MidGrade> midGrades, LoginInfo li, Course parentCourse) {
        mContext = context;
        mMidGrades = midGrades;
        mLi = li;
        mParentCourse = parentCourse;

        failColor = ContextCompat.getColor(mContext, R.color.myColorsGreen);
        successColor = ContextCompat.getColor(mContext, R.color.whiteText);

        // The same Drawable objects are set on every grade view that gets bound, so all rows share
        // them.
        failBackground = ContextCompat.getDrawable(mContext, R.drawable.v1_circle_negative_bg);
        successBackground = ContextCompat.getDrawable(mContext, R.drawable.v1_circle_green);
    }

    @Override
    public MidGradeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mid_grade_card_view, parent, false);
        // Every inflated card gets the light font, and the asset is loaded anew each time.
        FontUtils fontChanger = new FontUtils(mContext.getAssets(), "fonts/Assistant-Light.ttf");
        fontChanger.replaceFonts((ViewGroup) v);
        return new MidGradeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MidGradeViewHolder holder, int position) {
        final MidGrade mg = mMidGrades.get(position);

        if (mg != null) {

            // Null or empty fields are not written, so a reused holder is cleared first.
            holder.mCourseDate.setText("");
            holder.mCourseType.setText("");
            holder.mCoursePercentage.setText("");
            holder.mCourseMoed.setText("");
            holder.mCourseGrade.setText("");
            holder.mCourseNB.setText("");
            if (mg.date != null && !mg.date.equals("")) {
                holder.mCourseDate.setText(mg.date);
            }

            if (mg.name != null && !mg.name.equals("")) {
                holder.mCourseType.setText(mg.name);
            }

            if (mg.percentage != null && !mg.percentage.equals("")) {
                holder.mCoursePercentage.setText(mg.percentage);
            }

            // A moed of "0" is treated as absent and leaves the field blank.
            if (mg.moed != null && !mg.moed.equals("") && !mg.moed.equals("0")) {
                holder.mCourseMoed.setText(mg.moed);
            }

            if (mg.grade != null && !mg.grade.equals("")) {
                holder.mCourseGrade.setText(mg.grade);

                // -1 stands for a percentage that is missing or not a whole number. Only an actual
                // 0 changes the outcome below.
                int iPercentage = -1;

                try {
                    iPercentage = Integer.parseInt(mg.percentage);
                }
                catch (Exception err) {}

                try {
                    // Fail styling needs a numeric grade below 60 and a percentage other than 0.
                    // Grade "55" with percentage "20" fails, and "55" with "" (iPercentage -1)
                    // also fails. "55" with "0" gets the success styling, as does "75".
                    if (Integer.parseInt(mg.grade) < 60 && iPercentage != 0) {
                        Utils.setBackground(holder.mCourseGrade, failBackground);
                        holder.mCourseGrade.setTextColor(failColor);
                    }
                    else {
                        Utils.setBackground(holder.mCourseGrade, successBackground);
                        holder.mCourseGrade.setTextColor(successColor);
                    }
                } catch (Exception e) {
                    // non-numeric grade: no colored circle, just center the text vertically
                    RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    holder.mCourseGrade.setLayoutParams(layoutParams);
                }
            }

            if (mg.notebookNumber != null && !mg.notebookNumber.equals("")) {
                holder.mCourseNB.setText(mg.notebookNumber);
            }

            // The click listener is set again on each bind and captures this row's mg, so a
            // recycled holder downloads the current row's notebook.
            if (mg.isNotebookExist) {

                // The Flaticon font makes the button's text render as an icon glyph.
                FontUtils.replaceOneFont(mContext.getAssets(), "fonts/Flaticon.ttf", holder.mCourseNBDownload);
                holder.mCourseNBDownload.setVisibility(View.VISIBLE);

                holder.mCourseNBDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // When the permission is not granted, the throw jumps to the shared
                            // catch, so the user sees the notebook error message instead of a
                            // download.
                            boolean isGranted = Utils.checkPermission(new String[]{
                                    "android.permission.WRITE_EXTERNAL_STORAGE"
                            }, 93, mContext);

                            if (!isGranted) {
                                throw new SecurityException();
                            }

                            DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                            // Values are URL-encoded for the query string. A null moed, year or
                            // semester makes encode throw, which also ends in the error message.
                            String encMoed = URLEncoder.encode(mg.moed, "UTF-8");
                            String encYear = URLEncoder.encode(mParentCourse.year, "UTF-8");
                            String encSemester = URLEncoder.encode(mParentCourse.semester, "UTF-8");
                            // Hyphens are dropped from the group string, so "12-345-01" becomes
                            // "1234501" for both the query and the file name.
                            String courseNumber = mParentCourse.mGroupStr.replaceAll("-", "");

                            Uri uri = Uri.parse("https://www.grades-server.example/app/getNotebook.aspx?guid=" + mLi.guid
                                    + "&courseNumber=" + courseNumber + "&semester=" + encSemester + "&moed=" + encMoed
                                    + "&year=" + encYear + "&notebookIndex=" + mg.notebookIndex);
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                            // For example, course "1234501" and moed "2" give exam_1234501_2.pdf
                            // in the public Downloads folder.
                            String fileName = "exam_" + courseNumber + "_" + mg.moed + ".pdf";
                            request.setTitle(fileName);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                            // enqueue returns at once; DownloadManager fetches the file in the
                            // background and shows a notification when it completes.
                            dm.enqueue(request);
                        }
                        catch (Exception err) {
                            Utils.releaseErrorHandler(mContext.getString(R.string.error_with_notebook), mContext);
                        }
                    }
                });
            }
            else {
                // Set to GONE so a recycled card from a row that had a notebook does not keep the
                // button.
                holder.mCourseNBDownload.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mMidGrades == null ? 0 : mMidGrades.size();
    }

}
