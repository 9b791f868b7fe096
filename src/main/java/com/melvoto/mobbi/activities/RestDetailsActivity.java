/*
 * Shows one restaurant from the local database on a single screen that switches between a details
 * card and a menu list, both drawn in the same RecyclerView. onCreate reads the restaurant id from
 * the intent, loads the restaurant and login info through DBManager, and calls toggleMenuDetails
 * once so the details appear first. toggleMenuDetails swaps the adapter, title and button. The
 * first switch to the menu starts getMenuFromServer, whose ConnectionTask callbacks parse the
 * reply into a MenuItemsAdapter that later switches reuse. isMenuShown, the cached adapter and
 * getMenuTask are shared by the toggle, the back button and the download callbacks.
 */
package com.melvoto.mobbi.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvoto.mobbi.ConnectionTask;
import com.melvoto.mobbi.DownloadResponse;
import com.melvoto.mobbi.FontUtils;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.Utils;
import com.melvoto.mobbi.containers.Building;
import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.containers.RestMenuItem;
import com.melvoto.mobbi.containers.Restaurant;
import com.melvoto.mobbi.containers.WebApiResult;
import com.melvoto.mobbi.db.DBManager;

import java.util.ArrayList;

import org.json.JSONException;

public class RestDetailsActivity extends AppCompatActivity {
    /**
     * Loaded once in onCreate from the intent's id and read by both adapters and the request body;
     * it is never reloaded.
     */
    Restaurant rest;
    private RecyclerView rv;
    TextView toggleBtn;
    /**
     * True before the first toggle, so the call in onCreate shows the details. After each toggle
     * it is true exactly while the menu is on screen.
     */
    boolean isMenuShown = true;
    private TextView nameTv;
    Typeface tfBold;
    /**
     * Backgrounds for the toggle button: red while the details are shown, green while the menu is
     * shown.
     */
    Drawable greenBtn;
    Drawable redBtn;
    View progress;
    /**
     * Null until a menu request succeeds. While null, switching to the menu starts a download;
     * once set, later switches reuse it without another request.
     */
    MenuItemsAdapter mMenuItemsAdapter = null;
    /**
     * Non-null while a menu request runs, which stops a second request from starting. The success
     * and error callbacks both set it back to null.
     */
    ConnectionTask getMenuTask = null;
    private LoginInfo li;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rest_details);
        Utils.setToolBar(this);
        DBManager dbm = new DBManager(this);
        li = dbm.getLoginInfo();
        // -1 is the default when the extra is absent; in that case the activity closes without
        // building any views.
        int restID = getIntent().getIntExtra("restID", -1);
        if (restID == -1)
            finish();
        else {
            tfBold = Typeface.createFromAsset(getAssets(),
                    "fonts/Assistant-Bold.ttf");
            greenBtn = ContextCompat.getDrawable(this, R.drawable.green_square_btn_style);
            redBtn = ContextCompat.getDrawable(this, R.drawable.red_square_btn_style);
            rest = dbm.getRestaurantById(restID);
            rv = (RecyclerView) findViewById(R.id.rests_rv);
            rv.setHasFixedSize(true);
            rv.setLayoutManager(new LinearLayoutManager(this));
            ImageView logo = (ImageView) findViewById(R.id.rest_logo_image);
            // A restaurant with no stored logo keeps the layout's default image.
            if (rest.logo != null) {
                Bitmap bm = BitmapFactory.decodeByteArray(rest.logo, 0, rest.logo.length);
                logo.setImageBitmap(bm);
            }
            progress = findViewById(R.id.get_items_progress);
            nameTv = (TextView) findViewById(R.id.rest_name_title);
            toggleBtn = (TextView) findViewById(R.id.switch_menu_details_btn);
            toggleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleMenuDetails();
                }
            });
            // Because isMenuShown starts true, this first call shows the details card and leaves
            // the flag false.
            toggleMenuDetails();
        }
    }

    /**
     * Reads isMenuShown before flipping it: true shows the details card with a fresh
     * RestDetailsAdapter, and false shows the menu. The menu uses the cached adapter when there is
     * one. Otherwise the list is hidden behind the progress view while getMenuFromServer runs. On
     * a cached switch the list stays visible from the details branch.
     */
    void toggleMenuDetails() {
        if (isMenuShown) {
            nameTv.setText(getString(R.string.rest_details_title_text, rest.mName));
            RestDetailsAdapter adapter = new RestDetailsAdapter(this);
            rv.setAdapter(adapter);
            toggleBtn.setText(R.string.rest_show_menu_btn_text);
            Utils.setBackground(toggleBtn, redBtn);
            // Restores the list and hides the progress, which matters when the user switches back
            // during a menu download or after a failed one.
            rv.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        } else {
            nameTv.setText(getString(R.string.rest_menu_dialog_title, rest.mName));
            if (mMenuItemsAdapter != null) {
                rv.setAdapter(mMenuItemsAdapter);
            } else {
                getMenuFromServer();
            }

            toggleBtn.setText(R.string.rest_show_details_btn_text);
            Utils.setBackground(toggleBtn, greenBtn);
        }
        // Flipped last so that afterwards it names the view now on screen: true for the menu,
        // false for the details.
        isMenuShown = !isMenuShown;
    }

    @Override
    public void onBackPressed() {
        // Back from the menu returns to the details; back from the details leaves the activity.
        if (isMenuShown)
            toggleMenuDetails();
        else super.onBackPressed();
    }

    /**
     * Hides the list behind the progress view and, unless a request is already running, posts a
     * getRestMenu request. A second call during a running request only repeats the hide and show;
     * the running request's callbacks finish the job.
     */
    void getMenuFromServer() {
        rv.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        if (getMenuTask == null) {
            getMenuTask = new ConnectionTask(new DownloadResponse() {
                @Override
                public void preProcessJSON(WebApiResult results) {
                    try {
                        // Stores the parsed menu list on the result, where getJsonResponse reads
                        // it. A JSONException is recorded on the result instead of being thrown.
                        results.preProcessObject = RestMenuItem.setMenuItemsList(results.root);
                    } catch (JSONException e) {
                        results.exception = e;
                    }
                }

                @Override
                public void getJsonResponse(WebApiResult results) {
                    // getThis() is the activity here, since inside the callback this is the
                    // anonymous DownloadResponse. The cast relies on preProcessJSON having stored
                    // an ArrayList of RestMenuItem.
                    mMenuItemsAdapter = new MenuItemsAdapter(getThis(), (ArrayList<RestMenuItem>) results.preProcessObject);
                    progress.setVisibility(View.GONE);
                    // Shown only if the menu is still on screen; else the next switch shows it.
                    if (isMenuShown) {
                        rv.setVisibility(View.VISIBLE);
                        rv.setAdapter(mMenuItemsAdapter);
                    }
                    getMenuTask = null;
                }

                @Override
                public void onError(WebApiResult results) {
                    progress.setVisibility(View.GONE);
                    // After a failure the list stays hidden while the menu is selected. Switching
                    // to the details and back starts a new request, because the task is cleared
                    // here.
                    getMenuTask = null;
                }

                @Override
                public void onCancel() {
                }

            });
            // Form-encoded body whose values are JSON text. For guid "g1" and restID 7 it reads:
            // methods=["getRestMenu"]&parameters={"guid":"g1","restID":7}
            String postData = "methods=[\"getRestMenu\"]&parameters={\"guid\":\"" + li.guid + "\",\"restID\":" + rest.mID + "}";
            getMenuTask.execute(postData);
        }
    }

    /**
     * Adapter with exactly one row, the details card, filled from the activity's rest field rather
     * than from a list; the position is ignored.
     */
    private class RestDetailsAdapter extends RecyclerView.Adapter<RestDetailsAdapter.VH> {

        private final Context mContext;

        RestDetailsAdapter(Context context) {
            mContext = context;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_rest_details, parent, false);
            // Fonts are replaced once per inflated card, not on every bind.
            FontUtils fontChanger = new FontUtils(mContext.getAssets(), "fonts/Assistant-Light.ttf");
            fontChanger.replaceFonts((ViewGroup) v);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.mPhone.setText(rest.phoneNumber);
            holder.mFridayHours.setText(getString(R.string.friday_opening_hour, rest.fridayOpenHour, rest.fridayCloseHour));
            holder.mRegularDayHours.setText(getString(R.string.regular_day_opening_hour, rest.openHour, rest.closeHour));
            holder.mLocation.setText(rest.address);
            holder.mKosher.setText(rest.kosher);
            holder.mLink.setText( rest.link);
            // With a null coupon the coupon text is left unset; the coupon layout is hidden at the
            // end of the bind anyway.
            if (rest.isCoupon != null) {
                Utils.setTextViewWithHTML(holder.mCouponText, rest.isCoupon);
            }
            // The icon views draw their text in the Flaticon icon font.
            FontUtils.replaceOneFont(mContext.getAssets(), "fonts/Flaticon.ttf", holder.mNavBtnLogo);
            FontUtils.replaceOneFont(mContext.getAssets(), "fonts/Flaticon.ttf", holder.mHoursBtnLogo);
            FontUtils.replaceOneFont(mContext.getAssets(), "fonts/Flaticon.ttf", holder.mPhoneBtnLogo);
            FontUtils.replaceOneFont(mContext.getAssets(), "fonts/Flaticon.ttf", holder.mLinkLogo);
            FontUtils.replaceOneFont(mContext.getAssets(), "fonts/Flaticon.ttf", holder.mKosherLogo);
            FontUtils.replaceOneFont(mContext.getAssets(), "fonts/Flaticon.ttf", holder.mCouponLogo);
            holder.mLocationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.sendStatistics(li.guid,rest.mID,3);
                    Building.openMapForRestaurant(getThis(), rest.mID);
                }
            });

            holder.mPhoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.sendStatistics(li.guid, rest.mID, 2);
                    // ACTION_DIAL opens the dialer with the number from the tel: URI filled in; it
                    // does not place the call itself.
                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + rest.phoneNumber));
                    mContext.startActivity(i);
                }
            });
            // The link listener is attached only when there is a link. Without one the row is
            // hidden below, so it cannot be tapped.
            if (rest.link != null)
                holder.mLinkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.sendStatistics(li.guid, rest.mID, 1);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(rest.link));
                        mContext.startActivity(i);
                    }
                });
            if (rest.isCoupon != null)
                holder.mCouponLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses RestFragment's static helper, so both screens open the same coupon
                        // dialog, here with the activity as context.
                        RestFragment.openCouponDialog(rest, getThis(), li.guid);
                    }
                });
            // Visibility is set on every bind, after the listeners, so a null link or coupon
            // removes its row from the layout.
            holder.mLinkLayout.setVisibility((rest.link == null) ? View.GONE : View.VISIBLE);
            holder.mCouponLayout.setVisibility((rest.isCoupon == null) ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            // Always one card: the details of the single restaurant.
            return 1;
        }

        class VH extends RecyclerView.ViewHolder {
            TextView mKosher;
            TextView mLocation;
            TextView mRegularDayHours;
            TextView mFridayHours;
            TextView mPhone;
            TextView mLink;
            TextView mCouponText;
            TextView mNavBtnLogo;
            TextView mPhoneBtnLogo;
            TextView mHoursBtnLogo;
            TextView mLinkLogo;
            TextView mCouponLogo;
            TextView mKosherLogo;
            LinearLayout mCouponLayout;
            LinearLayout mLocationLayout;
            LinearLayout mPhoneLayout;
            LinearLayout mLinkLayout;

            VH(View itemView) {
                super(itemView);
                mKosher = (TextView) itemView.findViewById(R.id.rest_kosher_text);
                mLocation = (TextView) itemView.findViewById(R.id.rest_location_text);
                mRegularDayHours = (TextView) itemView.findViewById(R.id.rest_hours1_text);
                mFridayHours = (TextView) itemView.findViewById(R.id.rest_hours2_text);
                mPhone = (TextView) itemView.findViewById(R.id.rest_phone_text);
                mLink = (TextView) itemView.findViewById(R.id.rest_link_text);
                mCouponText = (TextView) itemView.findViewById(R.id.rest_details_coupon_text);
                mNavBtnLogo = (TextView) itemView.findViewById(R.id.rest_location_logo);
                mPhoneBtnLogo = (TextView) itemView.findViewById(R.id.rest_phones_logo);
                mHoursBtnLogo = (TextView) itemView.findViewById(R.id.rest_hours_logo);
                mLinkLogo = (TextView) itemView.findViewById(R.id.rest_link_logo);
                mCouponLogo = (TextView) itemView.findViewById(R.id.rest_details_coupon_logo);
                mKosherLogo = (TextView) itemView.findViewById(R.id.rest_kosher_logo);
                mCouponLayout = (LinearLayout) itemView.findViewById(R.id.rest_details_coupon_layout);
                mLocationLayout = (LinearLayout) itemView.findViewById(R.id.rest_location_layout);
                mPhoneLayout = (LinearLayout) itemView.findViewById(R.id.rest_phone_layout);
                mLinkLayout = (LinearLayout) itemView.findViewById(R.id.rest_link_layout);
            }
        }
    }

    /**
     * Lists the downloaded menu items, and a null list gives zero rows. Titles and prices use the
     * activity's bold typeface loaded in onCreate.
     */
    public class MenuItemsAdapter extends RecyclerView.Adapter<MenuItemsAdapter.CViewHolder> {
        ArrayList<RestMenuItem> mRestMenuItems;
        Context mContext;

        public MenuItemsAdapter(Context c, ArrayList<RestMenuItem> objects) {
            mRestMenuItems = objects;
            mContext = c;
        }

        @Override
        public CViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rest_menu_item_card_view, parent, false);
            FontUtils fontChanger = new FontUtils(mContext.getAssets(), "fonts/Assistant-Light.ttf");
            fontChanger.replaceFonts((ViewGroup) v);

            return new CViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CViewHolder holder, int position) {
            RestMenuItem rmi = mRestMenuItems.get(position);
            holder.mItemTitle.setText(rmi.mTitle);
            holder.mItemTitle.setTypeface(tfBold);
            holder.mItemPrice.setTypeface(tfBold);

            holder.mItemDescription.setText(rmi.mDescription);
            // A null price leaves the price empty, also on a recycled row.
            if (rmi.mPrice != null) {
                holder.mItemPrice.setText(mContext.getString(R.string.rest_menu_price_text, rmi.mPrice));
            } else {
                holder.mItemPrice.setText("");
            }
        }

        @Override
        public int getItemCount() {
            return (mRestMenuItems == null) ? 0 : mRestMenuItems.size();
        }

        class CViewHolder extends RecyclerView.ViewHolder {
            final TextView mItemTitle;
            final TextView mItemDescription;
            final TextView mItemPrice;

            CViewHolder(View itemView) {
                super(itemView);
                mItemTitle = (TextView) itemView.findViewById(R.id.rest_menu_title);
                mItemDescription = (TextView) itemView.findViewById(R.id.rest_menu_description);
                mItemPrice = (TextView) itemView.findViewById(R.id.rest_menu_price);
            }
        }
    }

    /**
     * Returns the activity for code inside anonymous listeners and callbacks, where this refers to
     * the listener object.
     */
    private RestDetailsActivity getThis() {
        return this;
    }
}
