/*
 * Shows the event's badge and gift list, with a QR-scan tile, a help page, PDF links and
 * certificate generation. The presenter is attached in onCreateView and detached in onDestroyView.
 * Gift data it loads comes back through onGiftDataReturned, which builds a fresh adapter over the
 * badge list held in AppCache. Badge changes reported by AppCache only refresh the adapter already
 * in place. Results of the redeem flow return to this fragment, while the scan and badge-detail
 * results go to the hosting activity.
 */
package com.ralvatra.androidapp.modules.main.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.util.SharedPreferenceManager;
import com.ralvatra.androidapp.local.database.DatabaseRepository;
import com.ralvatra.androidapp.local.model.Badge;
import com.ralvatra.androidapp.local.network.model.MiscellaneousResponse;
import com.ralvatra.androidapp.local.network.model.MiscellaneousResponse.Gift;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.contract.BadgesContract;
import com.ralvatra.androidapp.modules.main.presenter.BadgesPresenter;
import com.ralvatra.androidapp.modules.main.ui.RecyclerViewMargin;
import com.ralvatra.androidapp.modules.main.ui.activity.BadgeDetailActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.GenerateCertActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.MainActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.RedeemPrizeActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.ScanQRCodeActivity;
import com.ralvatra.androidapp.modules.main.ui.adapter.BadgesHelpListAdapter;
import com.ralvatra.androidapp.modules.main.ui.adapter.BottomMenuBadgeListAdapter;
import com.ralvatra.androidapp.modules.main.ui.dialog.PageDialog;

import java.util.List;

import timber.log.Timber;

