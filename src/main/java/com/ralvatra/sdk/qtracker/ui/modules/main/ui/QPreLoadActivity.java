/*
 * Abstract activity that hands login and preloading to a presenter, which is created with the
 * activity and attached for its lifetime; preload() starts the work, and both authentication
 * callbacks are empty here.
 */
package com.ralvatra.sdk.qtracker.ui.modules.main.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ralvatra.sdk.qtracker.ui.modules.main.contract.QPreLoadContract;
import com.ralvatra.sdk.qtracker.ui.modules.main.presenter.QPreLoadPresenter;

public abstract class QPreLoadActivity extends AppCompatActivity implements QPreLoadContract.View{

    private final String TAG = QPreLoadActivity.class.getSimpleName();

    /**
     * Built during field initialisation, before onCreate runs, so the presenter exists before
     * attach is called.
     */
    private QPreLoadContract.Presenter mPresenter = new QPreLoadPresenter(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        System.out.println("QPreLoadActivityon onCreate");
        super.onCreate(savedInstanceState);
        // Attached only after super.onCreate, so the presenter sees a created activity.
        mPresenter.attach(this);

    }

    @Override
    protected void onDestroy() {
        // Detached before super.onDestroy tears the activity down.
        mPresenter.detach();
        super.onDestroy();
    }

    /**
     * Between onCreate and onDestroy, this call reaches an attached presenter.
     */
    public void preload() {
        mPresenter.loginAndPreLoad();
    }

    @Override
    public void onAuthenticationFail() {

    }

    @Override
    public void onAuthenticationSuccess(String customerToken) {

    }
}
