package com.ralvatra.androidapp.core.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.ralvatra.androidapp.modules.main.ui.custom.BlockingBackCustomView;

/**
 * Base screen of the app. Back is first offered to the views of the content tree that handle it
 * themselves (BlockingBackCustomView); only when none of them takes it does the screen go back.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(this);
    }

    /**
     * Setup shared by every screen, also called by screens that cannot extend this class. Status
     * bar colour and crash handler are set by each screen itself.
     */
    public static void setupActivity(Activity activity) {
    }

    @Override
    public void onBackPressed() {
        if (!dispatchBackPressed(findViewById(android.R.id.content))) {
            super.onBackPressed();
        }
    }

    /**
     * Depth first, in child order. The first view that returns true consumes the back press.
     */
    private static boolean dispatchBackPressed(View view) {
        if (view instanceof BlockingBackCustomView && ((BlockingBackCustomView) view).onBackPressed()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (dispatchBackPressed(viewGroup.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