public class BadgesFragment extends Fragment implements AppCache.OnObtainedBadgeListener,
        BadgesContract.View, BottomMenuBadgeListAdapter.OnBadgeActionListener {

    /**
     * RedeemPrizeActivity is started from the fragment itself, not the activity, so this code
     * comes back to the fragment's own onActivityResult.
     */
    public static final int REQUEST_REDEEM_GIFT = 1324;

    /**
     * This presenter is created per view. It must be attached before getGiftData is called,
     * because it answers through onGiftDataReturned on this view.
     */
    private BadgesContract.Presenter mBadgesPresenter;

    private SharedPreferenceManager mSharedPreferenceManager;

    public static BadgesFragment newInstance() {
        return new BadgesFragment();
    }

    //ui components
    private RecyclerView mRvBadgeList;
    private BottomMenuBadgeListAdapter mListAdapter;
    private ConstraintLayout mConstraintLayout;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mSharedPreferenceManager = SharedPreferenceManager.getInstance(getActivity());

        // Presenter
        mBadgesPresenter = new BadgesPresenter(
                new DatabaseRepository(requireContext().getApplicationContext()),
                mSharedPreferenceManager);
        mBadgesPresenter.attach(this);

        // Get Badge update
        AppCache.getInstance().addOnObtainedBadgeListener(this);

        View view = inflater.inflate(R.layout.fragment_badges, container, false);

        mRvBadgeList = view.findViewById(R.id.rv_badge);
        mRvBadgeList.addItemDecoration(new RecyclerViewMargin(getContext(), 4));

        // The event heading comes from the cached miscellaneous response, which has to be present
        // by now. Color.parseColor expects a form such as #RRGGBB and throws on text it cannot
        // parse, and setTextSize takes the number as sp.
        MiscellaneousResponse miscellaneous = AppCache.getInstance().getMiscellaneous();
        String name = miscellaneous.event.name;
        String color = miscellaneous.event.nameColor;
        int eventFont = miscellaneous.event.nameSize;
        List zones = miscellaneous.zones;
        System.out.println("BadgesFragment zones: " + zones);

        TextView eventTitle = view.findViewById(R.id.eventTitle);
        eventTitle.setText(name);
        eventTitle.setTextColor(Color.parseColor(color));
        eventTitle.setTextSize(eventFont);

        mConstraintLayout = view.findViewById(R.id.csl_qr_code);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The gift request is made here, after the view exists, because the reply builds the list
        // into mRvBadgeList.
        mBadgesPresenter.getGiftData();

        // Set QR Scanner in fragment
        mConstraintLayout.setOnClickListener((v) -> {
            Intent intent = new Intent(getContext(), ScanQRCodeActivity.class);
            // Started from the activity, so the scan result reaches the activity's
            // onActivityResult, not this fragment's.
            requireActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_SCAN_QR_CODE);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.e("<DEBUG> onActivityResult %d - %d", requestCode, resultCode);
        // Only a successful redeem counts. The flag is stored per project, so for project id "p1"
        // the key is "p1_globalRedeemable". Gifts are then reloaded so the list is rebuilt.
        if (requestCode == REQUEST_REDEEM_GIFT && resultCode == Activity.RESULT_OK) {
            String projectKey = AppCache.getInstance().getProjectCache().getProjectInfo().getId();
            mSharedPreferenceManager.setBoolean(projectKey + "_globalRedeemable", false);

            mBadgesPresenter.getGiftData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mBadgesPresenter.detach();
        AppCache.getInstance().removeOnObtainedBadgeListener(this);
    }

    @Override
    public void onObtainedBadge(Badge badge) {
        // Badge updates may arrive off the main thread. This refreshes the existing adapter, which
        // reads the badge list from AppCache; before the gift data returns there is none yet, and
        // the list built then reads the new status.
        requireActivity().runOnUiThread(() -> {
            if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onGiftDataReturned(List<Gift> gifts, boolean globalRedeemable) {
        setupList(gifts, globalRedeemable);
    }

    /**
     * Each call replaces the adapter. It takes feature switches and the banner from the cached
     * event settings, badges from AppCache and the gifts just returned.
     */
    private void setupList(List<Gift> gifts, boolean globalRedeemable) {
        mListAdapter = new BottomMenuBadgeListAdapter(
                AppCache.getInstance().getMiscellaneous().event.enableCollection,
                AppCache.getInstance().getMiscellaneous().help.display,
                AppCache.getInstance().getMiscellaneous().certificate.enable,
                AppCache.getInstance().getMiscellaneous().event.bannerImageId,
                AppCache.getInstance().getBadgeList(),
                gifts,
                this);
        mListAdapter.setGlobalRedeemable(globalRedeemable);
        GridLayoutManager glm = new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return mListAdapter.getItemViewType(i) == BottomMenuBadgeListAdapter.VIEW_TYPE_BADGE ? 1 : 3;
            }
        });

        mRvBadgeList.setLayoutManager(glm);
        mRvBadgeList.setAdapter(mListAdapter);
    }

    @Override
    public void onHelpClick() {
        // The help page is built in code. The RecyclerView is handed to PageDialog as a ready
        // view, and PageDialog adds it to its scroll body.
        BadgesHelpListAdapter badgesHelpListAdapter = new BadgesHelpListAdapter(
                AppCache.getInstance().getMiscellaneous().help.title,
                AppCache.getInstance().getMiscellaneous().help.data);
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(badgesHelpListAdapter);

        PageDialog pageDialog = new PageDialog(requireContext());
        pageDialog.setTitle(getString(R.string.help_title));
        pageDialog.setLayoutContent(recyclerView);
        pageDialog.show();

    }

    @Override
    public void onBadgeClick(Badge badge) {
        checkBadgeOrURLOnBadgeClick(badge);
    }


    public void checkBadgeOrURLOnBadgeClick(Badge badge) {
        // A badge with a null or empty PDF URL opens its detail page instead. That page is started
        // from the activity, so the detail result goes to the activity.
        if (badge.getPdfUrl() == null || badge.getPdfUrl().isEmpty()) {
            /** go to the BadgeDetailActivity page **/
            Intent intent = new Intent(getContext(), BadgeDetailActivity.class);
            intent.putExtra("badge", badge);
            requireActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_BADGE_DETAIL);
        } else {
            // Collection status comes from AppCache by badge id, not from the Badge object.
            Boolean collected = AppCache.getInstance().getBadgeStatus(badge.getId());
            Log.d("BadgesFragment", "onBadgeClick: badge.getShowURLAfterGetBadge: " + badge.getShowURLAfterGetBadge() + ", collected: " + collected);

            // The badge's own message replaces this default whenever it is non-null.
            String showMessage = "You need to collect the badge first!";
            String showMessageInput = badge.getShowMessageBeforeGetBadge();
            if (showMessageInput != null) {
                showMessage = showMessageInput;
            }
            // With showURLAfterGetBadge set, the PDF opens only after the badge is collected;
            // otherwise a dismissable alert explains why. Without the flag, the PDF opens straight
            // away.
            if (badge.getShowURLAfterGetBadge()) {
                if (collected) {
                    openPDF(badge.getPdfUrl());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(showMessage);
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                openPDF(badge.getPdfUrl());
            }
        }
    }

    @Override
    public void onGiftClick(Gift gift) {
        // A confirmation popup shows the gift's importance notice first. Only OK starts the redeem
        // screen, with the gift as an extra, while Cancel just closes the popup.
        showRedeemPopup((dialogInterface, i) -> {
            Intent intent = new Intent(getContext(), RedeemPrizeActivity.class);
            intent.putExtra("gift", gift);
            startActivityForResult(intent, REQUEST_REDEEM_GIFT);
        }, gift.importanceNotice);
    }

    @Override
    public void onCertificateClick() {

        // The certificate needs at least the configured number of obtained badges. With a minimum
        // of 5, four badges show the toast and five open GenerateCertActivity with badgeCount 5.
        if (AppCache.getInstance().getObtainedBadgeCount() >= AppCache.getInstance().getMiscellaneous().certificate.minBadgeForCertGeneration) {
            Intent intent = new Intent(getContext(), GenerateCertActivity.class);

            intent.putExtra("badgeCount", AppCache.getInstance().getObtainedBadgeCount());

            startActivity(intent);
        } else {
            Toast.makeText(requireActivity(),
                    getString(R.string.bottomMenu_badges_at_least_collect_to_generate_certificate, AppCache.getInstance().getMiscellaneous().certificate.minBadgeForCertGeneration),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    private void showRedeemPopup(DialogInterface.OnClickListener onClick, String preAlertMsg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogThemeRedTitle);
        builder.setTitle(getString(R.string.redeem_prize_alert_title));

        builder.setMessage(preAlertMsg);
        builder.setPositiveButton(R.string.ok, onClick);
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog alert = builder.create();
        alert.show();

        // The dialog's buttons can be fetched only after show() has created it. The null checks
        // cover a button that is not present.
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);

        if (negativeButton != null)
        negativeButton.setTextColor(getResources().getColor(R.color.darkGray));


        if (positiveButton != null)
        positiveButton.setTextColor(getResources().getColor(R.color.purple));
    }

    /**
     * The URL is handed to any app that can view it. When no app accepts it, startActivity throws,
     * and a toast reports that no reader app was found.
     */
    private void openPDF(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(requireActivity(), R.string.no_pdf_reader_app, Toast.LENGTH_SHORT).show();
        }
    }
}
