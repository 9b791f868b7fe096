/*
 * Collects static helpers shared by the app's screens: day and index numbers mapped to string and
 * color resources, view and font setup, toasts, date trimming, link and share buttons, and
 * permission checks. Several helpers post requests through ConnectionTask as
 * "methods=[...]&parameters={...}" strings built by concatenation. These cover statistics, push
 * token refresh, and re-sending a request after a password prompt. The password helpers open a
 * PasswordDialog and, on OK, save the new password in the stored login info before retrying with
 * the caller's DownloadResponse.
 */
package com.melvoto.mobbi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.melvoto.mobbi.activities.HomeActivity;
import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.db.DBConsts;
import com.melvoto.mobbi.db.DBManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    //first is translated to 0
    public static int getLongHebrewDayRes(int day) {
        // Values outside 0 to 5 fall through the switch and return -1, which is not a valid
        // resource id.
        int ret = -1;
        switch (day) {
            case 0:
                ret = R.string.day_1_str;
                break;
            case 1:
                ret = R.string.day_2_str;
                break;
            case 2:
                ret = R.string.day_3_str;
                break;
            case 3:
                ret = R.string.day_4_str;
                break;
            case 4:
                ret = R.string.day_5_str;
                break;
            case 5:
                ret = R.string.day_6_str;
                break;
        }
        return ret;
    }

    //first is translated to 0
    public static int getShortHebrewDayRes(int day) {
        // Same range as the long form: 0 to 5 map to resources, and anything else returns -1.
        int ret = -1;
        switch (day) {
            case 0:
                ret = R.string.short_day_1_str;
                break;
            case 1:
                ret = R.string.short_day_2_str;
                break;
            case 2:
                ret = R.string.short_day_3_str;
                break;
            case 3:
                ret = R.string.short_day_4_str;
                break;
            case 4:
                ret = R.string.short_day_5_str;
                break;
            case 5:
                ret = R.string.short_day_6_str;
                break;
        }
        return ret;
    }

    /**
     * Cycles green, blue, red, yellow: index 5 gives 5 % 4 = 1, blue. A negative index leaves a
     * negative remainder, no case matches, and 0 is returned.
     */
    public static int getNextColorRes2(int ind) {
        int ret = 0;
        switch (ind % 4) {
            case 0:
                ret = R.color.myColorsGreen;
                break;
            case 1:
                ret = R.color.myColorsBlue;
                break;
            case 2:
                ret = R.color.myColorsRed;
                break;
            case 3:
                ret = R.color.myColorsYellow;
                break;
        }
        return ret;
    }

    /**
     * The same four colors in another order, starting with yellow: index 5 gives 1, green, and a
     * negative index returns 0.
     */
    public static int getNextColorRes(int ind) {
        int ret = 0;
        switch (ind % 4) {
            case 0:
                ret = R.color.myColorsYellow;
                break;
            case 1:
                ret = R.color.myColorsGreen;
                break;
            case 2:
                ret = R.color.myColorsRed;
                break;
            case 3:
                ret = R.color.myColorsBlue;
                break;
        }
        return ret;
    }

    /**
     * Keeps the API 16 call in its own method marked for that level, so it is reached only through
     * the version check below.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void jellyBeanSetBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Older devices have only the deprecated setter.
            view.setBackgroundDrawable(drawable);
        } else {
            jellyBeanSetBackground(view, drawable);
        }
    }

    public static void setTextViewText(String data, TextView tv) {
        // Null or empty data leaves the view's current text in place.
        if (data != null && !data.equals("")) tv.setText(data);
    }

    public static Bitmap createDrawableFromView(FragmentActivity context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The screen sizes are passed as raw ints whose mode bits are zero, so they act as
        // UNSPECIFIED specs and the view may measure to the size it wants.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // The bitmap takes the measured size, not the screen size, at four bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static void setToolBar(final AppCompatActivity context) {
        Toolbar toolbar = (Toolbar) context.findViewById(R.id.toolbar);
        FontUtils fontChanger = new FontUtils(context.getAssets(), "fonts/Assistant-Light.ttf");
        fontChanger.replaceFonts(toolbar);
        context.setSupportActionBar(toolbar);
        // After the toolbar, the fonts of the whole content view are replaced too.
        replaceFonts(context);
        if(!(context instanceof HomeActivity)) {
            context.findViewById(R.id.tool_bar_title_link).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, HomeActivity.class);
                    // CLEAR_TOP with SINGLE_TOP returns to an existing home instance and drops the
                    // activities above it instead of stacking a new one; the current activity is
                    // then finished.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                    context.finish();
                }
            });
        }
    }

    public static void onUrlClick(View v, Context c) {
        // The view must be a TextView; one view intent is started for each URL span, so text with
        // two links opens two.
        URLSpan[] urls = ((TextView) v).getUrls();
        for (URLSpan url: urls) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url.getURL()));
            c.startActivity(i);
        }
    }

    public static void replaceFonts(AppCompatActivity activity){
        //noinspection ConstantConditions
        FontUtils fontChanger = new FontUtils(activity.getAssets(), "fonts/Assistant-Light.ttf");
        fontChanger.replaceFonts((ViewGroup)activity.findViewById(android.R.id.content));
    }

    public static void releaseErrorHandler(String text, Context c) {
        Toast toast = Toast.makeText(c, text, Toast.LENGTH_LONG);
        // The message view is looked up by the platform id and may be missing, hence the null
        // check.
        TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
        if( v != null) v.setGravity(Gravity.CENTER);
        toast.show();
    }

    public static Date trimDates(Date date) {
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Date out = null;
        try {
            // Formatting to day/month/year and parsing back drops the time, giving midnight of the
            // same day in the default time zone; if parsing fails, null is returned.
            out = df.parse(df.format(date));
        }catch (Exception e) {
        }
        return out;
    }

    public static void errorHandler(Exception e, String s, Context c) {
    }

    /**
     * Shows or hides the progress view.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void showProgress(final View progressView, final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Fade length in milliseconds.
            int shortAnimTime = 200;

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Sets the final visibility again once the fade ends.
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    //for facebook page
    public static String getFacebookPageURL(Context context) {
        final String FACEBOOK_URL = "https://www.facebook.com/SampleCampusApp-100000000000001";
        final String FACEBOOK_PAGE_ID = "SampleCampusApp-100000000000001";
        PackageManager packageManager = context.getPackageManager();
        try {
            // Throws NameNotFoundException when the app package is not installed, which leads to
            // the plain web address below.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            // Installed versions at or above this version code get the facewebmodal form that
            // wraps the web address; lower ones get the page form.
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    public static void setShareButtonsListener(final Activity context, final String guid) {
        TextView mailTextView=((TextView)context.findViewById(R.id.mailLogoBtn));
        // Each button's label is drawn with the icon font.
        FontUtils.replaceOneFont(context.getAssets(), "fonts/Flaticon.ttf", mailTextView);
        mailTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data = Uri.parse("mailto:info@company.example");
                    intent.setData(data);
                    context.startActivity(intent);
                }
            });
        TextView shareBtnTextView = ((TextView)context.findViewById(R.id.shareLogoBtn));
        FontUtils.replaceOneFont(context.getAssets(), "fonts/Flaticon.ttf", shareBtnTextView);
        shareBtnTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //send statistics
                        Utils.sendStatistics(guid, -2, 0);
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = context.getString(R.string.share_message_content);
                        String shareSub = context.getString(R.string.share_message_title);
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_using_str)));
                    }
                });
        TextView facebookTextView = ((TextView)context.findViewById(R.id.facebookLogoBtn));
        FontUtils.replaceOneFont(context.getAssets(), "fonts/Flaticon.ttf", facebookTextView);
        facebookTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String facebookUrl = getFacebookPageURL(context);
                        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                        boolean openMobbiFBPage = false;
                        try{
                            context.startActivity(facebookIntent);
                            // Counted only when the activity actually started.
                            Utils.sendStatistics(guid, -2, 1);
                        }catch (Exception e) {
                            // If the app link failed to open, one more try is made with the plain
                            // web address; if the web address itself failed, nothing more is
                            // tried.
                            if(!facebookUrl.equals("https://www.facebook.com/SampleCampusApp-100000000000001")) {
                                openMobbiFBPage = true;
                            }
                        }
                        if(openMobbiFBPage) {
                            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/SampleCampusApp-100000000000001"));
                            try {
                                context.startActivity(facebookIntent);
                                Utils.sendStatistics(guid, -2, 1);
                            }catch (Exception e) {
                            }
                        }
                    }
                });
    }

    public static void setTextViewWithHTML(final TextView view, String txt) {
        if (txt != null && !txt.isEmpty()) {
            // From API 24 the flag form is used; older devices use the single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                view.setText(Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY));
            else
                view.setText(Html.fromHtml(txt));
        }
    }

    public static void refreshFCMToken(DBManager dbm, LoginInfo li) {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // With no token yet, nothing is stored or sent.
        if(refreshedToken != null) {
            // Marks the token state as OK before the request is posted.
            dbm.insertGlobalValue(DBConsts.GLOBAL_ID_FCM_TOKEN_ERROR, DBConsts.FCM_TOKEN_OK, null);
            String method = "[\"refreshFcmToken\"]";
            String parameters = "{\"guid\": \"" + li.guid + "\", \"fcmToken\": \"" + refreshedToken + "\"}";
            String postParams = "methods=" + method + "&parameters=" + parameters;
            ConnectionTask t = new ConnectionTask(null);
            t.execute(postParams);
        }
    }

    // check permission and get request for it at the end
    public static boolean checkPermission(String[] manifestPermission, int requestCode, Activity activity) {
        boolean hasPermission = false;
        // anyMissing turns true when any permission is missing. Then all of them are requested and
        // false is returned; the result arrives in the activity's permission callback.
        boolean anyMissing = false;
        // An empty array leaves anyMissing false, so true is returned and nothing is requested.
        for(String perm: manifestPermission) {
            anyMissing |= ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED;
        }
        if (anyMissing) {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, manifestPermission[0]);
            ActivityCompat.requestPermissions(activity, manifestPermission, requestCode);
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    public static void sendStatistics(String guid, int restID, int clickType) {
        ConnectionTask task = new ConnectionTask(null);
        String method = "[\"setRestStatRecord\"]";
        // restID and clickType go in as JSON numbers, and guid as a quoted string.
        String parameters = "{\"guid\": \"" + guid + "\", \"restID\": " + restID + ", \"clickType\": " + clickType + "}";
        String postParams = "methods=" + method + "&parameters=" + parameters;
        task.execute(postParams);
    }

    public static void callPasswordDialog(final String methods, final String parameters, String status, final AppCompatActivity context, final DownloadResponse dr, final LoginInfo li) {
        // Only these two statuses open the prompt; null or any other status does nothing.
        if (status != null && (status.equals("wrongCredentials") || status.equals("registerToInBarNeeded"))) {
            PasswordDialog pd = new PasswordDialog(context) ;
            pd.setStatus(status);
            pd.setOkListener(new PasswordDialog.onClickListener() {
                @Override
                public void onClick(String passwd) {
                    DBManager dbm = new DBManager(context);
                    li.passwd = passwd;
                    // Saves the new password before retrying, so later requests use it too.
                    dbm.insertLoginInfo(li);
                    ConnectionTask task = new ConnectionTask(dr);
                    // Retries the call with the same methods and parameters and the updated login;
                    // the reply goes to the caller's DownloadResponse.
                    task.execute(li.getPostParams(methods, parameters, ""));
                }
            });
            pd.show();
        }
    }

    public static void callPasswordDialogOrig(final String origPost, final String status, final Context context, final DownloadResponse dr, final LoginInfo li) {
        // The context is cast to Activity, so it must be one. The finishing check is made here
        // because the Context constructor below leaves the dialog without an activity to check.
        if (status != null && !((Activity)context).isFinishing() && (status.equals("wrongCredentials") || status.equals("registerToInBarNeeded"))) {
            PasswordDialog pd = new PasswordDialog(context) ;
            pd.setStatus(status);
            pd.setOkListener(new PasswordDialog.onClickListener() {
                @Override
                public void onClick(String passwd) {
                    DBManager dbm = new DBManager(context);
                    li.passwd = passwd;
                    dbm.insertLoginInfo(li);
                    ConnectionTask task = new ConnectionTask(dr);
                    // Hands the original post text to the updated login info to build the body for
                    // the retry.
                    task.execute(li.getPostParamFromOrigPost(origPost));
                }
            });
            pd.show();
        }
    }

    public static int convertDp2Px(Context context, int dpMeasure) {
        Resources r = context.getResources();
        // Scales by screen density and truncates: 16 dp at density 1.5 gives 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpMeasure, r.getDisplayMetrics());
    }
}
