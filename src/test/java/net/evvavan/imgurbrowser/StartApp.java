package net.evvavan.imgurbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import net.evvavan.imgurbrowser.gallery.GalleryActivity;
import net.evvavan.imgurbrowser.gallery.fragments.imgur.HomeFragment;
import net.evvavan.imgurbrowser.models.Image;
import net.evvavan.imgurbrowser.navigation.NavigationDrawer;

/**
 * The start command (README): GalleryActivity launched against the API stand-in. Prints what the
 * screen shows and writes target/screenshot-home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends StandInTest {

    @Test
    public void homeShowsTheSeedsFirstPage() throws Exception {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        idleLoopers();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Home loads asynchronously, and the assertion below reads six images, so the test waits
        // for at least that many.
        await(() -> home.getImages().size() >= 6);

        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        NavigationDrawer drawer = (NavigationDrawer) activity.findViewById(R.id.navigation_drawer);
        for (int g = 0; g < drawer.getExpandableListAdapter().getGroupCount(); g++) {
            List<String> rows = new ArrayList<String>();
            // The outer loop covers every group of the drawer and the inner loop every child row
            // of that group.
            for (int c = 0; c < drawer.getExpandableListAdapter().getChildrenCount(g); c++)
                rows.add(drawer.getChild(g, c).getData().getTitle());
            System.out.println("Drawer: " + drawer.getGroup(g).getData().getTitle() + " " + rows);
        }
        List<String> ids = new ArrayList<String>();
        for (Image image : home.getImages()) {
            ids.add(image.id);
            System.out.println("Image: " + image.id + " " + image.title + (image.is_album ? " (album)" : ""));
        }
        System.out.println("Requests: " + API.requests);

        // Only the first six are compared, because Home may already hold a further page.
        assertEquals(Arrays.asList("hot0012", "hot0005", "hot0002", "alb0001", "hot0010", "hot0001"), ids.subList(0, 6));

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshot-home.png");
        // The target directory must already exist, or FileOutputStream throws. compress returns
        // false when encoding fails.
        try (OutputStream os = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
