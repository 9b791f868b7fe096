/*
 * Edits one course time in a dialog with two tabs: an update tab with fields for name, building
 * (suggested from stored building names), hours, room and day, and a switch tab listing other
 * course times of the same type fetched from the server. populateDialog fills the fields, starts
 * that fetch and opens the switch tab. tabClickListener swaps sections and titles and records the
 * active tab in tabState. getCourseTime and getTellTheWorldState read the result according to
 * tabState, while the caller supplies the OK action through setOKButton.
 */
package com.melvoto.mobbi;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvoto.mobbi.containers.Building;
import com.melvoto.mobbi.containers.CourseTime;
import com.melvoto.mobbi.containers.WebApiResult;
import com.melvoto.mobbi.db.DBManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CourseTimeDialog extends Dialog {
    /**
     * Building names offered as autocomplete suggestions.
     */
    private final String[] mBuildings;
    private final Context mContext;
    private final EditText mCourseName;
    private final TextView mOkBtn;
    private final AutoCompleteTextView mBuildingTextView;
    private final EditText mStartHour;
    private final EditText mEndHour;
    private final EditText mRoomNum;
    private final Spinner mDaySpinner;
    private final TextView mUpdateTabBtn;
    private final TextView mSwitchTabBtn;
    private final TextView mCourseNum;
    private final RecyclerView mRvReplace;
    private final RelativeLayout mUpdateSection;
    private final FrameLayout mReplaceSection;
    private final ProgressBar mProgressBar;
    private final CheckBox mTellTheWorld;
    /**
     * Stays null until the server list arrives; getCourseTime then treats the switch tab as having
     * no selection.
     */
    private OtherCoursesAdapter adapter;
    private String courseNumber;
    /**
     * Type of the populated course; while null the switch tab is unreachable and the fetched list
     * is filtered to nothing.
     */
    private String courseType = null;
    /**
     * View id of the active tab; it starts at 0, which getCourseTime treats like the update tab.
     */
    private int tabState;
    /**
     * Handles the similar-courses request started by populateDialog.
     */
    private DownloadResponse getSimilarCoursesDr = new DownloadResponse() {
        @Override
        public void preProcessJSON(WebApiResult results) {
            try {
                // Runs on the worker thread, so the list is built here and handed to
                // getJsonResponse through preProcessObject.
                JSONArray jsonCourses = results.root.getJSONArray("courses");
                int size = jsonCourses.length();

                ArrayList<CourseTime> courseTimes = new ArrayList<>();
                CourseTime ct;

                // keep only the courses of the same type
                for (int i = 0; i < size; i++) {
                    ct = new CourseTime(jsonCourses.getJSONObject(i));
                    // Calling equals on courseType means a course with a null type never matches.
                    if (courseType != null && courseType.equals(ct.type))
                        courseTimes.add(ct);
                }

                results.preProcessObject = courseTimes;

            } catch (JSONException e) {

            }
        }

        @Override
        public void getJsonResponse(WebApiResult results) {
            if (results.preProcessObject != null) {
                @SuppressWarnings("unchecked")
                ArrayList<CourseTime> courseTimes = (ArrayList<CourseTime>) results.preProcessObject;
                adapter = new OtherCoursesAdapter(mContext, courseTimes, false);
                mRvReplace.setAdapter(adapter);

                Utils.showProgress(mProgressBar, false);
            }
        }

        @Override
        public void onError(WebApiResult results) {
            Utils.showProgress(mProgressBar, false);
        }

        @Override
        public void onCancel() {

        }
    };
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tapped view's id picks the tab.
            tabState = view.getId();

            // Without a course type any tap, including one on the switch tab, shows the update
            // tab.
            if (courseType == null)
                tabState = R.id.tab_update_btn;

            switch (tabState) {
                case R.id.tab_update_btn:
                    mUpdateTabBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.fadeBlackArea));
                    mSwitchTabBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));

                    // The title shows number and type when a type exists; otherwise it shows just
                    // the number, or an empty string when none was set.
                    if (courseType != null)
                        mCourseNum.setText(mContext.getString(R.string.update_course_popup_title, courseNumber, courseType));
                    else
                        mCourseNum.setText(mContext.getString(R.string.update_course_popup_title_no_type, courseNumber != null ? courseNumber : ""));

                    mReplaceSection.setVisibility(View.GONE);
                    mUpdateSection.setVisibility(View.VISIBLE);
                    break;

                case R.id.tab_switch_course_btn:
                    mUpdateTabBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
                    mSwitchTabBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.fadeBlackArea));

                    // Reached only with a non-null type, because of the fallback above.
                    mCourseNum.setText(mContext.getString(R.string.switch_course_popup_title, courseNumber, courseType));

                    mReplaceSection.setVisibility(View.VISIBLE);
                    mUpdateSection.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public CourseTimeDialog(Context context) {
        // Loads building names from the local database before delegating.
        this(context, getBuildings(context));
    }

    @NonNull
    private static String[] getBuildings(Context context) {
        DBManager dbm = new DBManager(context);

        ArrayList<Building> buildings = dbm.getAllBuildings();
        return Building.getBuildingsNames(buildings);
    }

    /**
     * Taking the names directly lets callers skip the database lookup.
     */
    public CourseTimeDialog(final Context context, String[] buildings) {
        super(context, R.style.courseDialog);
        mContext = context;
        mBuildings = buildings;
        this.setContentView(R.layout.dialog_edit_course);

        FontUtils fontChanger = new FontUtils(context.getAssets(), "fonts/Assistant-Light.ttf");
        fontChanger.replaceFonts((RelativeLayout) this.findViewById(R.id.course_dialog_root_layout));

        mCourseName = (EditText) this.findViewById(R.id.course_name_edit_text);
        mOkBtn = (TextView) this.findViewById(R.id.ok_btn);
        mBuildingTextView = (AutoCompleteTextView) this.findViewById(R.id.building_text_view);
        mStartHour = (EditText) this.findViewById(R.id.start_hour_edit_text);
        mEndHour = (EditText) this.findViewById(R.id.end_hour_edit_text);
        mRoomNum = (EditText) this.findViewById(R.id.room_edit_text);
        mDaySpinner = (Spinner) this.findViewById(R.id.day_spinner);
        mUpdateTabBtn = (TextView) this.findViewById(R.id.tab_update_btn);
        mSwitchTabBtn = (TextView) this.findViewById(R.id.tab_switch_course_btn);
        mCourseNum = (TextView) this.findViewById(R.id.course_num_label);
        mRvReplace = (RecyclerView) this.findViewById(R.id.other_courses_list_rv);
        mUpdateSection = (RelativeLayout) this.findViewById(R.id.update_section_layout);
        mReplaceSection = (FrameLayout) this.findViewById(R.id.switch_section_layout);
        mProgressBar = (ProgressBar) this.findViewById(R.id.other_courses_progress);
        mTellTheWorld = (CheckBox) this.findViewById(R.id.tell_the_world_check_box);

        // Must run after all view fields are assigned, since it wires listeners on them.
        initialDialog();
    }

    private void initialDialog() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>
                (mContext, R.layout.dropdown_item_line, mBuildings);

        mBuildingTextView.setAdapter(arrayAdapter);
        mBuildingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBuildingTextView.showDropDown();
            }
        });

        mDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Enlarges the text of the spinner's displayed selection, child 0, each time an item
            // is chosen.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) (adapterView.getChildAt(0))).setTextSize(20);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        TextView textViewBtn = ((TextView) this.findViewById(R.id.cancel_btn));
        textViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mUpdateTabBtn.setOnClickListener(tabClickListener);
        mSwitchTabBtn.setOnClickListener(tabClickListener);

        // Only the switch tab gets an initial background; the update tab keeps its layout color
        // until a tab click.
        mSwitchTabBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.fadeWhiteArea));

        mRvReplace.setHasFixedSize(true);
        mRvReplace.setLayoutManager(new LinearLayoutManager(mContext));

        // This second pass replaces the light font set in the constructor with the regular one
        // across the whole dialog.
        FontUtils fontChanger = new FontUtils(mContext.getAssets(), "fonts/Assistant-Regular.ttf");
        fontChanger.replaceFonts((ViewGroup) this.findViewById(R.id.course_dialog_root_layout));

        // The heart label gets an icon font after the bulk pass, so the pass does not overwrite
        // it.
        FontUtils.replaceOneFont(mContext.getAssets(), "fonts/Flaticon.ttf", (TextView)findViewById(R.id.heart_logo_text_view));
    }

    public void setOKButton(String label, View.OnClickListener onClickListener) {
        // The dialog does not dismiss itself on OK; the supplied listener decides what happens.
        mOkBtn.setOnClickListener(onClickListener);
        if (label != null)
            mOkBtn.setText(label);
    }

    public void populateDialog(CourseTime ct, String guid) {
        if (ct != null) {
            courseType = ct.type;
            // Only numbers longer than six characters trigger the fetch, and only their first six
            // characters are sent, e.g. "12345601" is sent as "123456".
            if (ct.number != null && ct.number.length() > 6) {
                final String postJson = "methods=[\"getCourseTimeFromDb\"]" + "&parameters={\"guid\":\"" + guid + "\", \"courseStr\":\"" + ct.number.substring(0, 6) + "\"}";
                ConnectionTask task = new ConnectionTask(getSimilarCoursesDr);
                task.execute(postJson);
                // Shown after starting the task; getJsonResponse or onError hides it.
                Utils.showProgress(mProgressBar, true);
            }

            // A null number keeps any earlier courseNumber.
            if (ct.number != null)
                courseNumber = ct.number;

            if (ct.cName != null)
                mCourseName.setText(ct.cName);
            mBuildingTextView.setText(ct.building);

            mStartHour.setText(ct.startHour);
            mEndHour.setText(ct.endHour);

            mRoomNum.setText(Building.parseID(ct.roomNum));
            // ct.day is used directly as the spinner position, the same index getCourseTime reads
            // back.
            mDaySpinner.setSelection(ct.day);

            // Opens the switch tab, which falls back to the update tab when the course has no
            // type.
            tabClickListener.onClick(mSwitchTabBtn);
        }
    }

    public boolean getTellTheWorldState() {
        // Always false on the switch tab, whatever the checkbox shows.
        return tabState != R.id.tab_switch_course_btn && mTellTheWorld.isChecked(); //only in case of update tab
    }

    public CourseTime getCourseTime() {
        CourseTime ct = null;
        // On the switch tab this returns the course chosen in the list, or null when nothing is
        // chosen or the list never loaded. Otherwise a new course time is built from the fields,
        // with the room number wrapped by the room_label_placeholder format.
        if (tabState == R.id.tab_switch_course_btn) {
            if (adapter != null && adapter.selectedCourse != null)
                ct = adapter.selectedCourse;
        } else {
            ct = new CourseTime();
            ct.cName = mCourseName.getText().toString();
            ct.building = mBuildingTextView.getText().toString();
            ct.startHour = mStartHour.getText().toString();
            ct.endHour = mEndHour.getText().toString();
            ct.roomNum = mContext.getString(R.string.room_label_placeholder, mRoomNum.getText());
            ct.day = mDaySpinner.getSelectedItemPosition();
            ct.setHoursInt();
        }

        return ct;
    }

    /**
     * Call after populateDialog: a later populateDialog with a typed course would switch to the
     * list section while the tabs stay hidden.
     */
    public void setPopupAsInsert() {
        tabClickListener.onClick(mUpdateTabBtn);

        // Hides the sharing checkbox, its label and the tab bar, leaving only the update form
        // under the add-course title.
        mTellTheWorld.setVisibility(View.GONE);
        mCourseNum.setText(mContext.getString(R.string.add_course_popup_title, courseNumber != null ? courseNumber : ""));
        this.findViewById(R.id.tabs_layout).setVisibility(View.GONE);
        this.findViewById(R.id.tell_the_world_label).setVisibility(View.GONE);
    }
}
