/*
 * Sends one JSON request at a time and routes its outcome to that request's PageCallback.
 * loadRequest builds a new callback and new headers, fills the {key} placeholders in the URL from
 * req.args, and starts the call. It ignores new requests while loading is true. A 200 answer ends
 * the request and calls onResult. A 403 on a login-required request starts a token refresh or a
 * login dialog, whose outcome returns through mAuthCallback, while any other 403 drops the stored
 * token and retries. Other codes show a toast and call onError. mRequest, mCallback and mTries
 * carry the request through these steps, and end() clears the loading flag and the try count.
 */
package net.evvavan.imgurbrowser.misc;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import net.evvavan.imgurbrowser.account.login.AuthenticationCallback;
import net.evvavan.imgurbrowser.account.login.LoginDialog;
import net.evvavan.imgurbrowser.account.login.LoginManager;
import net.evvavan.imgurbrowser.util.Imgur;

import org.json.JSONObject;

public class PageFetcher {
    /**
     * loadRequest sets this and the answer clears it. While it is true, loadRequest drops any new
     * request instead of queueing it.
     */
    public boolean loading = false;
    /**
     * Counts the retries of the current request, starting at 0 on the first send.
     */
    public int mTries = 0;
    public Request mRequest;
    /**
     * Handles the result of the refresh or login started by a 403 on a forceLogin request. Success
     * resends the request through retry, so the resend counts toward the retry limit.
     */
    public AuthenticationCallback mAuthCallback = new AuthenticationCallback() {
        @Override
        public void authenticated() {
            retry();
        }

        @Override
        public void error() {
            // The refresh or login failed, so the caller hears that its request was refused.
            end();
            // The status reported here is the one held by the callback of the refused request.
            mRequest.callback.onError(mCallback.getStatus());
        }
    };
    private Context mContext;
    /**
     * The progress bar may be null, so every use checks it first.
     */
    private ProgressBar mProgress;

    private AjaxCallback<JSONObject> mCallback;
    private LoginManager mLogin;

    public PageFetcher(Context pContext, ProgressBar pProgress) {
        mContext = pContext;
        mProgress = pProgress;
    }

    private void end() {
        loading = false;
        mTries = 0;
        if (mProgress != null)
            mProgress.setVisibility(View.GONE);
    }

    public void retry() {
        // On the first refusal mTries goes from 0 to 1, and since 1 < 2 the request is resent. On
        // the second it goes from 1 to 2 and the request ends.
        mTries += 1;
        if (mProgress != null)
            mProgress.setVisibility(View.GONE);

        // Allows one retry per refused request. mTries goes back to zero in end(), however the
        // request ends; a request refused again after its retry shows the toast and its caller
        // hears the refusal.
        if (mTries < 2)
            loadRequest(mRequest);
        else {
            end();
            Toast.makeText(mContext, "Please try again later.", Toast.LENGTH_LONG).show();
            mRequest.callback.onError(mCallback.getStatus());
        }
    }

    private void initCallback() {

        // A new callback is built for each send, so the URL and headers of an earlier request are
        // not carried over.
        mCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // loading is cleared first, so that retry and the login flow below can call
                // loadRequest again.
                loading = false;
                if (status.getCode() == 403) {
                    if (mRequest.forceLogin) {
                        // Without a refresh token a fresh login is needed, so the dialog opens and
                        // the caller hears the refusal at once. If the login later succeeds,
                        // mAuthCallback still resends, so the caller may get onError now and
                        // onResult later.
                        if (mLogin.getUser().refresh_token == null) {
                            new LoginDialog(mContext, mAuthCallback);
                            mRequest.callback.onError(status);
                        } else {
                            // With a refresh token, a new access token is fetched, and
                            // mAuthCallback then either resends the request or reports the
                            // failure.
                            mLogin.getNewToken(mAuthCallback);
                        }
                    } else {
                        // The stored token is dropped, so the retry goes out with the Client-ID
                        // header. An anonymous request sent no token and has no LoginManager.
                        if (!mRequest.forceAnonymous) {
                            mLogin.getUser().token = null;
                            mLogin.save();
                        }
                        PageFetcher.this.retry();
                    }
                } else if (status.getCode() == 200) {
                    end();
                    mRequest.callback.onResult(json, status);
                } else {
                    // Any code other than 200 or 403 ends up here.
                    if (status.getMessage() != null) {
                        Log.w("Connection error", status.getMessage());
                    }
                    end();
                    Toast.makeText(mContext, "An error accoured please try again;", Toast.LENGTH_SHORT).show();
                    mRequest.callback.onError(status);
                }
            }
        };
        // This makes AQuery parse the response body as a JSONObject before callback runs.
        mCallback.type(JSONObject.class);
    }

    private void initHeaders() {
        // setAgent is static, so the agent applies to every AQuery call, not only this one.
        AbstractAjaxCallback.setAgent(Imgur.agent);
        if (!mRequest.forceAnonymous) {
            // mLogin is set only here, for non-anonymous requests, and the 403 handling in
            // callback uses it.
            mLogin = new LoginManager(mContext);
            String token = mLogin.getUser().token;
            // A null or empty token falls back to the Client-ID header, so the request goes out
            // without a signed-in user.
            if (token != null && token.length() > 0) {
                mCallback.header("Authorization", "Bearer " + token);
            } else
                mCallback.header("Authorization", "Client-ID " + Imgur.client_id);
        } else {
            mCallback.header("Authorization", "Client-ID " + Imgur.client_id);
        }
        mCallback.header("X-Mashape-Authorization", Imgur.mashpe_key);
    }

    /**
     * The request's url must be non-null, and every args value must be non-null for
     * String.replace.
     */
    public void loadRequest(Request pReq) {
        if (!loading) {
            // mRequest changes only when a send starts. A call made while loading leaves the
            // current request in place and drops pReq.
            mRequest = pReq;
            initCallback();
            initHeaders();

            AQuery aq = new AQuery(mContext);
            if (mProgress != null) {
                if (mRequest.progress)
                    mProgress.setVisibility(View.VISIBLE);
                else
                    mProgress.setVisibility(View.GONE);
            }
            loading = true;

            String url = mRequest.url.url;
            for (String key : mRequest.args.keySet()) {
                // For example, "a/{username}/{page}" with the args username=u1 and page=2 becomes
                // "a/u1/2". Keys with no matching placeholder change nothing, and placeholders
                // with no matching key stay in the URL.
                url = url.replace("{" + key + "}", mRequest.args.get(key));
            }

            mCallback.url(url);

            // MULTIPART is sent as a POST, the same as POST.
            if (mRequest.method == Request.Method.GET)
                mCallback.method(AQuery.METHOD_GET);
            else if (mRequest.method == Request.Method.POST)
                mCallback.method(AQuery.METHOD_POST);
            else if (mRequest.method == Request.Method.MULTIPART)
                mCallback.method(AQuery.METHOD_POST);
            else if (mRequest.method == Request.Method.DELETE)
                mCallback.method(AQuery.METHOD_DELETE);

            if (mRequest.params != null && mRequest.params.size() > 0) {
                mCallback.params(mRequest.params);
            }

            aq.ajax(mCallback);

        }
    }
}
