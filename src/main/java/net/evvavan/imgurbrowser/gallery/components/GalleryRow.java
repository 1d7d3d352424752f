package net.evvavan.imgurbrowser.gallery.components;

import java.util.ArrayList;

import net.evvavan.imgurbrowser.models.Image;

/**
 * A list of images shown as one row, optionally marked as an advertisement row.
 */
public class GalleryRow extends ArrayList<Image> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * True when the row is used as an advertisement
	 */
	public boolean isAdRow = false;
	public int index = 0;
	
}
