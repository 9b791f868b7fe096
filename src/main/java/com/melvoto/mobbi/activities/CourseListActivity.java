/*
 * Shows the stored years at once, then requests the grade sheet. On success the parsed
 * CoursesListHolder is written to the database and the tabs and pages are rebuilt from it.
 * mSyncTask marks a running request and gradesDr handles its outcome. setAdapter keeps the
 * selected tab across rebuilds as far as the new year count allows. li, read in onCreate, supplies
 * the guid and post params for each request.
 */
package com.melvoto.mobbi.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvoto.mobbi.ConnectionTask;
import com.melvoto.mobbi.DownloadResponse;
import com.melvoto.mobbi.DrUtils;
import com.melvoto.mobbi.FontUtils;
import com.melvoto.mobbi.GlobalTabSelectedListener;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.Utils;
import com.melvoto.mobbi.containers.CoursesListHolder;
import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.containers.WebApiResult;
import com.melvoto.mobbi.db.DBManager;

import org.json.JSONException;

/**
 * The grades screen: one tab per stored year, each a GradeListFragment of that year's courses.
 */
public class CourseListActivity extends AppCompatActivity {

    /**
     * Non-null while a grades request is running; syncCoursesList checks it so that a second
     * request is not started.
     */
    ConnectionTask mSyncTask = null;
    LoginInfo li = null;
    /**
     * Year names read from the database; its length is the number of tabs and pages.
     */
    String[] mYears;
    /**
     * Created once per activity so that every rebuild passes the same listener instance.
     */
    GlobalTabSelectedListener mTabSelectedListener = new GlobalTabSelectedListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        Utils.setToolBar(this);

        DBManager dbm = new DBManager(this);
        li = dbm.getLoginInfo();

        // Builds the pages from stored data first, so the screen has content before the request
        // returns.
        setAdapter();
        syncCoursesList();
    }

    DownloadResponse gradesDr = new DownloadResponse() {

        // The first failure retries once with li's full post params, the next asks for the
        // password, as HomeActivity's time table request does.
        private boolean firstTime = true;

        @Override
        public void preProcessJSON(WebApiResult results) {
            try {
                // Parsing happens in preProcessJSON. A JSON error is stored on results.exception
                // instead of being thrown.
                results.preProcessObject = new CoursesListHolder(results.root);
            } catch (JSONException e) {
                results.exception = e;
            }
        }

        @Override
        public void getJsonResponse(WebApiResult results) {
            mSyncTask = null;
            // Reset so that the next sync again gets its one retry.
            firstTime = true;
            Utils.showProgress(findViewById(R.id.refresh_list_progress), false);
            // An exception from the cookie step or from the database update goes to errorHandler,
            // and the pages stay as they were.
            try {
                DrUtils.handleCookieInSecondTime(getThis(), li, results);
                // If parsing failed, preProcessObject is not a CoursesListHolder, so nothing is
                // stored or rebuilt.
                if (results.preProcessObject instanceof CoursesListHolder) {
                    DBManager dbm = new DBManager(getThis());
                    dbm.updateCoursesListHolder((CoursesListHolder) results.preProcessObject, li);
                    setAdapter();
                }
            } catch (Exception e) {
                Utils.errorHandler(e, "error: ", getThis());
            }
        }

        @Override
        public void onError(WebApiResult results) {
            if (firstTime) {
                // The retry sends li's full post params for the same method instead of the
                // guid-only body. mSyncTask points at the retry, so no new sync starts while it
                // runs.
                String postData = li.getPostParams("\"getGradesSheetAndCourses\"", "", "");
                mSyncTask = new ConnectionTask(gradesDr);
                mSyncTask.execute(postData);
                firstTime = false;
            } else {
                firstTime = true;
                // The dialog is given gradesDr, so its request reports back here with firstTime
                // already reset.
                Utils.callPasswordDialog("\"getGradesSheetAndCourses\"", "", results.status, getThis(), gradesDr, li);
                Utils.showProgress(findViewById(R.id.refresh_list_progress), false);
                mSyncTask = null;
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Only one request runs at a time; the pages are rebuilt from the database when it succeeds.
     */
    public void syncCoursesList() {
        if (mSyncTask == null) {
            // Sends only the guid; the first error switches to the fuller body in onError.
            String postData = "methods=[\"getGradesSheetAndCourses\"]&parameters={\"guid\":\"" + li.guid + "\"}";
            mSyncTask = new ConnectionTask(gradesDr);
            mSyncTask.execute(postData);
            Utils.showProgress(findViewById(R.id.refresh_list_progress), true);
        }
    }

    private void setAdapter() {
        DBManager dbm = new DBManager(this);
        mYears = dbm.getAllYears();

        ViewPager viewPager = (ViewPager) findViewById(R.id.courseListPageViewer);
        // Read before the adapter is replaced so that the same tab can be selected again
        // afterwards.
        int currentItem = viewPager.getCurrentItem();
        viewPager.setAdapter(new GradesPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < mYears.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Each tab gets a custom view with the year text and a bottom line whose color is
            // chosen by the tab's index through getNextColorRes2.
            View customTab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null, false);
            TextView tv = (TextView) customTab.findViewById(R.id.custom_text);
            View v = customTab.findViewById(R.id.custom_bottom_line);
            FontUtils fontChanger = new FontUtils(getAssets(), "fonts/Assistant-Regular.ttf");
            fontChanger.replaceFonts((ViewGroup) customTab);

            tv.setText(mYears[i]);
            if (tab != null) {
                v.setBackgroundColor(ContextCompat.getColor(this, Utils.getNextColorRes2(i)));
                tab.setCustomView(customTab);
            }
        }

        // One listener for all rebuilds; TabLayout adds a listener it already holds only once.
        tabLayout.addOnTabSelectedListener(mTabSelectedListener);
        // Clamps the old position to the new range. With 3 years and an old position of 5, tab 2
        // is selected. With no years it asks for tab 0, which is null, so nothing is selected.
        TabLayout.Tab sTab = tabLayout.getTabAt(Math.min(currentItem, Math.max(mYears.length - 1, 0)));
        if (sTab != null) sTab.select();
    }

    private CourseListActivity getThis() {
        return this;
    }

    public class GradesPagerAdapter extends FragmentStatePagerAdapter {
        public GradesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A page is made from its position alone, which is an index into mYears.
            return GradeListFragment.newInstance(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is rebuilt after a sync.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Read at call time, so after mYears is replaced the next count follows it.
            return mYears.length;
        }
    }
}
