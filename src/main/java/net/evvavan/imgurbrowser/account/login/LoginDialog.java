package net.evvavan.imgurbrowser.account.login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.greenrobot.event.EventBus;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.events.LoginEvent;
import net.evvavan.imgurbrowser.util.Imgur;
import net.evvavan.imgurbrowser.util.URLS;

/**
 * Shows the OAuth authorization page in a WebView inside a Dialog and catches the redirect that
 * carries the tokens.
 */
public class LoginDialog {
    private Context mContext;
    private AuthenticationCallback mCallback;
    private Dialog mDialog;

    /**
     * Show login Dialog
     *
     * @param context  Context to use
     * @param callback The callback called on result
     */
    public LoginDialog(final Context context, AuthenticationCallback callback) {
        mContext = context;
        mCallback = callback;
        // response_type=token makes the tokens come back directly in the redirect URL, with no
        // code exchange. The redirect host here must match the one checked in onPageStarted.
        final String url = URLS.oauth + "/authorize?client_id=" + Imgur.client_id
                + "&redirect_uri=http://login-redirect.example&response_type=token&state=active";

        mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.dialog_login);
        mDialog.setTitle("Login to Imgur");
        mDialog.setCancelable(true);
        mDialog.show();
        final WebView wv = (WebView) mDialog.findViewById(R.id.webView);
        wv.setWebViewClient(new WebViewClient() {

            /**
             * We make sure to override the redirect to force our parameters
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Uri uri = Uri.parse(url);
                    Uri.Builder builder = uri.buildUpon();
                    // Only API pages are rewritten, and a parameter is appended only when missing,
                    // so a page never gets it twice. If the host or query is null, the exception
                    // is swallowed and the URL loads unchanged.
                    if (uri.getHost().contains("api.imgur.com")) {
                        if (!uri.getQuery().contains("client_id")) {
                            builder.appendQueryParameter("client_id", Imgur.client_id);
                        }
                        if (!uri.getQuery().contains("response_type")) {
                            builder.appendQueryParameter("response_type", "token");
                        }
                        url = builder.toString();
                        wv.loadUrl(url);
                        // Returning true cancels the original load, because loadUrl has already
                        // started the rewritten one.
                        return true;
                    }
                } catch (Exception e) {
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            /**
             * Here we detect the redirect to the login callback address and call a function to handle success
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Uri redirect = Uri.parse(url);
                if ("http".equalsIgnoreCase(redirect.getScheme())
                        && "login-redirect.example".equalsIgnoreCase(redirect.getHost())) {
                    // The redirect host is not a page to show; the tokens are already in the URL,
                    // so loading stops here.
                    view.stopLoading();
                    loginSuccessful(url);
                }
            }
        });
        // A logout stopped cookies; the sign-in page needs them to keep its session.
        CookieManager.getInstance().setAcceptCookie(true);
        wv.loadUrl(url);
    }

    /**
     * Called when a login is successful
     *
     * @param url The redirect url holding the tokens
     */
    private void loginSuccessful(String url) {
        // Imgur uses #xxx&yyy=xxx so we need to replace it one character or we wont be able to parse the url
        Uri uri = Uri.parse(url.contains("?") ? url.replace("#", "&") : url.replace("#", "?"));
        // Example: a redirect ending in #access_token=a&refresh_token=b becomes
        // ?access_token=a&refresh_token=b, which makeUserFromURL reads as query parameters.
        LoginManager man = new LoginManager(mContext);
        // make the user account and save
        man.makeUserFromURL(uri);
        if (mCallback != null)
            mCallback.authenticated();
        // The user is saved before the callback and the event fire, so listeners see the stored
        // account. Profile details arrive later through a UserEvent.
        EventBus.getDefault().post(new LoginEvent(true));
        mDialog.dismiss();
        man.getUserDetails();
    }
}
