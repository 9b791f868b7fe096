/*
 * Hosts three tabs, campus map, holidays and university info, in a ViewPager whose page count is
 * the length of the title array. onCreate fills mTitles first, because the adapter's getCount
 * reads it, then links the TabLayout to the pager, replaces each tab with a custom view carrying
 * its title and a coloured bottom line, and selects the tab given by the "tabPosition" extra,
 * default 0. Permission results are passed on to each fragment the manager holds.
 */
package com.melvoto.mobbi.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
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

import com.melvoto.mobbi.FontUtils;
import com.melvoto.mobbi.GlobalTabSelectedListener;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.Utils;

public class UniInfoActivity extends AppCompatActivity
{
    /**
     * Must be set before setAdapter, since getCount returns its length; that length also bounds
     * the custom tab loop.
     */
    String[] mTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_info);
        Utils.setToolBar(this);

        // The order must match the switch in getItem: map, holidays, info.
        mTitles = new String[]{getString(R.string.map_tab_title),
                getString(R.string.holidays_fragment_title),
                getString(R.string.uni_info_title)};

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        infoPagerAdapter pagerAdapter = new infoPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.infoPageViewer);

        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < mTitles.length; i++)
        {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Inflated without a parent; font and title are set before it is attached, and the
            // line colour comes from Utils.getNextColorRes2 with the tab index.
            View customTab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null, false);
            TextView tv = (TextView) customTab.findViewById(R.id.custom_text);
            View v = customTab.findViewById(R.id.custom_bottom_line);
            FontUtils fontChanger = new FontUtils(getAssets(), "fonts/Assistant-Regular.ttf");
            fontChanger.replaceFonts((ViewGroup) customTab);

            tv.setText(mTitles[i]);
            // getTabAt returns null for an index out of range, in which case the inflated view is
            // not attached.
            if(tab != null)
            {
                v.setBackgroundColor(ContextCompat.getColor(this, Utils.getNextColorRes2(i)));
                tab.setCustomView(customTab);
            }
        }

        tabLayout.addOnTabSelectedListener(new GlobalTabSelectedListener(this));

        // select the tab requested by the starting intent
        int tabPos = getIntent().getIntExtra("tabPosition",0);
        // An out-of-range tabPosition gives null and leaves the default tab selected.
        TabLayout.Tab sTab = tabLayout.getTabAt(tabPos);
        if (sTab != null) sTab.select();
    }


    // Utils.checkPermission asks through the activity, whose result FragmentActivity does not pass on
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each fragment gets the same request code, permissions and results.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    public class infoPagerAdapter extends FragmentStatePagerAdapter
    {
        public infoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment;
            switch (position)
            {
                case 0:
                    fragment = new CampusNavigateFragment();
                    break;
                case 1:
                    fragment = new HolidayFragment();
                    break;
                case 2:
                    fragment = new InfoFragment();
                    break;
                default:
                    fragment = null;
            }

            return fragment;
        }

        @Override
        public int getCount()
        {
            return mTitles.length;
        }

    }
}
