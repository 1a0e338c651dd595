/*
 * Shows a dialog with an optional title header, a back button and a scrolling body filled either
 * from a layout resource or from a ready-made view. Callers set the title, content and listener
 * before show(), because onCreate reads those fields when it builds the window. Once the body is
 * in place, onCreate hands the content view to the listener so the caller can fill or bind it.
 * setTitle(String) overloads the framework's CharSequence version, so a String argument only
 * stores the text for onCreate.
 */
package com.ralvatra.androidapp.modules.main.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvatra.androidapp.R;

public class PageDialog extends Dialog {

    private static final String TAG = "PageDialog";

    private ImageView ivBack;
    private LinearLayout layoutHeader;
    private TextView tvTitle;
    private ScrollView scrollView;

    private String title;

    /**
     * -1 marks "no resource". The two setLayoutContent overloads clear each other, so at most one
     * content source is set when onCreate runs.
     */
    private int layoutRes = -1;
    private View layoutView = null;
    /**
     * On the resource path this holds what inflate returns with attachToRoot true, which is the
     * scroll view itself rather than the inflated layout's root. findViewById on it still reaches
     * the inflated children.
     */
    private View contentView;

    private PageDialogListener listener;
    public interface PageDialogListener {
        void onCreateContent(View v);
    }


    public PageDialog(@NonNull Context context) {
        super(context,R.style.DialogTheme);
    }

    public void setTitle(String text){
        title = text;
    }

    public void setPageDialogListener(PageDialogListener listener){
        this.listener = listener;
    }

    public void setLayoutContent(int layoutRes){
        this.layoutRes = layoutRes;
        this.layoutView = null;
    }

    public void setLayoutContent(View layoutView){
        this.layoutView = layoutView;
        this.layoutRes = -1;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizing the window for the soft keyboard lets the scroll view shrink and keep focused
        // fields reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The no-title feature has to be requested before setContentView; the framework rejects it
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_page);
        setCanceledOnTouchOutside(false);

        ivBack = findViewById(R.id.iv_back);
        layoutHeader = findViewById(R.id.layout_header);

        tvTitle = findViewById(R.id.tv_title);
        scrollView = findViewById(R.id.scroll_layout);

        // A null title hides the whole header row instead of showing an empty title.
        if(title != null)
            tvTitle.setText(title);
        else
            layoutHeader.setVisibility(View.GONE);

        // The resource path is inflated straight into the scroll view; a view passed in is added
        // as its single child. With neither set, the body stays empty and contentView stays null.
        if(layoutRes != -1)
            contentView = LayoutInflater.from(getContext()).inflate(layoutRes, scrollView, true);
        else if(layoutView != null){
            contentView = layoutView;
            scrollView.addView(contentView);
        }

        // Touches outside are ignored, so this button and the system back key are the ways to
        // close the page. Both go through onBackPressed.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The listener runs after the content is attached, so lookups on the view succeed. It may
        // receive null when no content was set.
        if(listener != null){
            listener.onCreateContent(contentView);
        }

    }


}
