/*
 * Shows the user's badges as a three-column grid and keeps it in step with AppCache, which records
 * which badges are obtained. onActivityCreated builds the list and subscribes to AppCache, so each
 * obtained badge redraws the grid, and onDestroyView unsubscribes. The adapter calls back into
 * this fragment for badge taps, certificate generation and prize redemption, and a button opens
 * the QR scanner for a result. Prize redemption is gated by per-project flags read from shared
 * preferences.
 */
package com.ralvatra.androidapp.modules.main.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.util.SharedPreferenceManager;
import com.ralvatra.androidapp.local.model.Badge;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.ui.RecyclerViewMargin;
import com.ralvatra.androidapp.modules.main.ui.activity.BadgeDetailActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.GenerateCertActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.MainActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.RedeemPrizeActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.ScanQRCodeActivity;
import com.ralvatra.androidapp.modules.main.ui.adapter.BottomMenuBadgeRecyclerViewAdapter;

public class FragmentBottomMenuBadges extends Fragment implements AppCache.OnObtainedBadgeListener, BottomMenuBadgeRecyclerViewAdapter.BadgePageListener {

    private static final String TAG = "FragmentBottomMenuBadges";

    private BottomMenuBadgeRecyclerViewAdapter mListAdapter;

    private RecyclerView mRvBadges;
    private RelativeLayout mBtnScanQrCode;
    /**
     * Preference store read by both redeem handlers; it is set in onCreate, so it exists before
     * any click can arrive.
     */
    private SharedPreferenceManager mPreferencesManager;

    @Override
    public void onCreate(@Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPreferencesManager = SharedPreferenceManager.getInstance(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        System.out.println("FragmentBottomMenuBadges onCreateView");

        View view = inflater.inflate(R.layout.fragment_bottom_menu_badges, container, false);

        mRvBadges = view.findViewById(R.id.rv_badge);

        mBtnScanQrCode = view.findViewById(R.id.bt_qr);

        // Started through the fragment, so the result comes back to this fragment's
        // onActivityResult under REQUEST_CODE_SCAN_QR_CODE.
        mBtnScanQrCode.setOnClickListener(v -> {
            startActivityForResult(new Intent(getContext(), ScanQRCodeActivity.class), MainActivity.REQUEST_CODE_SCAN_QR_CODE);
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs mRvBadges, which onCreateView sets. It must run before the listener is added,
        // because onObtainedBadge uses mListAdapter.
        initBadgeList();

        // Registered with each view, once its list exists, and removed again in onDestroyView.
        AppCache.getInstance().addOnObtainedBadgeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws on every return to the fragment, so obtained states that changed in AppCache
        // while it was hidden show up. The check covers the case where the list has not been built
        // yet.
        if (mListAdapter != null)
        {
            mListAdapter.notifyDataSetChanged();
        }
    }

    private void initBadgeList()
    {
        mListAdapter = new BottomMenuBadgeRecyclerViewAdapter(getActivity());

        mListAdapter.setBadgePageListener(this);

        // Three spans per row; the lookup below decides how many spans each position takes.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // items of view type 1 take a single column, everything else spans the full row
                int type = mListAdapter.getItemViewType(position);
                // For example, a non-item at position 0 returns 3 and fills its own row, and items
                // at positions 1 to 3 return 1 each and share the next row.
                return type == BottomMenuBadgeRecyclerViewAdapter.VIEW_TYPE_ITEM ? 1 : 3;
            }
        });

        mRvBadges.addItemDecoration(new RecyclerViewMargin(getContext(), 3));
        mRvBadges.setLayoutManager(layoutManager);
        mRvBadges.setAdapter(mListAdapter);
    }

