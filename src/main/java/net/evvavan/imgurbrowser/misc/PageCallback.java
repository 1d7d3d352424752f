/*
 * Receives the outcome of a PageFetcher request: onResult for a 200 answer and onError for the
 * other endings.
 */
package net.evvavan.imgurbrowser.misc;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

public interface PageCallback {
    void onResult(JSONObject json, AjaxStatus status);

    void onError(AjaxStatus status);
}
