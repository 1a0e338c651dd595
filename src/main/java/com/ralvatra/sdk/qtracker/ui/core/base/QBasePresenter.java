/*
 * Contract for a presenter that attaches to, detaches from and reports its one view.
 */
package com.ralvatra.sdk.qtracker.ui.core.base;

public interface QBasePresenter<V extends QBaseView> {

    void attach(V view);
    void detach();
    boolean hasView();
}
