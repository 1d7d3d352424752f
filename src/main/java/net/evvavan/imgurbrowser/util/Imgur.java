/*
 * Holds the API credentials and the user agent as static strings, and reads the build's is_pro
 * boolean resource to tell pro builds from free ones. isFree is simply its negation.
 */
package net.evvavan.imgurbrowser.util;

import android.content.Context;

import net.evvavan.imgurbrowser.R;

public class Imgur {
    public static String client_id     = "YOUR_CLIENT_ID";
    public static String client_secret = "YOUR_CLIENT_SECRET";
    public static String mashpe_key    = "YOUR_MASHAPE_KEY";
    public static String agent         = "Imgr Browser";

    public static boolean isFree(Context context){
        return !context.getResources().getBoolean(R.bool.is_pro);
    }

    public static boolean isPro(Context context){
        return context.getResources().getBoolean(R.bool.is_pro);
    }

}
