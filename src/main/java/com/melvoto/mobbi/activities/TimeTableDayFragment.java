/*
 * Shows the courses of one day of a given semester and year, read from the local database when the
 * view is built. newInstance packs day, semester and year into the arguments, onCreate copies them
 * into fields, and onCreateView builds an adapter that loads the day's courses, the buildings and
 * the login guid. If the day has no courses, a web view loads a remote page keyed by that guid and
 * the day instead of the list. Each course card can open a building map, delete the course or edit
 * it in a dialog; delete and edit both change the local database, post a modifyCourse request
 * through ConnectionTask and redraw the list. onCreate must run before onCreateView, since the
 * adapter reads mDay, mSemester and mYear.
 */
package com.melvoto.mobbi.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvoto.mobbi.ConnectionTask;
import com.melvoto.mobbi.CourseTimeDialog;
import com.melvoto.mobbi.FontUtils;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.Utils;
import com.melvoto.mobbi.containers.Building;
import com.melvoto.mobbi.containers.CourseTime;
import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.db.DBManager;

import java.util.ArrayList;
import java.util.Collections;

public class TimeTableDayFragment extends Fragment
{

    /**
     * Filled from the arguments in onCreate; mDay also selects the database rows, sets the page's
     * adLocation and decides whether an edited course stays in this list.
     */
    int mDay;
    String mSemester;
    String mYear;

    public TimeTableDayFragment()
    {

    }


    /**
     * Use this rather than the empty constructor: onCreate reads "day", "year" and "semester"
     * through getArguments(), which returns null for a fragment built without arguments.
     */
    public static TimeTableDayFragment newInstance(int day,String semester,String year)
    {
        TimeTableDayFragment fragment = new TimeTableDayFragment();
        Bundle args = new Bundle();
        args.putInt("day", day);
        args.putString("year", year);
        args.putString("semester", semester);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because getView() only returns the inflated root
        // after onCreateView has returned; the root is passed as the ViewGroup whose fonts are
        // replaced.
        FontUtils fontChanger = new FontUtils(getContext().getAssets(),"fonts/Assistant-Light.ttf");
        fontChanger.replaceFonts((ViewGroup)this.getView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mDay = getArguments().getInt("day");
        mYear = getArguments().getString("year");
        mSemester = getArguments().getString("semester");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View v = inflater.inflate(R.layout.fragment_time_table_day,container,false);
        // Building the adapter queries the database at once, so its item count is already known
        // when choosing which view to show.
        RvAdapter adapter = new RvAdapter(getContext(),mSemester,mYear);

        RecyclerView mRv = (RecyclerView) v.findViewById(R.id.grades_list_rv);
        WebView tv = (WebView)v.findViewById(R.id.noCourseTodayWebView);
        
        // Exactly one of the two views is visible: with no courses the list gets no adapter and
        // the web view loads the page; otherwise the web view is hidden and never loaded.
        if(adapter.getItemCount() == 0)
        {
            loadUrl(tv,adapter.guid);
            mRv.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
        }
        else
        {
            mRv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
            mRv.setHasFixedSize(true);
            mRv.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRv.setAdapter(adapter);
        }

        return v;
    }

    /**
     * Installs a client that swaps any failed page for the bundled noCourseToday asset, then
     * starts the remote load.
     */
    private void loadUrl(final WebView webView, String guid)
    {
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // None of the error callbacks checks whether the failing request is the main page,
                // so a failed image or script inside it also switches to the asset.
                webView.stopLoading();
                webView.loadUrl("file:///android_asset/html/noCourseToday.html");
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                webView.stopLoading();
                webView.loadUrl("file:///android_asset/html/noCourseToday.html");
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                webView.stopLoading();
                webView.loadUrl("file:///android_asset/html/noCourseToday.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every link the page follows is handed to another app, and returning true keeps
                // the web view where it is; getContext() is null once the fragment is detached,
                // and the click is then dropped.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Context context = getContext();
                if(context != null)
                {
                    context.startActivity(i);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // A page that loads but has "404" in its title is replaced too; the asset then
                // finishes and passes through this same check.
                if(view.getTitle().contains("404"))
                {
                    webView.loadUrl("file:///android_asset/html/noCourseToday.html");
                }
            }
        });
        // adLocation is mDay plus 2, so mDay 0 sends adLocation=2 and mDay 3 sends 5; the guid is
        // concatenated as it is, without URL encoding.
        webView.loadUrl("https://campus-ads.example/get_adv.aspx?guid="+guid+"&adLocation=" + String.valueOf(mDay+2));
    }

