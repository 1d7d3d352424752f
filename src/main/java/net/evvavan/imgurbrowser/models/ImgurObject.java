package net.evvavan.imgurbrowser.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * General class for the models.
 * It contains some methods that are commons to the object
 */
public class ImgurObject implements Serializable {
    /**
     * The subclasses are Serializable through this class. The fixed id keeps their serialized form
     * readable across rebuilds as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * get a possibly string from the json, returns defValue if doesn't exists
     *
     * @param object   our json object containing the data
     * @param key      the key of the string that we want to extract
     * @param defValue default value to return if the key requested doesn't exists
     */
    public String getString(JSONObject object, String key, String defValue) {
        // The object must not be null. Only JSONException is caught, so the NullPointerException
        // from has() reaches the caller.
        try {
            // The has() check sends a missing key straight to defValue. The catch covers a key
            // that is present but holds a value the getter rejects.
            if (object.has(key)) {
                return object.getString(key);
            }
        } catch (JSONException e) {
            // ignored, fall back to the default value
        }
        return defValue;
    }

    /**
     * get a possibly integer from the json, returns defValue if doesn't exists
     *
     * @param object   our json object containing the data
     * @param key      the key of the integer that we want to extract
     * @param defValue default value to return if the key requested doesn't exists
     */
    public int getInt(JSONObject object, String key, int defValue) {
        try {
            // A present key whose value cannot be read as an int yields defValue rather than an
            // exception.
            if (object.has(key)) {
                return object.getInt(key);
            }
        } catch (JSONException e) {
            // ignored, fall back to the default value
        }
        return defValue;
    }

    /**
     * get a possibly long from the json, returns defValue if doesn't exists
     *
     * @param object   our json object containing the data
     * @param key      the key of the long that we want to extract
     * @param defValue default value to return if the key requested doesn't exists
     */
    public long getLong(JSONObject object, String key, long defValue) {
        try {
            // A present key whose value cannot be read as a long yields defValue.
            if (object.has(key)) {
                return object.getLong(key);
            }
        } catch (JSONException e) {
            // ignored, fall back to the default value
        }
        return defValue;
    }

    /**
     * get a possibly boolean from the json, returns defValue if doesn't exists
     *
     * @param object   our json object containing the data
     * @param key      the key of the boolean that we want to extract
     * @param defValue default value to return if the key requested doesn't exists
     */
    public boolean getBoolean(JSONObject object, String key, boolean defValue) {
        try {
            // A present key whose value cannot be read as a boolean yields defValue.
            if (object.has(key)) {
                return object.getBoolean(key);
            }
        } catch (JSONException e) {
            // ignored, fall back to the default value
        }
        return defValue;

    }
}
