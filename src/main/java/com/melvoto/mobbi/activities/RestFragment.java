/*
 * Lists restaurants of one type from the local database as cards and opens the details screen or a
 * coupon dialog on tap. newInstance stores the type in the arguments, onCreate reads it, and
 * onCreateView loads the login info and the restaurant list through DBManager and attaches an
 * RvAdapter. onResume attaches a fresh adapter over the same list so every row is bound again.
 * onActivityCreated sets the light font on the whole fragment view. Each card shows a name,
 * description, delivery state, an open or closed badge, a logo and, when present, a coupon.
 */
package com.melvoto.mobbi.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvoto.mobbi.FontUtils;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.Utils;
import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.containers.Restaurant;
import com.melvoto.mobbi.db.DBManager;

import java.util.ArrayList;

public class RestFragment extends Fragment {
    /**
     * Read from the arguments that newInstance sets and passed to DBManager.getAllRestaurants to
     * choose which restaurants are listed.
     */
    private int mType;
    private View mView;
    /**
     * Loaded in onCreateView and kept; onResume rebinds from this list without reading the
     * database again.
     */
    ArrayList<Restaurant> restaurants = null;
    RecyclerView rv = null;
    /**
     * Supplies the guid sent with statistics and coupon dialogs.
     */
    private LoginInfo li;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FontUtils fontChanger = new FontUtils(getContext().getAssets(), "fonts/Assistant-Light.ttf");
        // Runs after onCreateView, so getView() is the inflated layout. Row cards are inflated
        // later by the adapter and get their font there.
        fontChanger.replaceFonts((ViewGroup) getView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only newInstance fills the arguments, so the fragment must be created through it.
        mType = getArguments().getInt("type");
    }

    public static RestFragment newInstance(final int type) {

        RestFragment fragment = new RestFragment();
        // The type is kept in the fragment arguments, which survive the fragment's re-creation.
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        // On the first resume this replaces the adapter set in onCreateView straight away. Later
        // resumes rebind every row, so bind-time values such as rest.isOpen() and the badge are
        // computed again.
        if (restaurants != null && rv != null) {
            RvAdapter adapter = new RvAdapter(getContext(), restaurants);
            rv.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_rest, container, false);
        rv = (RecyclerView) mView.findViewById(R.id.rests_rv);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        DBManager dbm = new DBManager(getContext());
        li = dbm.getLoginInfo();
        // mType is already set here because onCreate runs before onCreateView.
        restaurants = dbm.getAllRestaurants(mType);
        RvAdapter adapter = new RvAdapter(getContext(), restaurants);
        rv.setAdapter(adapter);

        return mView;
    }

    /**
     * Static so RestDetailsActivity can open the same dialog. It builds a CouponDialog from the
     * restaurant id and guid and shows it.
     */
    public static void openCouponDialog(Restaurant rest, Context context, String guid) {
        CouponDialog cd = new CouponDialog(context, rest.mID, guid);
        cd.show();
    }

    /**
     * Colours and badge drawables are resolved once in the constructor and shared by every row.
     */
    private class RvAdapter extends RecyclerView.Adapter<RvAdapter.restViewHolder> {
        final Context mContext;
        final ArrayList<Restaurant> mRestaurants;
        private final int closeColor;
        private final int openColor;
        private final int neutralColor;
        private final Drawable openBg;
        private final Drawable closeBg;

        public RvAdapter(Context context, ArrayList<Restaurant> restaurants) {
            mContext = context;
            mRestaurants = restaurants;
            closeColor = ContextCompat.getColor(mContext, R.color.myColorsRed);
            openColor = ContextCompat.getColor(mContext, R.color.myColorsGreen);
            neutralColor = ContextCompat.getColor(mContext, R.color.textNegative);
            openBg = ContextCompat.getDrawable(mContext, R.drawable.v1_circle_green);
            closeBg = ContextCompat.getDrawable(mContext, R.drawable.v1_circle_red);
        }


        @Override
        public restViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_rest, parent, false);
            FontUtils fontChanger = new FontUtils(mContext.getAssets(), "fonts/Assistant-Light.ttf");
            fontChanger.replaceFonts((ViewGroup) v);

