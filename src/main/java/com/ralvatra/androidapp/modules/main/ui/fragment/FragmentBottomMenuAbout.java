/*
 * Builds the About screen from a scrolling layout of card buttons, each wired in onCreateView to a
 * single action. Two cards open fixed web pages in WebViewActivity through its "url" extra, one
 * opens the programme activity and one hands a video id to YoutubeIntent. The special-thanks and
 * help cards open a PageDialog filled from a layout resource. The special-thanks dialog also fills
 * its three photos through a content listener after inflation.
 */
package com.ralvatra.androidapp.modules.main.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.util.YoutubeIntent;
import com.ralvatra.androidapp.modules.main.ui.activity.ProgrammeEventActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.WebViewActivity;
import com.ralvatra.androidapp.modules.main.ui.dialog.PageDialog;

public class FragmentBottomMenuAbout extends Fragment {

    private NestedScrollView rootView;
    private CardView btSchoolWebsite, btJublieeWebsite, btProgrammeEvent, btSpecialThanks, btVideo, btHelp;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (NestedScrollView) inflater.inflate(R.layout.fragment_bottom_menu_about, container, false);

        btSchoolWebsite = rootView.findViewById(R.id.bt_school_website);
        btJublieeWebsite = rootView.findViewById(R.id.bt_jubilee_website);
        btProgrammeEvent = rootView.findViewById(R.id.bt_programme_event);
        btSpecialThanks = rootView.findViewById(R.id.bt_special_thanks);
        btVideo = rootView.findViewById(R.id.bt_video);
        btHelp = rootView.findViewById(R.id.bt_help);

        // Each web card starts WebViewActivity from the hosting activity, passing its page address
        // under the "url" key.
        btSchoolWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),WebViewActivity.class);
                intent.putExtra("url","http://www.school.example/en/");
                getActivity().startActivity(intent);
            }
        });

        btJublieeWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),WebViewActivity.class);
                intent.putExtra("url","http://www.school.example/DiamondJubilee/Celebrations.php");
                getActivity().startActivity(intent);
            }
        });

        btProgrammeEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ProgrammeEventActivity.class);
                getActivity().startActivity(intent);
            }
        });

        btSpecialThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Title, layout and listener are all set before show(), because PageDialog reads
                // them only when it is first created.
                PageDialog dialog = new PageDialog(getContext());
                dialog.setTitle(getResources().getString(R.string.specialThanks_title));
                dialog.setLayoutContent(R.layout.dialog_content_special_thanks);
                dialog.setPageDialogListener(new PageDialog.PageDialogListener() {
                    @Override
                    public void onCreateContent(View v) {
                        ImageView photo1 = v.findViewById(R.id.iv_photo1);
                        ImageView photo2 = v.findViewById(R.id.iv_photo2);
                        ImageView photo3 = v.findViewById(R.id.iv_photo3);

                        // Glide loads the bundled drawables asynchronously into the three photo
                        // views.
                        Glide.with(getContext()).load(R.drawable.img_special_thanks_1).into(photo1);
                        Glide.with(getContext()).load(R.drawable.img_special_thanks_3).into(photo2);
                        Glide.with(getContext()).load(R.drawable.img_special_thanks_2).into(photo3);
                    }
                });

                dialog.show();
            }
        });

        btVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the video id is passed; YoutubeIntent decides how it is opened.
                YoutubeIntent.watchYoutubeVideo(getContext(), "PpiclhtASWs");
            }
        });

        btHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help page is static layout content, so no content listener is needed.
                PageDialog dialog = new PageDialog(getContext());
                dialog.setTitle(getActivity().getResources().getString(R.string.help_title));
                dialog.setLayoutContent(R.layout.dialog_content_help);
                dialog.show();
            }
        });

        return rootView;
    }

}
