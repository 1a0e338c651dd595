/*
 * Entry point that authenticates the app against the tracking service and then exposes the
 * service, token store, config and a lazily built data manager. create builds the service from the
 * config's server addresses and builds a token store; the chained listener, debug and cache
 * setters belong before init. init checks the config, then either reuses a stored token to fetch
 * project info, or first requests a new token with the app id and decrypted secret and then
 * fetches project info. The outcome lands in mAuthenticated, mProjectInfo and the listener, and
 * obtainDataManager depends on that project info.
 */
package com.calvetra.sdk.qtracker.core;

import android.content.Context;

import com.calvetra.sdk.qtracker.core.exception.MissingConfigException;
import com.calvetra.sdk.qtracker.core.iface.QToken;
import com.calvetra.sdk.qtracker.core.listener.AuthenticationListener;
import com.calvetra.sdk.qtracker.core.model.QProjectInfo;
import com.calvetra.sdk.qtracker.data.QBasicBitmapManager;
import com.calvetra.sdk.qtracker.data.QBasicDataManager;
import com.calvetra.sdk.qtracker.data.QBasicDownloadManager;
import com.calvetra.sdk.qtracker.data.QVolleyService;
import com.calvetra.sdk.qtracker.data.iface.QDataManager;
import com.calvetra.sdk.qtracker.data.iface.QService;
import com.calvetra.sdk.qtracker.data.listener.QServiceCallback;
import com.calvetra.sdk.qtracker.data.model.response.ProjectInfoResponse;
import com.calvetra.sdk.qtracker.data.model.response.TokenResponse;
import com.calvetra.sdk.qtracker.utils.QLogger;
import com.calvetra.sdk.qtracker.utils.SecurityUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Main class of Q Tracker SDK
 */
public class QTracker {
    private boolean mDebug = true;
    /**
     * Written only from service callbacks, so isAuthenticated stays false until a project info
     * request succeeds, and any failure sets it back to false.
     */
    private boolean mAuthenticated = false;
    /**
     * When true, init tries the token stored for the core server before requesting a new one; when
     * false, init always requests a fresh token.
     */
    private boolean mLoadCache = true;

    /**
     * Cleared at the start of each init and set only when a project info request succeeds;
     * obtainDataManager reads its tenant id.
     */
    private QProjectInfo mProjectInfo;
    private QConfig mConfig;

    private QService mService;
    private QToken mToken;
    /**
     * Built lazily by obtainDataManager and dropped by init, so a later data manager picks up the
     * tenant of the newest project info.
     */
    private QDataManager mDataManager;

    private AuthenticationListener mAuthenticationListener;

    /**
     * The server addresses are read only here, so changing them on the config after creation does
     * not affect the service.
     */
    private QTracker(Context context, QConfig config) {
        this.mConfig = config;
        this.mService = new QVolleyService(context, mConfig.getCoreServer(), mConfig.getAuthServer());
        this.mToken = new QBasicToken(context);
    }

    /**
     * QTracker factory creator method
     *
     * @param config : Config of the SDK
     * @return : The Q Tracker SDK object
     */
    public static QTracker create(Context context, QConfig config) {
        return new QTracker(context, config);
    }

    /**
     * Attach a listener to listen to the authentication progress.
     */
    public QTracker authenticationListener(AuthenticationListener listener) {
        this.mAuthenticationListener = listener;
        return this;
    }

    /**
     * Enable debug mode, which makes the SDK print logs for easier debugging.
     */
    public QTracker debug(boolean debug) {
        this.mDebug = debug;
        QLogger.enable(this.mDebug);
        return this;
    }

    public QTracker loadCache(boolean loadCache) {
        this.mLoadCache = loadCache;
        return this;
    }

