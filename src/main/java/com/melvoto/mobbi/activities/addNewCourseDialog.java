/*
 * Shows a dialog where the user searches courses by typed text and then either picks one of the
 * matching course times or falls back to a private course built from that text. The constructor
 * binds the views, and initDialog wires the search key, the search button and the cancel button.
 * onSearchClick posts the request through ConnectionTask, with getSimilarCoursesDr as the
 * callback. preProcessJSON turns the "courses" array into CourseTime objects; getJsonResponse or
 * onError then fills or clears the list, the name label and the adapter field. The caller sets the
 * OK action and reads the choice with getCourseTime, which depends on the adapter the last
 * response left.
 */
package com.melvoto.mobbi.activities;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvoto.mobbi.ConnectionTask;
import com.melvoto.mobbi.DownloadResponse;
import com.melvoto.mobbi.FontUtils;
import com.melvoto.mobbi.OtherCoursesAdapter;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.Utils;
import com.melvoto.mobbi.containers.CourseTime;
import com.melvoto.mobbi.containers.WebApiResult;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class addNewCourseDialog extends Dialog{

	private final Context mContext;
	private final ProgressBar mProgressBar;
	private final RecyclerView mRvCoursesList;
	private final TextView mSearchStringTextView;
	private final TextView mCourseName;
	private String mCurrentYear;
	private final String mCurrentSemester;
	/**
	 * Replaced on each successful search and set to null on an empty result or an error;
	 * getCourseTime reads it to find the user's selection.
	 */
	private OtherCoursesAdapter adapter;
	
	/**
	 * setContentView must run before the findViewById calls, or they return null. The guid is kept
	 * only through the listeners and is sent with every search.
	 */
	public addNewCourseDialog (Context context, String guid, String currentSemester, String currentYear){
		super(context, R.style.courseDialog);
		setContentView(R.layout.dialog_add_new_course);
		mContext=context;
		mCurrentSemester = currentSemester;
		mCurrentYear = currentYear;
		mProgressBar = (ProgressBar) this.findViewById(R.id.other_courses_progress);
		mRvCoursesList = (RecyclerView)this.findViewById(R.id.other_courses_list_rv);
		mSearchStringTextView = (TextView)this.findViewById(R.id.search_course_edit_text);
		mCourseName = (TextView)this.findViewById(R.id.course_name_label);
		initDialog(guid);
	}
	
	/**
	 * The two Flaticon calls come after the whole-layout font change, so if those icon views sit
	 * inside the root layout, the icon font is the one that stays.
	 */
	private void initDialog(final String guid) {
		FontUtils fontChanger = new FontUtils(this.mContext.getAssets(),"fonts/Assistant-Regular.ttf");
        fontChanger.replaceFonts((ViewGroup)this.findViewById(R.id.course_dialog_root_layout));
        
        final TextView textView=(TextView)this.findViewById(R.id.search_course_btn);
        FontUtils.replaceOneFont(this.mContext.getAssets() ,"fonts/Flaticon.ttf",textView);
        TextView logoView=(TextView)this.findViewById(R.id.heart_logo_text_view);
        FontUtils.replaceOneFont(this.mContext.getAssets(),"fonts/Flaticon.ttf",logoView);
        
        mRvCoursesList.setHasFixedSize(true);
        mRvCoursesList.setLayoutManager(new LinearLayoutManager(this.mContext));

        mSearchStringTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				 // IME_ACTION_UNSPECIFIED has the same value as IME_NULL, which Android passes for
				 // the Enter key, so Enter also starts a search; returning true consumes the
				 // event.
				 if (id == R.id.search_ime ||
						 id==EditorInfo.IME_ACTION_UNSPECIFIED ||
		                    id == EditorInfo.IME_ACTION_SEARCH) {
	                   onSearchClick(guid);
	                    return true;
	                }
	                return false;
			}
        });
        
        textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSearchClick(guid);
			}
		});
        
        TextView cancelBtn=(TextView)this.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addNewCourseDialog.this.dismiss();
			}
		});
        
	}
	
	/**
	 * The dialog does not dismiss itself on OK; the given listener decides that and would normally
	 * read getCourseTime.
	 */
	public void setOkBtnListener(View.OnClickListener okBtnListener) {
		this.findViewById(R.id.ok_btn).setOnClickListener(okBtnListener);
	}
	
	/**
	 * Shared callback for every search; the fields it writes are the same ones getCourseTime
	 * reads.
	 */
	private DownloadResponse getSimilarCoursesDr=new DownloadResponse() {
		@Override
		public void preProcessJSON(WebApiResult result) {
			try {
				// On a JSON error the call counts as failed, so onError clears the list and hides
				// the progress bar.
				JSONArray jsonCourses = result.root.getJSONArray("courses");
				// Each element is parsed into its own CourseTime; a malformed element throws and
				// marks the whole result as failed.
				int size = jsonCourses.length();
				ArrayList<CourseTime> coursesTimes = new ArrayList<CourseTime>();
				for(int i = 0 ; i < size ; i++){
					CourseTime ct = new CourseTime(jsonCourses.getJSONObject(i));
					coursesTimes.add(ct);
				}
				//save on pre-process object so getJsonResponse can retrieve it
				result.preProcessObject = coursesTimes;
				
			} catch (JSONException e) {
				result.success = false;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void getJsonResponse(WebApiResult result) {
			// A null list means parsing failed, so this method does nothing; the failed result is
			// then handled by onError.
			if(result.preProcessObject != null){
				ArrayList<CourseTime> coursesTimes = (ArrayList<CourseTime>)result.preProcessObject;
				if(coursesTimes.size() > 0){
					CourseTime first = coursesTimes.get(0);
					// The label shows the name of the first match only.
					addNewCourseDialog.this.mCourseName.setText(first.cName);
					adapter = new OtherCoursesAdapter(mContext,coursesTimes, true);
					addNewCourseDialog.this.mRvCoursesList.setAdapter(adapter);
				} else {
					// An empty "courses" array is reported the same way as the "noResultFound"
					// status in onError, and clears the previous results the same way.
					Utils.releaseErrorHandler(addNewCourseDialog.this.mContext.getString(R.string.no_such_course),
	                        addNewCourseDialog.this.mContext);
					adapter = null;
					mRvCoursesList.setAdapter(null);
					mCourseName.setText("");
				}
				Utils.showProgress(mProgressBar,false);
			}
		}

		@Override
		public void onCancel() {
			//no action here
		}

		@Override
		public void onError(WebApiResult result) {
			// A null status is treated the same as "noResultFound" and shows the no-such-course
			// message; any other status clears the list silently.
			if (result.status == null||result.status.equals("noResultFound")) {
                Utils.releaseErrorHandler(addNewCourseDialog.this.mContext.getString(R.string.no_such_course),
                        addNewCourseDialog.this.mContext);
            }
            // With the adapter cleared, getCourseTime falls back to building a private course from
            // the typed text.
            adapter = null;
            mRvCoursesList.setAdapter(null);
            mCourseName.setText("");
            Utils.showProgress(mProgressBar, false);
		}
	};

	private void onSearchClick(String guid) {
		String searchPattern = mSearchStringTextView.getText()
                .toString();
        try {
            // Backslashes and quotes are escaped for the JSON string, then encoding keeps '&' and
            // '=' typed by the user from breaking the form body. If encoding throws, the raw text
            // is sent.
            searchPattern = URLEncoder.encode(searchPattern.replace("\\", "\\\\").replace("\"", "\\\""), "UTF-8");
        } catch (Exception ignored) {
        }
        // The form body has two fields: methods, naming the server call, and parameters, a JSON
        // object that carries the guid and the search text.
        String postJson = "methods=[\"getCourseTimeFromDb\"]&parameters={\"guid\":\"" + guid + "\", \"courseStr\":\"" + searchPattern + "\"}";
        ConnectionTask task = new ConnectionTask(getSimilarCoursesDr);
        task.execute(postJson);

        // The spinner is shown only after the task starts; both response paths hide it again.
        Utils.showProgress(mProgressBar, true);
	}

	/**
	 * When the user has picked a row, the adapter's own object is returned. Otherwise a private
	 * course for the current term is built, with both hours set to "00" so that setHoursInt gives
	 * 0 and 0. setID is not called, so its courseID stays -1.
	 */
	public CourseTime getCourseTime() {
		CourseTime ct = null;
		if(adapter != null && adapter.selectedCourse!=null){
			ct = adapter.selectedCourse;
		} else {
			ct = new CourseTime();
			ct.semester = mCurrentSemester;	
			ct.year=mCurrentYear;
			ct.startHour="00";
			ct.endHour="00";
			ct.type=mContext.getString(R.string.private_course_type);
			ct.setHoursInt();
			ct.number=mSearchStringTextView.getText().toString();
			// A 7-character entry is split as 2-3-2, so "1234567" becomes "12-345-67"; any other
			// length is kept as typed.
			if(ct.number.length()==7){
			    ct.number=ct.number.substring(0,2)+"-"+ct.number.substring(2,5)+"-"+ct.number.substring(5);
			}
		}
		return ct;
	}
	
}
