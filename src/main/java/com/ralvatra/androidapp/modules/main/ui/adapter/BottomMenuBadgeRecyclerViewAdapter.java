/*
 * Adapts a fixed badge catalogue into a scrolling page with three kinds of rows: a header at
 * adapter position 0, one row per badge at positions 1 through N, and a footer at position N+1.
 * Each bind reads live state from AppCache, and the footer also reads per-project redeem flags
 * from SharedPreferenceManager, so a refresh re-reads that state. The header shows the
 * obtained-badge count and opens a help dialog. The badge rows and footer buttons pass clicks to
 * an optional BadgePageListener. The footer enables or disables its two redeem buttons from the
 * badge count and those flags.
 */
package com.ralvatra.androidapp.modules.main.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.util.SharedPreferenceManager;
import com.ralvatra.androidapp.local.constant.LaSalleBadge;
import com.ralvatra.androidapp.local.model.Badge;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.ui.custom.BadgeView;
import com.ralvatra.androidapp.modules.main.ui.dialog.PageDialog;
import com.ralvatra.sdk.qtracker.ui.core.util.DimenUtil;

public class BottomMenuBadgeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = BottomMenuBadgeRecyclerViewAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private Context context;
    private BadgePageListener badgePageListener;

    /**
     * Minimum obtained-badge counts that make the fine and grand redeem buttons clickable. They
     * are also inserted into the condition text shown under each button.
     */
    private static final int FINE_PRIZE_BADGE = 3;
    private static final int GRAND_PRIZE_BADGE = 12;

    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. Position, not data, decides which one a row gets.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_FOOTER = 2;

    /**
     * The context is kept for inflating views, reading resources and colours, reaching
     * SharedPreferenceManager and building the help PageDialog.
     */
    public BottomMenuBadgeRecyclerViewAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setBadgePageListener(BadgePageListener badgePageListener) {
        this.badgePageListener = badgePageListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so with an empty badge catalogue (count 2) position 0 is
        // the header and position 1 is the footer.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * Turns a badge id into its adapter position by adding 1 to its catalogue index, which skips
     * the header row. For example, the badge at index 2 sits at position 3. Returns -1 when no id
     * matches. badgeId must be non-null because equals is called on it.
     */
    public int getBadgeItemPosition(String badgeId){
        for (int i = 0; i < LaSalleBadge.BADGES.length; i++) {
            if(badgeId.equals(LaSalleBadge.BADGES[i].getId())) {
                return i + 1;
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            View headerView = inflater.inflate(R.layout.item_bottom_menu_badges_header, parent, false);

            DisplayMetrics dm = DimenUtil.getScreenSize(context);
            // The division by 16 is integer division and runs before the multiply. For a screen
            // 1080 px wide this gives 1080/16 = 67, then 67 * 7 = 469 px.
            headerView.getLayoutParams().height = (dm.widthPixels/16) * 7;

            return new HeaderViewHolder(headerView);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            View footerView = inflater.inflate(R.layout.item_bottom_menu_badges_footer, parent, false);
            return new FooterViewHolder(footerView);
        } else {
            View itemView = inflater.inflate(R.layout.item_bottom_menu_badges_item, parent, false);

            DisplayMetrics dm = DimenUtil.getScreenSize(context);
            // Sets each badge row to half again a third of the screen width. At 1080 px, 1080/3 =
            // 360 and 360 * 1.5 = 540 px, truncated to an int. The integer division drops
            // remainders, so 1081 px also gives 540.
            itemView.getLayoutParams().height = (int) (1.5 * (dm.widthPixels/3));

            return new ItemViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            // The count is read again on each bind, so the header only changes when it is rebound.
            int nObtainedBadges = AppCache.getInstance().getObtainedBadgeCount();
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.badgeView.setText(nObtainedBadges + "");

            // A new dialog is built on every tap, so nothing is kept between opens.
            headerViewHolder.ivHelp.setOnClickListener(view -> {
                PageDialog pageDialog = new PageDialog(context);
                pageDialog.setTitle(context.getResources().getString(R.string.help_title));
                pageDialog.setLayoutContent(R.layout.dialog_content_help);
                pageDialog.show();
            });
        } else if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
            int obtainedBadges = AppCache.getInstance().getObtainedBadgeCount();

            SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
            String projectId = AppCache.getInstance().getProjectCache().getProjectInfo().getId();
            // Flags are stored per project under the project id plus a suffix, and default to
            // false when never written. This needs the project cache and its project info to be
            // loaded before the footer binds.
            boolean isRedeemedFinePrize = sharedPreferenceManager.getBoolean(projectId + "_isRedeemedFinePrize", false);
            boolean isRedeemedGrandPrize = sharedPreferenceManager.getBoolean(projectId + "_isRedeemedGrandPrize", false);

            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // Each update method gets both flags because redeeming either prize blocks the other
            // button as well.
            footerViewHolder.updateBtRedeemFinePrize(obtainedBadges, isRedeemedFinePrize, isRedeemedGrandPrize);
            footerViewHolder.updateBtRedeemGrandPrize(obtainedBadges, isRedeemedFinePrize, isRedeemedGrandPrize);
            footerViewHolder.bind(badgePageListener);
        } else {
            // Subtracts 1 to undo the header offset, so adapter position 1 maps to catalogue index
            // 0.
            Badge badge = LaSalleBadge.BADGES[position - 1];
            boolean isObtained = AppCache.getInstance().getBadgeStatus(badge.getId());

            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // Obtained state picks between the active and inactive image. The same state colours
            // the name and the number badge (red or light grey, with a matching text colour).
            itemViewHolder.ivBadge.setImageResource(isObtained ? badge.getActiveImageRes() : badge.getInactiveImageRes());

            itemViewHolder.tvBadge.setTextColor(isObtained
                    ? context.getResources().getColor(R.color.red)
                    : context.getResources().getColor(R.color.lightGray));
            itemViewHolder.tvBadge.setText(context.getResources().getString(badge.getNameRes()));

            // Shows the badge's own order value, not its adapter position.
            itemViewHolder.badgeView.setText(badge.getOrder() + "");
            itemViewHolder.badgeView.setTextColor(isObtained
                    ? context.getResources().getColor(R.color.bg_major)
                    : context.getResources().getColor(R.color.darkGray));
            itemViewHolder.badgeView.setBadgeColor(isObtained
                    ? context.getResources().getColor(R.color.red)
                    : context.getResources().getColor(R.color.lightGray));

            // The listener current at bind time is captured. A listener set later only reaches
            // rows that bind again.
            itemViewHolder.bind(badge, badgePageListener);
        }
    }

    @Override
    public int getItemCount() {
        // Catalogue length plus the header and footer rows. The header, item and footer positions
        // used elsewhere rely on this +2.
        return LaSalleBadge.BADGES.length + 2;  // 2 for header and footer
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView ivBadge;
        private BadgeView badgeView;
        private TextView tvBadge;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.ivBadge = itemView.findViewById(R.id.iv_item_badge);
            this.badgeView = itemView.findViewById(R.id.badge_item_badge);
            this.tvBadge = itemView.findViewById(R.id.tv_item_badge);
        }

        /**
         * Replaces any earlier click listener on a recycled row. The badge passed here is the one
         * sent to onBadgeItemClick.
         */
        public void bind(Badge badge, BadgePageListener badgePageListener) {
            itemView.setOnClickListener(view -> {
                if (badgePageListener != null) {
                    badgePageListener.onBadgeItemClick(badge);
                }
            });
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivHelp;
        private BadgeView badgeView;
        private View headerView;

        HeaderViewHolder(View headerView) {
            super(headerView);
            this.headerView = headerView;
            this.badgeView = headerView.findViewById(R.id.badge_header_item_badge);
            this.ivHelp = headerView.findViewById(R.id.iv_help);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        private View footerView;
        private RelativeLayout btGenCert;

        private RelativeLayout btRedeemFinePrize;
        private TextView tvRedeemFinePrize;
        private TextView tvRedeemFinePrizeCondition;
        private ImageView ivRedeemdFinePrize;

        private RelativeLayout btRedeemGrandPrize;
        private TextView tvRedeemGrandPrize;
        private ImageView ivRedeemGrandPrize;
        private TextView tvRedeemGrandPrizeCondition;

        FooterViewHolder(View footerView) {
            super(footerView);
            this.footerView = footerView;

            btGenCert = footerView.findViewById(R.id.bt_badge_footer_gen_cert);

            btRedeemFinePrize = footerView.findViewById(R.id.bt_badge_footer_redeem_fine);
            tvRedeemFinePrize = footerView.findViewById(R.id.tv_redeem_fine_prize);
            tvRedeemFinePrizeCondition = footerView.findViewById(R.id.tv_redeem_fine_prize_condition);
            ivRedeemdFinePrize = footerView.findViewById(R.id.iv_redeemed_fine_prize);

            btRedeemGrandPrize = footerView.findViewById(R.id.bt_badge_footer_redeem_grand);
            tvRedeemGrandPrize = footerView.findViewById(R.id.tv_redeem_grand_prize);
            tvRedeemGrandPrizeCondition = footerView.findViewById(R.id.tv_redeem_grand_prize_condition);
            ivRedeemGrandPrize = footerView.findViewById(R.id.iv_redeemed_grand_prize);
        }

        /**
         * The button is enabled only with at least 3 badges and neither prize redeemed. For
         * example, 5 badges and no flags enables it, while 5 badges with the grand prize redeemed
         * disables it.
         */
        public void updateBtRedeemFinePrize(int obtainedBadges, boolean isRedeemedFinePrize, boolean isRedeemedGrandPrize) {

            btRedeemFinePrize.setEnabled(obtainedBadges >= FINE_PRIZE_BADGE && !isRedeemedFinePrize && !isRedeemedGrandPrize);

            // Three display states. Fine already redeemed gives a pink background, redeemed text
            // and the marker image. Grand redeemed gives the not-eligible text. Otherwise the
            // redeem text shows with the condition line.
            if (isRedeemedFinePrize) {
                btRedeemFinePrize.setBackgroundResource(R.drawable.bg_pink_rectangle);
                tvRedeemFinePrize.setText(context.getResources().getString(R.string.bottomMenu_badges_redeemed_fine_prize));
                tvRedeemFinePrizeCondition.setVisibility(View.GONE);

                ivRedeemdFinePrize.setVisibility(View.VISIBLE);
            } else {
                if (isRedeemedGrandPrize) {
                    btRedeemFinePrize.setBackgroundResource(R.drawable.bg_red_rectangle_button);
                    tvRedeemFinePrize.setText(context.getResources().getString(R.string.bottomMenu_badges_notEligible_fine_prize));
                    tvRedeemFinePrizeCondition.setVisibility(View.GONE);

                    ivRedeemdFinePrize.setVisibility(View.GONE);
                } else {
                    btRedeemFinePrize.setBackgroundResource(R.drawable.bg_red_rectangle_button);
                    tvRedeemFinePrize.setText(context.getResources().getString(R.string.bottomMenu_badges_redeem_fine_prize));
                    // The threshold is passed to String.format, so the condition string resource
                    // must hold a matching format specifier.
                    tvRedeemFinePrizeCondition.setText(String.format(context.getResources().getString(R.string.bottomMenu_badges_redeem_fine_prize_ps), FINE_PRIZE_BADGE));
                    tvRedeemFinePrizeCondition.setVisibility(View.VISIBLE);

                    ivRedeemdFinePrize.setVisibility(View.GONE);
                }
            }
        }

        public void updateBtRedeemGrandPrize(int obtainedBadges, boolean isRedeemedFinePrize, boolean isRedeemedGrandPrize) {
            // Needs at least 12 badges and neither prize redeemed. With 12 badges and the fine
            // prize already redeemed, the button is disabled and the not-eligible text is shown.
            btRedeemGrandPrize.setEnabled(obtainedBadges >= GRAND_PRIZE_BADGE && !isRedeemedFinePrize && !isRedeemedGrandPrize);

            if (isRedeemedGrandPrize) {
                btRedeemGrandPrize.setBackgroundResource(R.drawable.bg_pink_rectangle);
                tvRedeemGrandPrize.setText(context.getResources().getString(R.string.bottomMenu_badges_redeemed_grand_prize));
                tvRedeemGrandPrizeCondition.setVisibility(View.GONE);

                ivRedeemGrandPrize.setVisibility(View.VISIBLE);
            } else {
                // Having redeemed the fine prize rules the grand prize out, mirroring the
                // fine-button logic.
                if (isRedeemedFinePrize) {
                    btRedeemGrandPrize.setBackgroundResource(R.drawable.bg_red_rectangle_button);
                    tvRedeemGrandPrize.setText(context.getResources().getString(R.string.bottomMenu_badges_notEligible_grand_prize));
                    tvRedeemGrandPrizeCondition.setVisibility(View.GONE);

                    ivRedeemGrandPrize.setVisibility(View.GONE);
                } else {
                    btRedeemGrandPrize.setBackgroundResource(R.drawable.bg_red_rectangle_button);
                    tvRedeemGrandPrize.setText(context.getResources().getString(R.string.bottomMenu_badges_redeem_grand_prize));
                    tvRedeemGrandPrizeCondition.setText(String.format(context.getResources().getString(R.string.bottomMenu_badges_redeem_grand_prize_ps), GRAND_PRIZE_BADGE));
                    tvRedeemGrandPrizeCondition.setVisibility(View.VISIBLE);

                    ivRedeemGrandPrize.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Clicks on a disabled redeem button are not delivered by the Android framework, so these
         * listeners only fire when the update methods enabled the button.
         */
        public void bind(final BadgePageListener badgePageListener) {
            btGenCert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (badgePageListener != null) {
                        badgePageListener.onGenerateCertClick();
                    }
                }
            });

            btRedeemFinePrize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (badgePageListener != null) {
                        badgePageListener.onRedeemFinePrizeClick();
                    }
                }
            });

            btRedeemGrandPrize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (badgePageListener != null) {
                        badgePageListener.onRedeemGrandPrizeClick();
                    }
                }
            });
        }
    }

    /**
     * Implemented by the screen hosting the list. Every call site checks for null first, so
     * leaving it unset just ignores clicks.
     */
    public interface BadgePageListener {
        void onRedeemFinePrizeClick();

        void onRedeemGrandPrizeClick();

        void onGenerateCertClick();

        void onBadgeItemClick(Badge badge);
    }
}