    /**
     * Initiate and prepare essential data before using SDK.
     */
    public void init() {
        // Resetting both first means a repeated init does not keep data from an earlier project
        // while the new requests run; the data manager is rebuilt on its next request.
        mDataManager = null;
        mProjectInfo = null;
        QLogger.d(this, "init()");
        //check data integrity
        checkDataIntegrity();

        // Stored-token path: taken only when caching is on and a token is available for the core
        // server key; otherwise the else branch requests a new token. In both branches every
        // failure removes the stored token, so the next init falls back to a fresh token request.
        if (mLoadCache && mToken.isTokenAvailable(mConfig.getCoreServer())) {
            //obtain project info

            QLogger.d(this, "Token(from preference) loaded");
            if (mProjectInfo == null) {
                QLogger.d(this, "Need to obtain project info");
                // The stored token string is sent as it is; the fresh-token path saves it already
                // prefixed with its type.
                mService.getProjectInfo(mToken.token(), new QServiceCallback<ProjectInfoResponse>() {
                    @Override
                    public void onSuccess(ProjectInfoResponse data, int statusCode) {
                        QLogger.d(this, "Get Project Info Success");
                        mProjectInfo = QProjectInfo.convert(data);
                        mAuthenticated = true;
                        if (mAuthenticationListener != null) {
                            mAuthenticationListener.onSuccess(mToken.token());
                        }
                    }

                    @Override
                    public void onDataError(int statusCode) {
                        QLogger.d(this, "onDataError=" + statusCode);
                        mAuthenticated = false;
                        mToken.removeToken();
                        if (mAuthenticationListener != null) {
                            mAuthenticationListener.onFail();
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        QLogger.d(this, "onNetworkError()");
                        mAuthenticated = false;
                        mToken.removeToken();
                        if (mAuthenticationListener != null) {
                            mAuthenticationListener.onFail();
                        }
                    }
                });
            } else {
                mAuthenticated = true;
                if (mAuthenticationListener != null) {
                    mAuthenticationListener.onSuccess(mToken.token());
                }
            }
        } else {
            //obtain token
            mService.obtainToken(mConfig.getAppId(), SecurityUtils.decrypt(mConfig.getAppSecret()), new QServiceCallback<TokenResponse>() {
                @Override
                public void onSuccess(TokenResponse data, int statusCode) {
                    QLogger.d(this, "Get Project Info");
                    // The authorization value is the token type, a space, then the token; for
                    // example, type Bearer and token abc give Bearer abc.
                    final String projectInfoToken = data.getTokenType() + " " + data.getToken();

                    // Project info is requested before anything is saved, so a token whose project
                    // lookup fails is never stored.
                    mService.getProjectInfo(projectInfoToken, new QServiceCallback<ProjectInfoResponse>() {
                        @Override
                        public void onSuccess(ProjectInfoResponse response, int statusCode) {
                            QLogger.d(this, "Get Project Info Success");
                            mProjectInfo = QProjectInfo.convert(response);

                            QLogger.d(this, "Token(from service) obtained");

                            // Expiry is now plus the lifetime in seconds, stored as epoch
                            // milliseconds; a lifetime of 3600 received at 10:00 gives 11:00
                            // expressed in milliseconds.
                            Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.SECOND, data.getExpiredIn());
                            Date expiredDate = cal.getTime();
                            mAuthenticated = true;
                            // Saved under the core server address, the same key init checks with
                            // isTokenAvailable, so a token is reused only against the server it
                            // came from.
                            mToken.saveToken(mConfig.getCoreServer(), data.getTokenType() + " " + data.getToken(), expiredDate.getTime());

                            if (mAuthenticationListener != null) {
                                mAuthenticationListener.onSuccess(data.getToken());
                            }

                        }

                        @Override
                        public void onDataError(int statusCode) {
                            QLogger.d(this, "onDataError=" + statusCode);
                            mAuthenticated = false;
                            mToken.removeToken();
                            if (mAuthenticationListener != null) {
                                mAuthenticationListener.onFail();
                            }
                        }

                        @Override
                        public void onNetworkError() {
                            QLogger.d(this, "onNetworkError()");
                            mAuthenticated = false;
                            mToken.removeToken();
                            if (mAuthenticationListener != null) {
                                mAuthenticationListener.onFail();
                            }
                        }
                    });


                }

                // When the token request itself fails, project info is not requested; any stored
                // token is cleared and onFail is reported.
                @Override
                public void onDataError(int statusCode) {
                    QLogger.d(this, "onDataError=" + statusCode);
                    mAuthenticated = false;
                    mToken.removeToken();
                    if (mAuthenticationListener != null) {
                        mAuthenticationListener.onFail();
                    }
                }

                @Override
                public void onNetworkError() {
                    QLogger.d(this, "onNetworkError()");
                    mAuthenticated = false;
                    mToken.removeToken();
                    if (mAuthenticationListener != null) {
                        mAuthenticationListener.onFail();
                    }
                }
            });
        }
    }

    public boolean isAuthenticated() {
        return mAuthenticated;
    }

    /**
     * Determine that the SDK is in debug state or not
     */
    public boolean isDebug() {
        return mDebug;
    }

    /**
     * Requires a non-null config with a non-empty app id and secret; otherwise
     * MissingConfigException is thrown from init before any request is made.
     */
    private void checkDataIntegrity() {
        if (mConfig == null || mConfig.getAppId() == null || mConfig.getAppId().isEmpty()
                || mConfig.getAppSecret() == null || mConfig.getAppSecret().isEmpty()) {
            //Invalid config
            throw new MissingConfigException();
        }
    }

    public QProjectInfo getProjectInfo() {
        return mProjectInfo;
    }

    /**
     * Precondition: init must have succeeded, because the first call reads the tenant id from
     * mProjectInfo. The manager is built once and cached until the next init, and the context is
     * used only when building it.
     */
    public QDataManager obtainDataManager(Context context) {
        if (mDataManager == null) {
            // The download manager shares this tracker's service and token store, so it uses the
            // same servers and credentials.
            QBasicDownloadManager downloadManager = new QBasicDownloadManager(mService, mToken);
            QBasicBitmapManager bitmapManager = new QBasicBitmapManager(
                    context,
                    mConfig.getCoreServer(),
                    mProjectInfo.getTenantId(),
                    mConfig.getIconSize(),
                    mConfig.getMapIconSize()
            );
            mDataManager = new QBasicDataManager(downloadManager, bitmapManager);
        }
        return mDataManager;
    }

    public QService obtainService() {
        return mService;
    }

    public QToken obtainToken() {
        return mToken;
    }

    public QConfig obtainConfig() {
        return mConfig;
    }

    public static String version(){
        return "1.1";
    }
}
