/*
 * Frame layout that wraps one supplied view and toggles it between hidden and visible. The view
 * starts GONE and is added to fill the layer if it has no parent; show and hide change visibility
 * only when the flag says the state really changes, and a null view makes both do nothing.
 */
package com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QLoadingLayer extends FrameLayout {
    private View rootView;
    private boolean isShown;

    public QLoadingLayer(@NonNull Context context, View view) {
        super(context);
        this.rootView = view;

        construct();

    }

    private void construct(){
        isShown = false;
        if (rootView != null) {
            rootView.setVisibility(GONE);
            // A view that already has another parent is not moved, but show and hide still toggle
            // its visibility.
            if (rootView.getParent() == null)
                addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void show(){
        if(!isShown && rootView != null){
            rootView.setVisibility(VISIBLE);
            isShown = true;
        }
    }

    public void hide(){
        if(isShown && rootView != null){
            rootView.setVisibility(GONE);
            isShown = false;
        }
    }

    /**
     * Reports the flag rather than View's usual check of this view and its ancestors.
     */
    @Override
    public boolean isShown(){
        return isShown;
    }
}
