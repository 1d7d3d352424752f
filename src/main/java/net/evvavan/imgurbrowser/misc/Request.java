package net.evvavan.imgurbrowser.misc;

import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Describes one call for PageFetcher. The defaults are a GET to an empty URL with no progress bar
 * and a callback that ignores both outcomes.
 */
public class Request {
    public Method method = Method.GET;
    public TitledURL url = new TitledURL("", "");
    public boolean progress = false;
    /**
     * forceLogin sends a 403 to the login flow, and forceAnonymous always sends the Client-ID
     * header and skips the stored login.
     */
    public boolean forceLogin = false;
    public boolean forceAnonymous = false;
    public PageCallback callback = new PageCallback() {
        @Override
        public void onResult(JSONObject json, AjaxStatus status) {
        }

        @Override
        public void onError(AjaxStatus status) {
        }
    };
    public HashMap<String, Object> params = new HashMap<String, Object>();
    /**
     * Each entry replaces "{key}" in the URL, while params are sent as the request parameters.
     */
    public HashMap<String, String> args = new HashMap<String, String>();

    public static enum Method {
        GET, POST, PUT, DELETE, MULTIPART
    }
}
