/*
 * Gathers the string keys and integer codes shared across the app. These are key names for stored
 * records and JSON fields grouped by subject, numeric ids for global settings, bundled-asset and
 * web URLs, and a few intent and status values. Every member is a public static final constant
 * built from literals, so the class holds no state and needs no instance. VacationDate reads its
 * JSON through several of these keys.
 */
package com.melvoto.mobbi.db;

/**
 * Each String and int here is a compile-time constant, so javac copies its value into every class
 * that reads it. After changing a value, recompile those classes as well, or they keep the old
 * value.
 */
public class DBConsts {

	//**************** Location ****************
	public final static String location_tc		= "buildingLatLng";
	
	public final static String location_lat_tc	= "locationLat";
	public final static String location_lng_tc	= "locationLng";

	public static final String buildings_t       = "buildings";
	public static final String building_title_tc = "buildingTitle";
	public static final String address_tc        = "address";
	public static final String name_tc           = "sName";
	public static final String link_tc           = "link";
	public static final String guid_tc           = "guidCol";
	
	//**************** gradeDetails ****************
	public final static String grades_t  		= "grades";
	public final static String mid_grades_t  	= "midGrades";

	public static final String g_date_tc        = "gradeDate";
	public static final String gradeID_tc       = "gradeID";
	public static final String grade_tc         = "grade";
	public static final String gCourseID_tc     = "gCourseID";

	//**************** globals ****************
	public static final String globals_t              = "globals";
	public static final String globals_id_tc          = "globalsID";
	public static final String globals_int_value_tc   = "globalsInt";
	public static final String globals_string_value_tc= "globalsString";

	/**
	 * This id is kept apart from the Global group further down, which leaves 10 unused there; a
	 * new id must avoid every value already taken in both places.
	 */
	public static final int GLOBAL_ID_CALENDAR_ID = 10;

	//**************** years ****************
	public static final String years_t      = "years";
	public static final String yearID_tc    = "yearID";
	public static final String year_tc      = "year";
	public static final String average_tc   = "average";
	public static final String moed_tc      = "moed";
	public static final String points_tc    = "points";
	public static final String percentage_tc= "percentage";

	//**************** restaurants ****************
	public static final String restaurants_t  = "restaurants";
	public static final String restType_tc    = "restType";
	public static final String building_tc    = "building";
	public static final String logo_tc        = "logo";
	public static final String phoneNumber_tc = "phoneNumber";
	public static final String openHour_tc    = "openHour";
	public static final String closeHour_tc   = "closeHour";
	public static final String isClose_tc     = "isClose";
	public static final String isCoupon_tc    = "isCoupon";
	public static final String kosher_tc      = "kosher";
	public static final String fridayOpenHour_tc = "fridayOpenHour";
	public static final String fridayCloseHour_tc= "fridayCloseHour";

	//**************** rest_types ****************
	public static final String rest_type_t  = "restTypes";
	public static final String rest_auto_id_tc  = "restAutoID";
	public static final String rest_id_tc   = "restID";
	public static final String rest_type_id_tc=  "restTypeID";

	//**************** exam_date ****************
	public static final String exam_dates_t = "examDates";
	public static final String exam_dates_id_tc= "examDatesID";
	public final static String building_number_tc = "buildingNumber";
	public final static String room_num_tc      = "roomNum";
	public final static String notebook_number_tc= "notebookNumber";
	public final static String notebook_exist_tc = "notebookExist";
	public final static String notebookIndex_tc  = "notebookIndex";
	public static final String title_tc         = "roomNum";
	/**
	 * VacationDate reads each entry's description under this key, so renaming the value changes
	 * what that JSON parsing expects.
	 */
	public static final String description_tc     = "description";

	//**************** deliveries ****************
	public static final String deliveries_tc      				= "deliveries";
	public static final String deliveriesFromApp_tc 			= "deliveriesFromApp";

	public static final String to_student_tc          				= "toStudent";
	public static final String cookieStr_tc        				= "cookieStr";
	public static final String cookieID_tc        				= "cookieID";
	public static final String from_student_tc					= "fromStudent";
	public static final String message_tc 						= "building";

	//**************** FcmMessages ****************
	public static final String fcm_messages_t       = "FcmMessages";
	public static final String tab_position_tc 		= "tabPosition";
	public static final String fcm_messages_id_tc 	= "FcmMessageID";