            return new restViewHolder(v);
        }

        @Override
        public void onBindViewHolder(restViewHolder holder, int position) {
            final Restaurant rest = mRestaurants.get(position);

            holder.mName.setText(rest.mName);
            holder.mDescription.setText(rest.description);
            holder.toggleDelivers(rest.deliveries);
            holder.setOpenCloseBadge(rest.isOpen(), rest.isClose);
            holder.setLogo(rest.logo);
            FontUtils.replaceOneFont(mContext.getAssets(), "fonts/Flaticon.ttf", holder.mDeliversLogo);
            FontUtils.replaceOneFont(mContext.getAssets(), "fonts/Flaticon.ttf", holder.mMenuLogo);
            FontUtils.replaceOneFont(mContext.getAssets(), "fonts/Flaticon.ttf", holder.mCouponLogo);
            // The details button and the whole card both open the details screen.
            holder.mDetailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDetailsActivity(rest);
                }
            });
            holder.mCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDetailsActivity(rest);
                }
            });

            // Visibility is set on every bind. A recycled row keeps an old coupon listener only
            // while its coupon layout is hidden.
            holder.mCouponLayout.setVisibility((rest.isCoupon == null) ? View.GONE : View.VISIBLE);
            if (rest.isCoupon != null) {
                Utils.setTextViewWithHTML(holder.mCouponText, rest.isCoupon);
                holder.mCouponLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCouponDialog(rest, getContext(), li.guid);
                    }
                });
            }
        }

        /**
         * Sends a statistic with code 5, then starts RestDetailsActivity with the id under restID,
         * the extra that activity reads with -1 as its default.
         */
        private void openDetailsActivity(Restaurant rest) {
            Utils.sendStatistics(li.guid,rest.mID,5);
            Intent intent = new Intent(getContext(), RestDetailsActivity.class);
            intent.putExtra("restID", rest.mID);
            // RestFragment.this is needed because inside the adapter, this is the adapter.
            RestFragment.this.startActivity(intent);
        }

        @Override
        public int getItemCount() {
            return (mRestaurants == null) ? 0 : mRestaurants.size();
        }

        class restViewHolder extends RecyclerView.ViewHolder {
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
            TextView mMenuLabel;
            LinearLayout mLocationLayout;
            LinearLayout mPhoneLayout;
            LinearLayout mLinkLayout;
            CardView mCv;
            TextView mName;
            TextView mDescription;
            TextView mDeliversText;
            ImageView mLogo;
            TextView mDeliversLogo;
            TextView mMenuLogo;
            TextView mOpenCloseLogo;
            TextView mOpenCloseText;
            RelativeLayout mCouponLayout;
            RelativeLayout mDetailsLayout;

            restViewHolder(View itemView) {
                super(itemView);
                mCv = (CardView) itemView.findViewById(R.id.rest_card_view);
                mName = (TextView) itemView.findViewById(R.id.rest_name_title);
                mDescription = (TextView) itemView.findViewById(R.id.rest_description_text);
                mDeliversText = (TextView) itemView.findViewById(R.id.delivers_text);
                mLogo = (ImageView) itemView.findViewById(R.id.rest_logo_image);
                mDeliversLogo = (TextView) itemView.findViewById(R.id.delivers_logo);
                mMenuLogo = (TextView) itemView.findViewById(R.id.rest_menu_btn_logo);
                mCouponLogo = (TextView) itemView.findViewById(R.id.rest_coupon_btn_logo);
                mCouponText = (TextView) itemView.findViewById(R.id.rest_coupon_btn_text);
                mOpenCloseLogo = (TextView) itemView.findViewById(R.id.open_close_badge_led);
                mOpenCloseText = (TextView) itemView.findViewById(R.id.open_close_badge_text);
                mCouponLayout = (RelativeLayout) itemView.findViewById(R.id.rest_coupon_btn_layout);
                mDetailsLayout = (RelativeLayout) itemView.findViewById(R.id.rest_menu_btn_layout);
            }

            /**
             * Delivering restaurants get the neutral colour and the delivers label; the others get
             * red text and the no-delivery label.
             */
            void toggleDelivers(boolean visible) {
                mDeliversLogo.setTextColor((visible) ? neutralColor : closeColor);
                mDeliversText.setTextColor((visible) ? neutralColor : closeColor);
                mDeliversText.setText((visible) ? R.string.delivers_label_text : R.string.no_delivers_label_text);
            }

            /**
             * The dot and text colour follow isOpen, while a non-null isClose replaces the default
             * open or closed label. For example, isOpen false with isClose null gives a red dot,
             * red text and the closed-now label.
             */
            void setOpenCloseBadge(boolean isOpen, String isClose) {
                Utils.setBackground(mOpenCloseLogo, (isOpen) ? openBg : closeBg);
                mOpenCloseText.setTextColor((isOpen) ? openColor : closeColor);
                if (isClose != null) {
                    mOpenCloseText.setText(isClose);
                } else {
                    mOpenCloseText.setText((isOpen) ? R.string.open_now_badge_label : R.string.close_now_badge_label);
                }
            }

            void setLogo(byte[] logo) {
                // A null logo clears the ImageView, so a recycled row shows no earlier logo.
                if (logo != null) {
                    Bitmap bm = BitmapFactory.decodeByteArray(logo, 0, logo.length);
                    mLogo.setImageBitmap(bm);
                } else {
                    mLogo.setImageDrawable(null);
                }
            }
        }
    }
}