    /**
     * The list it shows is the same ArrayList that delete and edit change in place before calling
     * notifyDataSetChanged.
     */
    private class RvAdapter extends RecyclerView.Adapter<RvAdapter.TTViewHolder>
    {
        ArrayList<CourseTime> mTodayClasses;
        Context mContext;
        ArrayList<Building> mBuildings;
        /**
         * One "name number" label per building, in the order of mBuildings, given to
         * CourseTimeDialog as its building choices.
         */
        String[] mBuildingTexts;
        String mYear,mSemester;
        String guid;

        public RvAdapter(Context context,String semester,String year)
        {
            mContext = context;
            mYear = year;
            mSemester = semester;
            initAdapter();
        }

        /**
         * Reads everything in one pass; a null day table becomes an empty list so getItemCount and
         * onBindViewHolder never meet null, and the guid is kept for the web page.
         */
        private void initAdapter()
        {
            DBManager dbm = new DBManager(mContext);
            LoginInfo li = dbm.getLoginInfo();
            guid = li.guid;
            mTodayClasses = dbm.getDayTimeTable(mDay,mSemester,mYear);
            if(mTodayClasses == null)
                mTodayClasses = new ArrayList<>();
            mBuildings = dbm.getAllBuildings();
            mBuildingTexts = new String[mBuildings.size()];

            for(int i=0;i<mBuildingTexts.length;i++)
            {
                Building b = mBuildings.get(i);
                // A building named "Science" with number 3 gives the label "Science 3".
                mBuildingTexts[i] = b.buildingName + " " + b.buildingNum;
            }
        }

