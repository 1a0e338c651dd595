/*
 * Builds the flat row list of the badge board by offsets: one header, then the badges only when
 * collection is enabled, then the gifts, then the certificate row only when enabled, and maps each
 * position to a view type and list index. Holders read AppCache while binding, so each row shows
 * the obtained count and badge status as they were at its last bind. Every user action goes to the
 * one OnBadgeActionListener given by the owner; the adapter itself decides only which gift rows
 * are clickable.
 */
package com.ralvatra.androidapp.modules.main.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.local.model.Badge;
import com.ralvatra.androidapp.local.network.GlideUtils;
import com.ralvatra.androidapp.local.network.model.MiscellaneousResponse.Gift;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.ui.custom.BadgeView;

import java.util.List;

/**
 * Badge board of the current event. Position 0 is the header (banner, obtained count, help), then
 * the badges (view type 1, one grid column each; none when collection is disabled), one row per
 * gift and, when the certificate is enabled, the certificate row last. Obtained states are read
 * from AppCache at bind time.
 */
public class BottomMenuBadgeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values are what getItemViewType returns, and RecyclerView reuses a holder only between
     * rows with the same value.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_BADGE = 1;
    public static final int VIEW_TYPE_GIFT = 2;
    public static final int VIEW_TYPE_CERTIFICATE = 3;

    private boolean mEnableCollection;
    private boolean mDisplayHelp;
    private boolean mEnableCertificate;
    private String mBannerImageId;
    private List<Badge> mBadgeList;
    private List<Gift> mGiftList;
    private OnBadgeActionListener mOnBadgeActionListener;
    /**
     * Starts false, so no gift row is clickable until setGlobalRedeemable(true) is called.
     */
    private boolean mGlobalRedeemable;

    public BottomMenuBadgeListAdapter(boolean enableCollection, boolean displayHelp, boolean enableCertificate,
                                      String bannerImageId, List<Badge> badgeList, List<Gift> giftList,
                                      OnBadgeActionListener listener) {
        mEnableCollection = enableCollection;
        mDisplayHelp = displayHelp;
        mEnableCertificate = enableCertificate;
        mBannerImageId = bannerImageId;
        mBadgeList = badgeList;
        mGiftList = giftList;
        mOnBadgeActionListener = listener;
    }

    /**
     * False once a gift has been redeemed in this project: no gift row takes clicks after that.
     */
    public void setGlobalRedeemable(boolean globalRedeemable) {
        // Applies to rows bound afterwards; rows already bound keep their enabled state until they
        // are bound again.
        mGlobalRedeemable = globalRedeemable;
    }

    /**
     * With collection off the badge list is kept but gives no rows, so gifts start at position 1.
     */
    private int getBadgeCount() {
        return mEnableCollection ? mBadgeList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 4 badges, 2 gifts, certificate on gives 0 header, 1 to 4 badges, 5 and 6 gifts,
        // 7 certificate; with collection off it gives 0 header, 1 and 2 gifts, 3 certificate.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (position <= getBadgeCount()) {
            return VIEW_TYPE_BADGE;
        } else if (position <= getBadgeCount() + mGiftList.size()) {
            return VIEW_TYPE_GIFT;
        }
        // Reached only at the last position when the certificate is enabled, because getItemCount
        // adds that row only then.
        return VIEW_TYPE_CERTIFICATE;
    }

    @Override
    public int getItemCount() {
        return 1 + getBadgeCount() + mGiftList.size() + (mEnableCertificate ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_bottom_menu_badge_list_header, parent, false));
        } else if (viewType == VIEW_TYPE_BADGE) {
            return new BadgeViewHolder(inflater.inflate(R.layout.item_bottom_menu_badges_item, parent, false));
        } else if (viewType == VIEW_TYPE_GIFT) {
            return new GiftViewHolder(inflater.inflate(R.layout.item_bottom_menu_badge_list_gift, parent, false));
        }
        // The certificate row has no per-row data, so its click listener is attached once here and
        // onBindViewHolder has no branch for it.
        View certificateView = inflater.inflate(R.layout.item_bottom_menu_badge_list_certificate, parent, false);
        certificateView.setOnClickListener(view -> mOnBadgeActionListener.onCertificateClick());
        return new RecyclerView.ViewHolder(certificateView) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same offsets as getItemViewType: a badge at position p is list index p - 1, and
        // a gift is index p - 1 minus the badge row count.
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_HEADER) {
            ((HeaderViewHolder) holder).bind();
        } else if (viewType == VIEW_TYPE_BADGE) {
            ((BadgeViewHolder) holder).bind(mBadgeList.get(position - 1));
        } else if (viewType == VIEW_TYPE_GIFT) {
            ((GiftViewHolder) holder).bind(mGiftList.get(position - 1 - getBadgeCount()));
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIvBanner;
        private TextView mTvObtainedCount;
        private TextView mBtHelp;

        HeaderViewHolder(View itemView) {
            super(itemView);

            mIvBanner = itemView.findViewById(R.id.iv_banner);
            mTvObtainedCount = itemView.findViewById(R.id.tv_obtained_count);
            mBtHelp = itemView.findViewById(R.id.bt_help);
        }

        void bind() {
            // Without a banner id no load starts and the image view keeps its layout content.
            if (mBannerImageId != null) {
                Glide.with(itemView.getContext()).load(GlideUtils.createGlideUrl(mBannerImageId)).into(mIvBanner);
            }
            // Fills the string's two arguments with AppCache's obtained count and the full badge
            // list size.
            mTvObtainedCount.setText(itemView.getContext().getString(R.string.bottomMenu_badges_obtained_count,
                    AppCache.getInstance().getObtainedBadgeCount(), mBadgeList.size()));
            // INVISIBLE keeps the count's space in the header, whereas the help button below is
            // removed with GONE.
            mTvObtainedCount.setVisibility(mEnableCollection ? View.VISIBLE : View.INVISIBLE);
            mBtHelp.setVisibility(mDisplayHelp ? View.VISIBLE : View.GONE);
            mBtHelp.setOnClickListener(view -> mOnBadgeActionListener.onHelpClick());
        }
    }

    class BadgeViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIvBadge;
        private BadgeView mBadgeView;
        private TextView mTvBadge;

        BadgeViewHolder(View itemView) {
            super(itemView);

            mIvBadge = itemView.findViewById(R.id.iv_item_badge);
            mBadgeView = itemView.findViewById(R.id.badge_item_badge);
            mTvBadge = itemView.findViewById(R.id.tv_item_badge);
        }

        void bind(Badge badge) {
            Context context = itemView.getContext();
            // The status comes from AppCache by badge id, not from the Badge object.
            boolean isObtained = AppCache.getInstance().getBadgeStatus(badge.getId());

            // A badge not yet obtained shows faded, with grey text and number.
            Glide.with(context).load(GlideUtils.createGlideUrl(badge.getImage())).into(mIvBadge);
            mIvBadge.setAlpha(isObtained ? 1f : 0.3f);
            mTvBadge.setText(badge.getName());
            mTvBadge.setTextColor(context.getResources().getColor(isObtained ? R.color.red : R.color.darkGray));
            // Shows the badge's order number, turned into text by concatenation.
            mBadgeView.setText(badge.getOrder() + "");
            mBadgeView.setTextColor(context.getResources().getColor(isObtained ? R.color.bg_major : R.color.darkGray));
            mBadgeView.setBadgeColor(context.getResources().getColor(isObtained ? R.color.red : R.color.lightGray));

            // Every badge row is clickable, obtained or not; the listener decides what follows.
            itemView.setOnClickListener(view -> mOnBadgeActionListener.onBadgeClick(badge));
        }
    }

    class GiftViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIvGift;
        private TextView mTvGiftName;
        private TextView mTvGiftCondition;

        GiftViewHolder(View itemView) {
            super(itemView);

            mIvGift = itemView.findViewById(R.id.iv_gift);
            mTvGiftName = itemView.findViewById(R.id.tv_gift_name);
            mTvGiftCondition = itemView.findViewById(R.id.tv_gift_condition);
        }

        void bind(Gift gift) {
            Context context = itemView.getContext();

            Glide.with(context).load(GlideUtils.createGlideUrl(gift.imageId)).into(mIvGift);
            mTvGiftName.setText(gift.name);
            // A redeemed gift shows the redeemed text; otherwise the condition text takes the
            // number of badges the gift needs.
            mTvGiftCondition.setText(gift.redeemed
                    ? context.getString(R.string.bottomMenu_badges_gift_redeemed)
                    : context.getString(R.string.bottomMenu_badges_gift_condition, gift.numberOfBadges));
            itemView.setBackgroundResource(gift.redeemed ? R.drawable.bg_pink_rectangle : R.drawable.bg_red_rectangle_button);

            // A disabled row takes no clicks, so this is what gates redemption.
            itemView.setOnClickListener(view -> mOnBadgeActionListener.onGiftClick(gift));
            // Example: a gift needing 5 badges with 4 obtained is disabled; once a fifth is
            // obtained it enables only on rebind, and only if the gift is enabled, not redeemed
            // and global redeeming is on.
            itemView.setEnabled(gift.enable && !gift.redeemed && mGlobalRedeemable
                    && AppCache.getInstance().getObtainedBadgeCount() >= gift.numberOfBadges);
        }
    }

    /**
     * Callbacks come from view clicks, so each runs on the main thread.
     */
    public interface OnBadgeActionListener {
        void onHelpClick();

        void onBadgeClick(Badge badge);

        void onGiftClick(Gift gift);

        void onCertificateClick();
    }
}
