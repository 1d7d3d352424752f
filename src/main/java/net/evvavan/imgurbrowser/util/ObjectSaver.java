/*
 * Reads one Java-serialized object from a named file in the app's files directory. The constructor
 * reads the file at once if it exists. load() reads it again and returns the result, keeping the
 * previous object if reading throws. SubredditsManager uses it to migrate its older subreddit
 * list.
 */
package net.evvavan.imgurbrowser.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class ObjectSaver {
    private File file;
    private Object object;
    /**
     * Name of the older subreddit file, which SubredditsManager checks for and deletes after
     * migrating it.
     */
    public static String OLD_SUBREDDTIS_FILE = "subreddits.save";

    public void create(Object def) {
        object = def;
    }

    public void generate() {
        create(object);
    }

    public ObjectSaver(Context context, String filename) {
        File dir = context.getFilesDir();
        file = new File(dir.getAbsoluteFile() + File.separator + filename);
        if (!file.exists()) {
            generate();
        } else {
            load();
        }
    }

    public Object load() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            object  = ois.readObject();
        } catch (Exception ignored) {
            generate();
        } finally {
            try {
                if (ois != null)
                    ois.close();
                if (fis != null)
                    fis.close();
            } catch(Exception ignored) {
            }
        }

        return object;
    }

}
