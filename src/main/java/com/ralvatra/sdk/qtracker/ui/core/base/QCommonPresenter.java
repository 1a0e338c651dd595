/*
 * Keeps the attached view in mView; detach nulls it, so hasView stays false until the next attach.
 */
package com.ralvatra.sdk.qtracker.ui.core.base;

public class QCommonPresenter<V extends QBaseView> implements QBasePresenter<V> {

    protected V mView;

    @Override
    public void attach(V view) {
        mView = view;
    }

    @Override
    public void detach() {
        mView = null;
    }

    @Override
    public boolean hasView() {
        return mView != null;
    }
}
