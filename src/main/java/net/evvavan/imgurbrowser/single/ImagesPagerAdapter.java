package net.evvavan.imgurbrowser.single;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import net.evvavan.imgurbrowser.gallery.fragments.AlbumFragment;
import net.evvavan.imgurbrowser.models.Image;

/**
 * One page per image: an album lists its images, an entry with an mp4 plays it, any other shows
 * the image.
 */
public class ImagesPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Image> mImages;

    public ImagesPagerAdapter(Context context, FragmentManager fm, ArrayList<Image> images) {
        super(fm);
        mImages = images;
    }

    @Override
    public Fragment getItem(int position) {
        Image image = mImages.get(position);
        if (image.is_album)
            return AlbumFragment.newInstance(image);
        if (image.mp4 != null && image.mp4.length() > 0)
            return VideoImageFragment.newInstance(image);
        return ImageFragment.newInstance(image);
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    /**
     * Told by Single when its page becomes the current one
     */
    public interface PagerListener {
        void pageSelected();
    }
}
