/*
 * Shows one Image entry as a pager page by loading its link into a WebView through AQuery. The
 * entry arrives serialized in the fragment arguments and is restored in onCreate. onCreateView
 * switches off zoom controls and lets the WebView's load progress drive a separate progress bar.
 * It also puts the app's version name into AQuery's bitmap user agent before the load starts.
 */
package net.evvavan.imgurbrowser.single;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.models.Image;

public class ImageFragment extends Fragment{

    private Image mEntry;

    /**
     * Use this factory rather than the constructor: onCreateView reads mEntry, which is only
     * filled from the "image" argument stored here.
     */
    public static ImageFragment newInstance(Image image) {
		ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putSerializable("image", image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEntry = (Image) getArguments().getSerializable("image");
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_image,
                container, false);
        // AQuery is bound to the inflated view, so ids looked up through it resolve within this
        // page's layout; the final image load shows R.id.progress while it runs.
        AQuery aq = new AQuery(view);

        String link = mEntry.link;
        // Get WebView
        WebView web = aq.id(R.id.image).getWebView();

        // Add listener for the progress
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Values below 100 keep the scroll progress bar visible and updated; 100 means
                // loading finished, so the bar is removed from layout with gone rather than merely
                // hidden.
                if (progress < 100) {
                    aq.id(R.id.scrollProgress).visible();
                    aq.id(R.id.scrollProgress).getProgressBar()
                            .setProgress(progress);
                } else {
                    aq.id(R.id.scrollProgress).gone();
                }

            }
        });

        // Disable builtin zoom control
        web.getSettings().setBuiltInZoomControls(false);

        // setDisplayZoomControls exists only from Honeycomb on, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            web.getSettings().setDisplayZoomControls(false);

        // Set Proper header containing our version
        String version = "3";
        // If the package lookup fails, version keeps its preset value and the agent string is
        // still built. setAgent is static, so the agent applies to AQuery bitmap requests made
        // anywhere after this, not only this page's.
        try {
            PackageInfo pInfo = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }

        // Add it to the AjaxCallback
        BitmapAjaxCallback.setAgent("Imgr Gallery " + version);

        BitmapAjaxCallback callback = new BitmapAjaxCallback();
        callback.animation(-1); // don't do the default animation
        callback.header("Accept", "*/*");
        callback.encoding("gzip,deflate,sdch");

        // Load the image with web view
        aq.id(R.id.image).progress(R.id.progress)
                .webImage(link, true, true, 0xFF000000);

        return view;
    }


}
