package net.evvavan.imgurbrowser;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ImgurApiStandIn;

/**
 * Base of the tests: the Imgur API stand-in, started once per sandbox with pages of six and the
 * seed's state before each test, and the app pointed at it before its classes load.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected static final ImgurApiStandIn API;

    static {
        try {
            API = new ImgurApiStandIn(0, new File("stubs/imgur-seed.json"), 6);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("imgur.api", API.apiRoot());
        System.setProperty("imgur.oauth", API.oauthRoot());
    }

    @Before
    public void resetState() throws Exception {
        API.reset();
        // EventBus and Picasso keep static singletons across the tests of one sandbox
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(Picasso.class, "singleton", null);
        // Thumbnails live on i.imgur.com, which no test reaches: every load fails to the placeholder
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                throw new IOException("No network in tests: " + uri);
            }

            @Override
            public void shutdown() {
            }
        }).build());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, as the app's requests come back */
    protected static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting for the app");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the stand-in has received n requests and their answers have been handled */
    protected static void awaitRequests(int n) {
        await(() -> API.requests.size() >= n);
        idleLoopers();
    }

    protected static void idleLoopers() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
