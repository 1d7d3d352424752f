/*
 * Keeps the Imgur credentials (access token, username, refresh token) in one AuthUser that is read
 * from user.json when the manager is built and written back through JSONSaver. New credentials
 * arrive either from a login redirect URI (makeUserFromURL) or from a refresh-token POST whose
 * JSON answer goes through createFromJSON. Both paths overwrite the in-memory user and then save
 * it. getUserDetails fetches the profile of the stored username and posts it on the EventBus, and
 * logOut clears WebView cookies and deletes the file.
 */
package net.evvavan.imgurbrowser.account.login;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import net.evvavan.imgurbrowser.events.UserEvent;
import net.evvavan.imgurbrowser.misc.PageCallback;
import net.evvavan.imgurbrowser.misc.PageFetcher;
import net.evvavan.imgurbrowser.misc.Request;
import net.evvavan.imgurbrowser.models.AuthUser;
import net.evvavan.imgurbrowser.models.ImgurResponse;
import net.evvavan.imgurbrowser.models.UserProfile;
import net.evvavan.imgurbrowser.util.Imgur;
import net.evvavan.imgurbrowser.util.JSONSaver;
import net.evvavan.imgurbrowser.util.URLS;

import org.json.JSONObject;

public class LoginManager {
    private PageFetcher mCon;
    /**
     * The constructor replaces this initial value with the loaded user or a fresh one, so the
     * field is never null once construction ends.
     */
    private AuthUser mAuthUser = new AuthUser();
    private JSONSaver<AuthUser> mSaver;

    public LoginManager(Context pContext) {

        mCon = new PageFetcher(pContext, null);
        // The anonymous TypeToken subclass carries the AuthUser type, so the saver can rebuild
        // that type from the stored JSON.
        mSaver = new JSONSaver<AuthUser>(pContext, "user.json", new TypeToken<AuthUser>() {}.getType());
        mAuthUser = mSaver.load();

        // A null load result becomes an empty AuthUser, so isLoggedIn returns false instead of
        // throwing.
        if (mAuthUser == null)
            mAuthUser = new AuthUser();
    }

    /**
     * Sends the stored refresh token with the client id and secret. On HTTP 200 the answer
     * replaces all three credentials before callback.authenticated runs; any other code, or a
     * transport error, calls callback.error, so callback must not be null.
     */
    public void getNewToken(final AuthenticationCallback callback) {
        Request req = new Request();
        req.url = URLS.refresh_token;
        req.params.put("refresh_token", mAuthUser.refresh_token);
        req.params.put("client_id", Imgur.client_id);
        req.params.put("client_secret", Imgur.client_secret);
        req.params.put("grant_type", "refresh_token");
        req.progress = false;
        req.method = Request.Method.POST;
        req.callback = new PageCallback() {
            @Override
            public void onResult(JSONObject json, AjaxStatus status) {
                if (status.getCode() == 200) {
                    // createFromJSON swallows its own exceptions, so authenticated still runs when
                    // the answer lacked one of the three keys.
                    createFromJSON(json);
                    callback.authenticated();
                } else
                    callback.error();
            }

            @Override
            public void onError(AjaxStatus status) {
                callback.error();
            }
        };
        mCon.loadRequest(req);
    }


    /**
     * getQueryParameter returns null for an absent key. A redirect without refresh_token therefore
     * stores a null refresh token, and isLoggedIn then returns false even though a token is set.
     */
    public void makeUserFromURL(Uri uri) {
        try {
            mAuthUser.token = uri.getQueryParameter("access_token");
            mAuthUser.username = uri.getQueryParameter("account_username");
            mAuthUser.refresh_token = uri.getQueryParameter("refresh_token");
            save();
        } catch (Exception e) {
        }
    }


    private void createFromJSON(JSONObject json) {
        try {
            // getString throws when a key is missing. Fields assigned before that key keep their
            // new values, and save is skipped.
            mAuthUser.token = json.getString("access_token");
            mAuthUser.username = json.getString("account_username");
            mAuthUser.refresh_token = json.getString("refresh_token");
            save();

        } catch (Exception e) {
        }
    }

    public void save() {
        mSaver.save(mAuthUser);
    }

    public AuthUser getUser() {
        return mAuthUser;
    }

    public boolean isLoggedIn() {
        // Only the username and the refresh token are checked; the access token may be null here.
        return mAuthUser != null && mAuthUser.getUsername() != null && mAuthUser.getRefresh_token() != null;
    }

    /**
     * Clears WebView cookies so the next login page starts without a session, then stops accepting
     * cookies until LoginDialog takes them again. Only the file is deleted; this instance keeps its
     * in-memory user.
     */
    public void logOut() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(false);
        mSaver.delete();
    }


    /**
     * The username goes into the URL arguments, so it must already be stored. An error is ignored,
     * and only a result posts a UserEvent.
     */
    public void getUserDetails() {
        Request req = new Request();
        req.args.put("username", mAuthUser.getUsername());
        req.url = URLS.account_details;
        req.progress = false;
        req.forceLogin = true;
        req.callback = new PageCallback() {
            @Override
            public void onResult(JSONObject json, AjaxStatus status) {
                String jsonStr = json.toString();
                // The org.json object is turned back into a string so Gson can map it onto the
                // generic ImgurResponse<UserProfile> type.
                ImgurResponse<UserProfile> response = new Gson().fromJson(jsonStr, new TypeToken<ImgurResponse<UserProfile>>() {
                }.getType());
                EventBus.getDefault().post(new UserEvent(response.getData()));
            }

            @Override
            public void onError(AjaxStatus status) {

            }
        };
        mCon.loadRequest(req);
    }
}
