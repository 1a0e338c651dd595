/*
 * Builds each API call as a Volley request: public methods pick the URL and the Jackson target
 * type, get adds no form params, and send logs the URL and queues a JacksonRequest. The request
 * adds the token as the Authorization header when one is given, parses the body into the target
 * type, and maps Volley errors onto the two QServiceCallback failure methods. The token request
 * goes to the auth server with form parameters; every other call is a GET on the core server.
 */
package com.calvetra.sdk.qtracker.data;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.calvetra.sdk.qtracker.data.iface.QService;
import com.calvetra.sdk.qtracker.data.listener.QServiceCallback;
import com.calvetra.sdk.qtracker.data.model.response.BuildingResponse;
import com.calvetra.sdk.qtracker.data.model.response.CategoryResponse;
import com.calvetra.sdk.qtracker.data.model.response.FloorPlanResponse;
import com.calvetra.sdk.qtracker.data.model.response.NodeResponse;
import com.calvetra.sdk.qtracker.data.model.response.ProjectInfoResponse;
import com.calvetra.sdk.qtracker.data.model.response.RouteResponse;
import com.calvetra.sdk.qtracker.data.model.response.TokenResponse;
import com.calvetra.sdk.qtracker.utils.QLogger;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link QService} implementation which uses Volley and parses replies with Jackson. Volley
 * delivers every callback on the main thread.
 */
public class QVolleyService implements QService {
    /**
     * The four constants are sent as form fields of every token request next to the app id and
     * secret.
     */
    private static final String CLIENT_ID = "qtracker-sdk";
    private static final String CLIENT_SECRET = "secret";
    private static final String SCOPE = "qtracker.mobile.sdk";
    private static final String GRANT_TYPE = "password";

    /**
     * One mapper is shared by all requests; ObjectMapper can be used from several threads once set
     * up, and it is not reconfigured here.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private RequestQueue mRequestQueue;
    private String mCoreServer;
    private String mAuthServer;

    /**
     * The queue is set up as Volley.newRequestQueue does on API 9+, without that method: it also
     * refers to the Apache HTTP client, which is missing from newer platforms.
     */
    public QVolleyService(Context context, String coreServer, String authServer) {
        // Responses are cached on disk in a "volley" folder under the app's cache directory, and
        // requests go out over HttpURLConnection through HurlStack.
        this.mRequestQueue = new RequestQueue(
                new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        // The queue runs no request until started, so it is started here before any method can add
        // one.
        this.mRequestQueue.start();
        this.mCoreServer = coreServer;
        this.mAuthServer = authServer;
    }

    /**
     * Form-encoded password grant; secret must already be decrypted.
     */
    @Override
    public void obtainToken(String appId, String secret, QServiceCallback<TokenResponse> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("username", appId);
        params.put("password", secret);
        params.put("client_id", CLIENT_ID);
        params.put("client_secret", CLIENT_SECRET);
        params.put("scope", SCOPE);
        params.put("grant_type", GRANT_TYPE);
        // A null token means no Authorization header; the params go out form-encoded as the POST
        // body.
        send(Request.Method.POST, mAuthServer + EndPoint.TOKEN, null, params,
                new TypeReference<TokenResponse>() {}, callback);
    }

    @Override
    public void getProjectInfo(String token, QServiceCallback<ProjectInfoResponse> callback) {
        get(mCoreServer + EndPoint.PROJECT_INFO, token, new TypeReference<ProjectInfoResponse>() {}, callback);
    }

    @Override
    public void getBuildings(String token, QServiceCallback<List<BuildingResponse>> callback) {
        get(mCoreServer + EndPoint.BUILDINGS, token, new TypeReference<List<BuildingResponse>>() {}, callback);
    }

    @Override
    public void getFloorPlans(String token, String buildingId, QServiceCallback<List<FloorPlanResponse>> callback) {
        get(mCoreServer + EndPoint.FLOOR_PLANS(buildingId), token, new TypeReference<List<FloorPlanResponse>>() {}, callback);
    }

    @Override
    public void getNodes(String token, String buildingId, QServiceCallback<List<NodeResponse>> callback) {
        get(mCoreServer + EndPoint.NODES(buildingId), token, new TypeReference<List<NodeResponse>>() {}, callback);
    }

    @Override
    public void getCategories(String token, QServiceCallback<List<CategoryResponse>> callback) {
        get(mCoreServer + EndPoint.CATEGORIES, token, new TypeReference<List<CategoryResponse>>() {}, callback);
    }

    @Override
    public void getRoute(String token, int fromNodeNumber, int toNodeNumber, QServiceCallback<RouteResponse> callback) {
        get(mCoreServer + EndPoint.ROUTE(fromNodeNumber, toNodeNumber), token, new TypeReference<RouteResponse>() {}, callback);
    }

    /**
     * Params are null, so a GET has no body.
     */
    private <T> void get(String url, String token, TypeReference<T> type, QServiceCallback<T> callback) {
        send(Request.Method.GET, url, token, null, type, callback);
    }

    private <T> void send(int method, String url, String token, Map<String, String> params,
                          TypeReference<T> type, QServiceCallback<T> callback) {
        QLogger.d(this, "request " + url);
        // Volley runs the network call and parsing on its own threads, so this returns at once.
        mRequestQueue.add(new JacksonRequest<>(method, url, token, params, type, callback));
    }

    /**
     * Parses the reply on Volley's worker thread. A non-2xx status gives onDataError(status), an
     * unparsable reply onDataError(-1), no connection or a timeout onNetworkError().
     */
    private static class JacksonRequest<T> extends Request<T> {
        private String mToken;
        private Map<String, String> mParams;
        private TypeReference<T> mType;
        private QServiceCallback<T> mCallback;
        /**
         * Set in parseNetworkResponse on a worker thread and read in deliverResponse for the same
         * request, which Volley runs after parsing.
         */
        private int mStatusCode;

        JacksonRequest(int method, String url, String token, Map<String, String> params,
                       TypeReference<T> type, final QServiceCallback<T> callback) {
            super(method, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Both count as no usable reply, e.g. no connection or a read that took too
                    // long.
                    if (error instanceof NetworkError || error instanceof TimeoutError) {
                        callback.onNetworkError();
                    } else {
                        // A server reply with an error status gives that status, e.g. 404 gives
                        // onDataError(404); a ParseError built from a Jackson exception carries no
                        // response and gives -1.
                        callback.onDataError(error.networkResponse != null ? error.networkResponse.statusCode : -1);
                    }
                }
            });
            this.mToken = token;
            this.mParams = params;
            this.mType = type;
            this.mCallback = callback;
        }

        @Override
        public Map<String, String> getHeaders() {
            // The token is sent exactly as stored, so it must already carry its type prefix.
            return mToken != null ? Collections.singletonMap("Authorization", mToken)
                    : Collections.<String, String>emptyMap();
        }

        @Override
        protected Map<String, String> getParams() {
            // Null for GET requests; Volley then sends no body.
            return mParams;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                mStatusCode = response.statusCode;
                // The reply's cache headers decide how long DiskBasedCache keeps it.
                return Response.success(MAPPER.readValue(response.data, mType), HttpHeaderParser.parseCacheHeaders(response));
            } catch (IOException e) {
                // Jackson reports malformed or mismatched JSON as an IOException, which ends here.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // Runs only after a successful parse, with the status saved during parsing, e.g. 200.
            mCallback.onSuccess(response, mStatusCode);
        }
    }
}