        @Override
        public TTViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.course_time_card_view,parent,false);
            // Fonts are replaced once when a card is created; a recycled card keeps them.
            FontUtils fontChanger = new FontUtils(mContext.getAssets(),"fonts/Assistant-Light.ttf");
            fontChanger.replaceFonts((ViewGroup)v);
            return new TTViewHolder(v);
        }

        @Override
        public void onBindViewHolder(TTViewHolder holder, final int position)
        {
            // Captured as final so each listener below acts on the course bound now, not on
            // whatever position this holder shows later.
            final CourseTime ct = mTodayClasses.get(position);

            holder.mCourseHour.setText(getString(R.string.class_time_text,
                    ct.endHour,ct.startHour));
            holder.mCourseBuilding.setText(ct.building);
            holder.mCourseName.setText(ct.cName);
            holder.mCourseRoom.setText(ct.roomNum);
            holder.mCourseTeacher.setText(ct.teacher);
            holder.mCourseType.setText(ct.type);

            // Even positions use bgNegative and odd ones bgNegative2; after a delete the later
            // cards shift by one and swap colours when rebound.
            if(position % 2 == 0)
                holder.mCv.setBackgroundColor(ContextCompat.getColor(mContext,R.color.bgNegative));
            else
                holder.mCv.setBackgroundColor(ContextCompat.getColor(mContext,R.color.bgNegative2));

            // The three icon views are text glyphs, so they need the Flaticon font, reapplied on
            // every bind.
            FontUtils.replaceOneFont(mContext.getAssets(), "fonts/Flaticon.ttf", holder.mNavBtnLogo);
            FontUtils.replaceOneFont(mContext.getAssets(), "fonts/Flaticon.ttf", holder.mSettingLogo);
            FontUtils.replaceOneFont(mContext.getAssets(), "fonts/Flaticon.ttf", holder.mDeleteLogo);

            holder.mNavBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // The course's building text is parsed to a number and compared with each
                        // building's number; the first match opens its map and returns. No match,
                        // or any exception from parsing or opening, falls through to the error
                        // message below.
                        for (Building b : mBuildings)
                        {
                            if (Building.parseIDFull(ct.building) == b.buildingNum)
                            {
                                b.openMap(mContext);
                                return;
                            }
                        }
                    }
                    catch (Exception e){}

                    Utils.releaseErrorHandler(getString(R.string.no_such_building),mContext);
                }
            });

            holder.mDeleteLogo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.delete_course_warning_title);
                    builder.setPositiveButton(R.string.dialog_delete_btn, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // Order of a delete: the local row, then the in-memory list, then the
                            // server request with an empty newCourse and delete set to true, then
                            // a redraw.
                            DBManager dbm = new DBManager(mContext);
                            dbm.deleteCourseTime(ct);
                            // ArrayList.remove(Object) uses equals and removes only the first
                            // equal element.
                            mTodayClasses.remove(ct);
                            LoginInfo li = dbm.getLoginInfo();
                            ConnectionTask task = new ConnectionTask(null);
                            // The body is form fields, methods and parameters, whose values are
                            // JSON; the guid and getJson output are inserted unescaped.
                            String postJson = "methods=[\"modifyCourse\"]&parameters={\"guid\":\""+li.guid+"\""+
                                    ",\"oldCourse\":"+ct.getJson()+",\"newCourse\":{}"+
                                    ",\"delete\":true,\"tellTheWorld\":false}";

                            task.execute(postJson);

                            notifyDataSetChanged();

                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.dialog_cancel_btn, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });

            holder.mSettingLogo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The dialog is filled with this course and the login guid and offers
                    // mBuildingTexts as building choices.
                    final CourseTimeDialog d = new CourseTimeDialog(getContext(),mBuildingTexts);
                    DBManager dbm = new DBManager(mContext);
                    LoginInfo li = dbm.getLoginInfo();
                    d.populateDialog(ct,li.guid);

                    d.setOKButton(null, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // A null result does nothing and leaves the dialog open; otherwise
                            // start must be strictly before end, so start 10 and end 10 is
                            // rejected with an error and the dialog stays open.
                            CourseTime nct = d.getCourseTime();
                            if (nct != null)
                            {
                                if (nct.startHourInt >= nct.endHourInt)
                                {
                                    Utils.releaseErrorHandler(mContext.getString(R.string.course_hours_error), mContext);
                                    return;
                                }

                                ConnectionTask task = new ConnectionTask(null);
                                // Same request shape as delete, but with delete false, the edited
                                // course as newCourse and tellTheWorld taken from the dialog;
                                // oldCourse is read before weakCopy, so the server gets the values
                                // from before the edit.
                                String postJson =
                                        new StringBuilder()
                                                .append("methods=[\"modifyCourse\"]&parameters={\"guid\":\"")
                                                .append(li.guid).append("\"")
                                                .append(",\"oldCourse\":").append(ct.getJson())
                                                .append(",\"newCourse\":").append(nct.getJson())
                                                .append(",\"delete\":false,\"tellTheWorld\":")
                                                .append(d.getTellTheWorldState() ? "true" : "false")
                                                .append("}").toString();

                                // update new info to server
                                task.execute(postJson);
                                // update new info to local db
                                ct.weakCopy(nct);
                                // ct is changed in place and saved, so the list still holds the
                                // same object with the new values.
                                dbm.updateCourseTime(ct);
                                // day changed, so the course no longer belongs to this day's list:
                                if(ct.day != mDay)
                                {
                                    mTodayClasses.remove(ct);
                                    //does nothing if not in list:
                                }

                                // Sorts by CourseTime's natural order, so a changed hour moves the
                                // card to its new place.
                                Collections.sort(mTodayClasses);
                                notifyDataSetChanged();

                                d.dismiss();
                            }
                        }
                    });

                    d.show();

                }
            });


        }

        @Override
        public int getItemCount()
        {
            // Guards against a null list, although initAdapter already replaces null with an empty
            // one.
            return mTodayClasses == null ? 0 : mTodayClasses.size();
        }

        /**
         * Holds the views of one course card, looked up once when the card is created.
         */
        class TTViewHolder extends RecyclerView.ViewHolder
        {
            CardView mCv;
            TextView mCourseHour,mCourseBuilding,mCourseRoom,mCourseName,mCourseType,mCourseTeacher;
            LinearLayout mNavBtn;
            TextView mNavBtnLogo,mSettingLogo,mDeleteLogo;

            public TTViewHolder(View itemView)
            {
                super(itemView);
                mCv = (CardView)itemView.findViewById(R.id.course_time_card_view);
                mCourseHour = (TextView) itemView.findViewById(R.id.courseHourTextView);
                mCourseBuilding = (TextView) itemView.findViewById(R.id.courseBuildingTextView);
                mCourseRoom = (TextView) itemView.findViewById(R.id.courseRoomTextView);
                mCourseName = (TextView) itemView.findViewById(R.id.courseNameTextView);
                mCourseTeacher = (TextView) itemView.findViewById(R.id.courseTeacherTextView);
                mCourseType = (TextView) itemView.findViewById(R.id.courseTypeTextView);
                mNavBtn = (LinearLayout)itemView.findViewById(R.id.courseNavigateBtn);
                mNavBtnLogo = (TextView)itemView.findViewById(R.id.courseNavigateLogo);
                mSettingLogo = (TextView)itemView.findViewById(R.id.courseSettingTextView);
                mDeleteLogo = (TextView)itemView.findViewById(R.id.courseDeleteTextView);
            }
        }
    }
}
