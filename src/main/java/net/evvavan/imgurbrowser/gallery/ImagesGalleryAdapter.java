/*
 * Feeds a list with rows of up to four images, plus one trailing loader row. The count adds an
 * extra position when loading more is allowed and at least one row exists. Drawing that position
 * calls loaderReached, so the owner can fetch the next page. Row views are recycled unless they
 * were tagged as the loader. loadRow fills the four tagged image views, hides unused columns, and
 * turns a click into the image's flat index.
 */
package net.evvavan.imgurbrowser.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.gallery.components.GalleryImage;
import net.evvavan.imgurbrowser.gallery.components.GalleryRow;
import net.evvavan.imgurbrowser.models.Image;

public class ImagesGalleryAdapter extends ArrayAdapter<GalleryRow> {
    private static final String TAG_LOADER = "loader";
    private static final String TAG_ROW = "row";

    private Context mContext;
    private OnItemClickListener mClickListener;
    private OnScrollListener mScrollListener;
    private boolean mCanLoadMore = true;

    public ImagesGalleryAdapter(Context mContext, ArrayList<GalleryRow> objects, OnItemClickListener clickListener, OnScrollListener scrollListener) {
        super(mContext, 0, objects);

        this.mContext = mContext;
        this.mClickListener = clickListener;
        this.mScrollListener = scrollListener;
    }

    @Override
    public int getCount() {
        // With three rows and loading allowed, the count is 4; with zero rows it stays 0, so no
        // page is requested before the first one arrives.
        boolean loader = mCanLoadMore && super.getCount() > 0;
        return super.getCount() + (loader ? 1 : 0);
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        View view = converView;

        // This is the last element, we should view the loader to it
        if (position == getCount() - 1 && mCanLoadMore) {
            // The loader is inflated fresh every time and tagged, so the row branch knows not to
            // reuse it as a row.
            view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.gallery_load_row, null);
            view.setTag(TAG_LOADER);

            if (mScrollListener != null)
                mScrollListener.loaderReached();

        } else {
            // A recycled loader view has none of the image views, so it is replaced by a freshly
            // inflated row.
            if (converView == null || converView.getTag().equals(TAG_LOADER)) {
                view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.gallery_row, null);
                view.setTag(TAG_ROW);
            }
            view = loadRow(position, view, parent);
        }

        return view;
    }

    public View loadRow(int position, View view, ViewGroup parent) {
        AQuery aq = new AQuery(mContext);
        final ArrayList<Image> images = getItem(position);
        final int startPosition = position;

        // The gallery_row layout must hold views tagged gallery_image_0 to gallery_image_3.
        for (int i = 0; i < 4; i++) {
            GalleryImage imageView = (GalleryImage) view.findViewWithTag("gallery_image_" + String.valueOf(i));

            // We dont have an image in this column
            if (i < images.size()) {
                // delay this image if it is scrolling fast
                if (aq.shouldDelay(position, view, parent, "")) {
                    // While the list is scrolling fast, AQuery asks for a delay, and the column is
                    // left blank instead of loading its image.
                    imageView.setEmpty();
                } else {
                    // this image should be displayed
                    final int imageIndex = startPosition * 4 + i;
                    imageView.setImage(images.get(i));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mClickListener.onItemClicked(imageIndex);
                        }
                    });
                }
            } else {
                // A short last row, for example two images, hides columns 2 and 3.
                imageView.hide();
            }
        }
        return view;
    }


    public boolean canLoadMore() {
        return mCanLoadMore;
    }

    public void setCanLoadMore(boolean mCanLoadMore) {
        this.mCanLoadMore = mCanLoadMore;
    }

    public interface OnItemClickListener {
        public void onItemClicked(int position);
    }

    public interface OnScrollListener {
        public void loaderReached();
    }
}
