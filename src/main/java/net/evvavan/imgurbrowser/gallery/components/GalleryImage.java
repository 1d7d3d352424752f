/*
 * Inflates the gallery_item layout into itself and fills it with one thumbnail. setImage loads a
 * thumbnail URL through Picasso and hides the progress view once loading succeeds or fails.
 * setEmpty shows the placeholder with progress, and hide hides the thumbnail, album icon and
 * progress.
 */
package net.evvavan.imgurbrowser.gallery.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.models.Image;

public class GalleryImage extends RelativeLayout {

	public GalleryImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.gallery_item, this, true);
	}

	public void setImage(Image entry) {
		setVisibility(View.VISIBLE);
		final AQuery aq = new AQuery(this); 
		
		String hash = entry.id;
		
		// An album is shown by its cover image's hash, with the album icon visible; any other
		// image uses its own id.
		if (entry.is_album) {
			hash = entry.cover;
			aq.id(R.id.albumIcon).visible();
		} else {
			aq.id(R.id.albumIcon).gone();
		}
			
		String tbext =  "b";
		// The suffix goes right after the hash, so hash "abc" yields a path ending in "abcb.png".
		String tb = "http://i.imgur.com/" + hash + tbext + ".png";
		
		ImageView imageView = (ImageView) findViewById(R.id.thumbnail);
		// Made visible again because hide() sets the thumbnail gone.
		imageView.setVisibility(View.VISIBLE);
		Picasso.with(getContext())
			.load(tb)
			.placeholder(R.drawable.empt)
			.into(imageView, new Callback() {
				@Override
				public void onSuccess() {
					aq.id(R.id.progress).gone();
				}
				
				@Override
				public void onError() {
					aq.id(R.id.progress).gone();
				}
			});
	}

	public void setEmpty() {	
		AQuery aq = new AQuery(this); 
		aq.id(R.id.thumbnail).image(R.drawable.empt);
		aq.id(R.id.progress).visible();
	}
	
	public void hide() {
		AQuery aq = new AQuery(this); 
		aq.id(R.id.thumbnail).gone();
		aq.id(R.id.albumIcon).gone();
		aq.id(R.id.progress).gone();
	}
}