	//**************** time_table ****************
	public static final String time_table_t 			= "timeTable";
	public static final String time_table_id_tc 		= "timeTableID";
	public static final String day_tc 					= "dayCol";
	/**
	 * VacationDate's JSON constructor also reads its start and end hours under these two keys.
	 */
	public static final String start_hour_tc 			= "startHour";
	public static final String end_hour_tc 				= "endHour";
	public static final String event_ID_tc 				= "eventID";
	public static final String course_type_tc 			= "courseType";
	public static final String course_id_str_tc 		= "courseIDStr";

	//**************** student_details ****************
	public static final String student_details_t 			= "StudentDetails";
	public static final String studentID_tc 				= "studentID";
	public static final String student_name_tc 				= "studentName";
	public static final String password_tc 					= "passwd";
	public static final String semester_tc 					= "semester";
	public static final String courseID_tc                  = "courseID";

	//**************** Global ****************
	public static final int GLOBAL_ID_NOT_EXIST         	= - 1;
	/**
	 * Together with the calendar id above, these ids cover 0 to 13 without repeats, and -1 sits
	 * just before them. Keep new ids distinct from all of these.
	 */
	public static final int GLOBAL_ID_VERSION_BLOCK         = 0;
	public static final int GLOBAL_ID_FCM_TOKEN_ERROR       = 1;
	public static final int GLOBAL_ID_CURRENT_VERSION       = 2;
	public static final int GLOBAL_ID_CURRENT_YEAR_TIME_TABLE     = 3;
	public static final int GLOBAL_ID_CURRENT_YEAR_EXAMS    = 4;
	public static final int GLOBAL_ID_CURRENT_SEMESTER_EXAMS= 5;
	public static final int GLOBAL_ID_CURRENT_SEMESTER_HOME = 6;
	public static final int GLOBAL_ID_CURRENT_SEMESTER_TIME_TABLE = 7;
	public static final int GLOBAL_ID_CURRENT_YEAR_HOME 	= 8;
	public static final int GLOBAL_ID_PRIVACY_STATEMENT     = 9;
	public static final int GLOBAL_ID_IS_VACATION_HOME 	    = 11;
	public static final int GLOBAL_ID_REST_TYPE_POSITION    = 12;
	public static final int GLOBAL_ID_SHOW_REST             = 13;

	/**
	 * The standard charset name accepted by Java's encoding and decoding APIs.
	 */
	public static final String UTF8_ENCODE  = "UTF-8";

	//**************** Links ****************

	public static final String url_link         = "webActivityURLExtra";
	public static final String use_menu         = "webActivityUseMenuExtra";

	public static final String baseURL = "https://www.appserver.example/api/";

	public static final String url_link_average = "file:///android_asset/html/average.html";

	public static final String url_link_tutors = "file:///android_asset/html/tutors-home.html";

	public static final String courses_t        = "courses";
	public static final String course_number_tc = "courseNumber";
	public static final String teacher_tc       = "teacher";

	// ************ Vacation Dates ************
	public static final String vacation_dates_t = "vacationDates";
	public static final String vacation_id_tc   = "vacationID";
	/**
	 * VacationDate's JSON constructor reads its start day from a literal "date" key, not from this
	 * constant, so editing this value does not affect that parsing.
	 */
	public static final String date_tc          = "sDate";

    /**
     * A non-ASCII literal; the source must be compiled as UTF-8 for this value to come through
     * intact.
     */
    public static final String FULL_YEAR_COURSE = "שנתי";

	// FCM
	public static final int FCM_TOKEN_OK        = 0;
	/**
	 * Two status codes, with 0 for success and 1 for error. They share their numbers with, but are
	 * separate from, the Global ids above.
	 */
	public static final int FCM_TOKEN_ERROR     = 1;

    public static final String OPEN_MAP_INTENT          = "open.map.intent";
    public static final String MODIFY_COURSE_INTENT     = "modifyCourseIntent";

    public static final String FACEBOOK_PAGE_ID         = "your-facebook-page-id";
    /**
     * Joining two constant strings keeps this a compile-time constant, so changing the page id
     * string is the only edit needed.
     */
    public static final String FACEBOOK_URL             = "https://www.facebook.com/" + FACEBOOK_PAGE_ID;

    // *********** Apps Versions *************
	public static final int APP_VERSION = 16;

	public static final String  allowedDevicesBLE   = "allowedDevicesBLE";
}
