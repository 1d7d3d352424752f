/*
 * Plays an Image's mp4 in a VideoView as one pager page, using the MediaController owned by the
 * Single activity. Playback starts through pageSelected, which Single calls when the page is
 * selected. It also starts from onPrepared when preparation ends while this entry is already the
 * current one. That covers the start page, whose video may be ready only after it was selected.
 */
package net.evvavan.imgurbrowser.single;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.models.Image;

public class VideoImageFragment extends Fragment implements ImagesPagerAdapter.PagerListener {

	private Image mEntry;
	private View mView;
	private VideoView videoView;
	private ProgressBar progressBar;
	private MediaController controller;

	public static VideoImageFragment newInstance(Image image) {
		VideoImageFragment fragment = new VideoImageFragment();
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_single_video, container, false);
		videoView = (VideoView) mView.findViewById(R.id.video_view);
		progressBar = (ProgressBar) mView.findViewById(R.id.progress);
		// The host must be Single; the controller is the activity's shared instance, not one per
		// page.
		controller = ((Single) getActivity()).getController();
		return mView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Set the data ready
		Uri vidUri = Uri.parse(mEntry.mp4);

		videoView.setVideoURI(vidUri);

		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The loop preference is read once when the view is created; a change applies only to
		// pages created later.
		final boolean loop = mPreferences.getBoolean("betaPlayerLoop", false);

		// Define a listener that will handle the preparation of the video
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Hide the progressbar
				progressBar.setVisibility(View.GONE);
				mp.setLooping(loop);
				Image media = ((Single) getActivity()).getCurrentEntry();
				// The pager also creates neighbouring pages offscreen, so only the page whose
				// entry matches the current one starts playing; the others wait for pageSelected.
				if (media.id.equals(mEntry.id)) {
					pageSelected();
				}
			}
		});
	}

	/**
	 * We should start the video now
	 */
	@Override
	public void pageSelected() {
		// Attaching the shared controller to this video and anchoring it to this page's root moves
		// the controls away from whichever page used them before.
		videoView.setMediaController(controller);
		controller.setAnchorView(mView);
		videoView.start();
	}
}
