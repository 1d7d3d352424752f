/*
 * Stores one Gson-serializable value of a given type as JSON under a fixed file name in the app's
 * files directory. save() overwrites the file. load() reads it and tries a file of the same name
 * in the cache directory when that fails. delete() removes both files. I/O and parse errors are
 * swallowed, so load() reports them as null and save() reports nothing.
 */
package net.evvavan.imgurbrowser.util;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import org.apache.commons.io.FileUtils;

/*
 * A JSON Saver. This is initialized with the filename and the type of object
 */
public class JSONSaver<T> {
    private File mFile;
    private File mCacheFile;
    /**
     * Needed because T is erased at runtime. Callers pass a TypeToken type so that Gson can
     * rebuild generic lists.
     */
    private Type mType;

    public JSONSaver(Context context, String filename, Type type) {
        mType = type;

        File dir = context.getFilesDir();
        dir.mkdir();
        mFile = new File(dir.getAbsoluteFile() + File.separator + filename);

        dir = context.getCacheDir();
        dir.mkdir();
        mCacheFile = new File(dir.getAbsoluteFile() + File.separator + filename);
    }

    public void save(T object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);

        try {
            FileUtils.writeStringToFile(mFile, json);
        } catch (IOException e) {
        }
    }

    public T load() {
        if (mFile != null && mFile.exists()) {
            try {
                String json = FileUtils.readFileToString(mFile);
                return new Gson().fromJson(json, mType);
            } catch (Exception e) {
            }
        }

        // Fall back to the copy in the cache directory
        if (mCacheFile != null && mCacheFile.exists()) {
            try {
                String json = FileUtils.readFileToString(mCacheFile);
                return new Gson().fromJson(json, mType);
            } catch (Exception e) {
            }
        }

        return null;
    }

    public boolean delete() {
        boolean success = false;
        if (mCacheFile != null) {
            success = mCacheFile.delete();
        }
        if( mFile != null) {
            // The |= makes the result true if either file was deleted.
            success |= mFile.delete();
        }
        return success;
    }
}
