/*
 * Shows one year's courses from the local database in a scrolling list, as one page of a
 * multi-year view. newInstance stores the year index in the arguments, and onCreate reads it back.
 * onCreateView sets up the list and a scroll listener that asks the host CourseListActivity to
 * sync. notifyDataSetChanged runs on every resume and can also be called by the host; it rebuilds
 * the adapter from the database and restores the scroll position.
 */
package com.melvoto.mobbi.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvoto.mobbi.CourseAdapter;
import com.melvoto.mobbi.FontUtils;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.containers.Course;
import com.melvoto.mobbi.db.DBManager;

import java.util.ArrayList;

public class GradeListFragment extends Fragment {
    View mView;
    RecyclerView mRv;
    int mYearIndex;

    public GradeListFragment() {
    }

    /**
     * position is stored under the "year" key, which onCreate reads back as the index passed to
     * getYearCoursesList.
     */
    public static GradeListFragment newInstance(int position) {
        GradeListFragment fragment = new GradeListFragment();
        Bundle args = new Bundle();
        args.putInt("year", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fonts are replaced here rather than in onCreateView because getView only returns the
        // inflated layout once onCreateView has returned.
        FontUtils fontChanger = new FontUtils(getContext().getAssets(), "fonts/Assistant-Light.ttf");
        fontChanger.replaceFonts((ViewGroup) getView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mYearIndex = getArguments().getInt("year");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_grade_list, container, false);

        mRv = (RecyclerView) mView.findViewById(R.id.grades_list_rv);
        mRv.setHasFixedSize(true);
        mRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The listener casts the host to CourseListActivity, so this fragment must be hosted by
        // that activity, or a settling scroll throws ClassCastException.
        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A fling that settles at the top of the list triggers a courses sync
                if(newState == RecyclerView.SCROLL_STATE_SETTLING &&
                        ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0){
                    ((CourseListActivity)getActivity()).syncCoursesList();
                }

            }
        });
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up courses that changed while the fragment was in the
        // background.
        notifyDataSetChanged();
    }

    /**
     * Uses mRv from onCreateView, so it must not run before the view is created.
     */
    public void notifyDataSetChanged() {
        final FragmentActivity activity = getActivity();
        // Skips the reload when the fragment has no activity or the activity is closing, since the
        // activity supplies the context for DBManager.
        if (activity != null && !activity.isFinishing()) {
            // The first fully visible row is captured before the adapter is replaced, because a
            // new adapter resets the list to the top. Scrolling back to it afterwards keeps the
            // user's place; for example, row 7 stays at the top after a sync.
            int pos = ((LinearLayoutManager)mRv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            DBManager dbm = new DBManager(activity);
            ArrayList<Course> courses = dbm.getYearCoursesList(mYearIndex);
            CourseAdapter mCa = new CourseAdapter(getContext(), courses);
            mRv.setAdapter(mCa);
            mRv.getLayoutManager().scrollToPosition(pos);
        }
    }
}