    /**
     * Waits one second, then looks up the badge id in the adapter. Only if it is found does it
     * scroll to the badge, record it as obtained in AppCache and redraw. An id that gives -1 is
     * dropped and nothing is recorded. new Handler() binds to the calling thread's Looper, so the
     * caller needs one, such as the main thread. mListAdapter and mRvBadges must still exist when
     * the delay ends.
     */
    public void obtainBadge(final Badge badge)
    {
        new Handler().postDelayed(() -> {
        final int pos = mListAdapter.getBadgeItemPosition(badge.getId());
        if (pos != -1)
        {
            mRvBadges.scrollToPosition(pos);

            AppCache.getInstance().obtainBadge(badge);
            mListAdapter.notifyDataSetChanged();
        }
        }, 1000);
    }

    @Override
    public void onObtainedBadge(Badge badge) {
        // The refresh is posted to the UI thread because adapter changes must happen there,
        // whichever thread AppCache notifies from.
        getActivity().runOnUiThread(() -> {
            mListAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onDestroyView() {
        AppCache.getInstance().removeOnObtainedBadgeListener(this);

        super.onDestroyView();
    }

    @Override
    public void onBadgeItemClick(Badge badge) {
        // Badges with no related beacon zone ignore taps, and no detail screen opens.
        if (badge.getRelatedBeaconZone() != null)
        {
            Intent intent = new Intent(getContext(), BadgeDetailActivity.class);
            intent.putExtra("badge", badge);
            startActivityForResult(intent, MainActivity.REQUEST_CODE_BADGE_DETAIL);
        }
    }

    @Override
    public void onGenerateCertClick() {
        Intent intent = new Intent(getContext(), GenerateCertActivity.class);
        // The certificate screen receives only the count of obtained badges, read at tap time.
        intent.putExtra("badgeCount", AppCache.getInstance().getObtainedBadgeCount());
        startActivity(intent);
    }

    @Override
    public void onRedeemFinePrizeClick() {
        // Flags are kept per project by prefixing the project id. Project "p1" reads
        // "p1_isRedeemedFinePrize" and "p1_isRedeemedGrandPrize", and an unset key counts as not
        // redeemed.
        String projectId = AppCache.getInstance().getProjectCache().getProjectInfo().getId();

        boolean isRedeemedFinePrize = mPreferencesManager.getBoolean(projectId + "_isRedeemedFinePrize", false);
        boolean isRedeemedGrandPrize = mPreferencesManager.getBoolean(projectId + "_isRedeemedGrandPrize", false);

        // Once either prize is redeemed in this project, this button does nothing. The alert
        // appears only while both flags are false.
        if (!isRedeemedFinePrize && !isRedeemedGrandPrize) {
            showRedeemPrizeAlert((dialog, which) -> startActivity(new Intent(getContext(), RedeemPrizeActivity.class)));
        }
    }

    @Override
    public void onRedeemGrandPrizeClick() {
        String projectId = AppCache.getInstance().getProjectCache().getProjectInfo().getId();

        boolean isRedeemedFinePrize = mPreferencesManager.getBoolean(projectId + "_isRedeemedFinePrize", false);
        boolean isRedeemedGrandPrize = mPreferencesManager.getBoolean(projectId + "_isRedeemedGrandPrize", false);

        // Same check as the fine prize. It opens the same RedeemPrizeActivity, with no extra
        // telling it which prize was chosen.
        if (!isRedeemedFinePrize && !isRedeemedGrandPrize) {
            showRedeemPrizeAlert((dialog, which) -> startActivity(new Intent(getContext(), RedeemPrizeActivity.class)));
        }
    }

    private void showRedeemPrizeAlert(DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogThemeRedTitle);
        builder.setTitle(getContext().getResources().getString(R.string.redeem_prize_alert_title));
        builder.setMessage(getContext().getResources().getString(R.string.redeem_prize_alert_content));
        // OK runs the caller's listener; Cancel has no listener, so it only dismisses the dialog.
        builder.setPositiveButton(R.string.ok, listener);
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog dialog = builder.create();

        // The buttons are recoloured only after show(), because AlertDialog creates its buttons
        // when it is shown and getButton returns null before that.
        dialog.show();

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        if (negativeButton != null) {
            negativeButton.setTextColor(getResources().getColor(R.color.darkGray));
        }

        if (positiveButton != null) {
            positiveButton.setTextColor(getResources().getColor(R.color.purple));
        }
    }
}
