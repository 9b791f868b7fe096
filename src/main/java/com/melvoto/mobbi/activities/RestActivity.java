/*
 * Shows any stored restaurants at once, then requests the list again. A reply that parses into
 * both restaurants and types replaces them in the database and rebuilds the pages. setAdapter
 * builds one tab per type with a colored custom view and selects the position saved in the globals
 * table; the tab listener rewrites that position on each selection. mRestTask allows one request
 * at a time.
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
import com.melvoto.mobbi.FontUtils;
import com.melvoto.mobbi.GlobalTabSelectedListener;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.Utils;
import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.containers.Restaurant;
import com.melvoto.mobbi.containers.WebApiResult;
import com.melvoto.mobbi.db.DBConsts;
import com.melvoto.mobbi.db.DBManager;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The restaurants: one tab per restaurant type, each a RestFragment of that type. The chosen tab
 * is kept in a global value and selected again on the next open.
 */
public class RestActivity extends AppCompatActivity {

    /**
     * Non-null while the request runs; getRestaurants does not start another while it is set.
     */
    ConnectionTask mRestTask = null;
    LoginInfo li = null;
    /**
     * Type names; its length is the number of tabs and pages.
     */
    String[] mTypes;
    GlobalTabSelectedListener mTabSelectedListener = new GlobalTabSelectedListener(this, new GlobalTabSelectedListener.OnSelectListener() {
        @Override
        public void onSelect(TabLayout.Tab tab) {
            // Stores the position as the int value with a null string. Every selection overwrites
            // it, including the one setAdapter makes.
            new DBManager(getThis()).insertGlobalValue(DBConsts.GLOBAL_ID_REST_TYPE_POSITION, tab.getPosition(), null);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rest);
        Utils.setToolBar(this);

        DBManager dbm = new DBManager(this);
        li = dbm.getLoginInfo();

        // Stored restaurants show at once; the request below refreshes them.
        if (dbm.getRestaurantCount() > 0) {
            setAdapter();
        }
        // Sent whether or not anything was stored; when the table was empty, the tabs first appear
        // on success.
        getRestaurants();
    }

    DownloadResponse restDr = new DownloadResponse() {
        @Override
        public void preProcessJSON(WebApiResult results) {
            try {
                // Both lists come from the same reply, and a JSON error in either one is stored on
                // results.exception.
                results.preProcessObject = Restaurant.setRestaurantsList(results.root);
                results.preProcessObject2 = Restaurant.setRestTypesList(results.root);
            } catch (JSONException e) {
                results.exception = e;
            }
        }

        @Override
        public void getJsonResponse(WebApiResult results) {
            mRestTask = null;
            Utils.showProgress(findViewById(R.id.refresh_list_progress), false);
            // Both objects must be set. If the first parse succeeded and the second threw, only
            // preProcessObject is set, so nothing is stored.
            if (results.preProcessObject != null && results.preProcessObject2 != null) {
                DBManager dbm = new DBManager(getThis());
                // The pages are rebuilt only after both the restaurants and the types are written.
                dbm.updateRestaurants((ArrayList<Restaurant>) results.preProcessObject);
                dbm.updateRestTypes((String[]) results.preProcessObject2);
                setAdapter();
            }
        }

        @Override
        public void onError(WebApiResult results) {
            mRestTask = null;
            Utils.showProgress(findViewById(R.id.refresh_list_progress), false);
            // Every error shows the no-connection message whatever its status, and the restaurants
            // already on screen stay.
            Utils.releaseErrorHandler(getString(R.string.no_connection), getThis());
        }

        @Override
        public void onCancel() {
        }
    };

    private void getRestaurants() {
        if (mRestTask == null) {
            // The body carries only the guid of the stored login.
            String postData = "methods=[\"getRestaurants\"]&parameters={\"guid\":\"" + li.guid + "\"}";
            mRestTask = new ConnectionTask(restDr);
            mRestTask.execute(postData);
            Utils.showProgress(findViewById(R.id.refresh_list_progress), true);
        }
    }

    private void setAdapter() {
        final DBManager dbm = new DBManager(this);
        // Read before the tabs are rebuilt, since rebuilding selects the first tab.
        int typePosition = dbm.getIntGlobalValue(DBConsts.GLOBAL_ID_REST_TYPE_POSITION);
        mTypes = dbm.getRestTypes();

        ViewPager viewPager = (ViewPager) findViewById(R.id.restPageViewer);
        viewPager.setAdapter(new RestPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < mTypes.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View customTab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null, false);
            TextView tv = (TextView) customTab.findViewById(R.id.custom_text);
            View v = customTab.findViewById(R.id.custom_bottom_line);
            FontUtils fontChanger = new FontUtils(getAssets(), "fonts/Assistant-Regular.ttf");
            fontChanger.replaceFonts((ViewGroup) customTab);

            tv.setText(mTypes[i]);
            if (tab != null) {
                v.setBackgroundColor(ContextCompat.getColor(this, Utils.getNextColorRes2(i)));
                tab.setCustomView(customTab);
            }
        }

        // One listener for all rebuilds; TabLayout adds a listener it already holds only once.
        tabLayout.addOnTabSelectedListener(mTabSelectedListener);
        // A negative stored position becomes tab 0. A position past the last type gives a null
        // tab, so nothing more is selected.
        TabLayout.Tab sTab = tabLayout.getTabAt(Math.max(typePosition, 0));
        if (sTab != null) sTab.select();
    }

    private RestActivity getThis() {
        return this;
    }

    public class RestPagerAdapter extends FragmentStatePagerAdapter {
        public RestPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A page is made from its position alone, which is an index into mTypes.
            return RestFragment.newInstance(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is rebuilt when the restaurants are refreshed.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Read at call time, so the count follows mTypes after each rebuild.
            return mTypes.length;
        }
    }
}
