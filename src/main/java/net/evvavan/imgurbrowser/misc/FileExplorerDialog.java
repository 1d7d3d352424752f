/*
 * Shows a modal dialog that lists a directory's entries, so the user can walk the file tree and
 * choose either a file or a folder. show builds a ListView over an icon adapter, opens the dialog,
 * and then calls displayDirectory for the start directory. A tap on a directory or on the ".." row
 * calls displayDirectory again, which refills the adapter's shared list and shows the path as the
 * dialog message. In file mode, a tap on a file reports it and closes the dialog. In folder mode,
 * the Ok button reports the directory on screen. Back and outside taps cannot close the dialog,
 * and Cancel closes it without calling the listener.
 */
package net.evvavan.imgurbrowser.misc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.evvavan.imgurbrowser.R;

public class FileExplorerDialog {
    private AlertDialog dialog;
    private Context context;
    private File startDir, currentDir;
    private ArrayAdapterWithIcon adapter;
    /**
     * In file mode files are always listed, so showFiles matters only when picking folders.
     */
    private boolean showFiles, pickFile;

    public FileExplorerDialog(Context context, File defaultPath, boolean showFiles, boolean pickFile) {
        this.context = context;
        this.startDir = defaultPath;
        this.pickFile = pickFile;
        this.showFiles = showFiles;
    }

    /**
     * show must run before any other use of adapter or dialog. dialog is assigned before
     * displayDirectory runs because displayDirectory sets the dialog's message.
     */
    public void show(final Listener listener) {
        adapter = new ArrayAdapterWithIcon(context, new ArrayList<File>());

        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                File f = adapter.getItem(pos);
                // The ".." row is a File named ".." inside the parent directory, so its
                // getParentFile() is that parent. For example, "/a/b/.." gives "/a/b".
                if (f.getName().equals("..")) f = f.getParentFile();
                if (f.isDirectory()) {
                    displayDirectory(f);
                } else if (pickFile) {
                    listener.OnSelected(f);
                    dialog.dismiss();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Choose a " + (pickFile ? "file" : "folder"))
                .setCancelable(false)
                .setView(list)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        if (!pickFile) {
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // currentDir is the directory last passed to displayDirectory, which may not
                    // be the start directory.
                    listener.OnSelected(currentDir);
                }
            });
        }

        dialog = builder.show();

        displayDirectory(startDir);
    }

    private void displayDirectory(File path) {
        adapter.objects.clear();
        currentDir = path;

        dialog.setMessage(currentDir.getAbsolutePath());

        // The root has no parent, so it gets no ".." row.
        if (path.getParentFile() != null)
            adapter.objects.add(new File(path.getParentFile().getAbsolutePath(), ".."));

        // listFiles() returns null for directories that cannot be read
        File[] files = path.listFiles();
        if (files != null)
            for (File f : files)
                if (pickFile || showFiles || f.isDirectory())
                    adapter.objects.add(f);

        // The list was changed directly, so the ListView redraws only after this notification.
        adapter.notifyDataSetChanged();
    }

    public interface Listener {
        void OnSelected(File file);
    }

    static class ArrayAdapterWithIcon extends ArrayAdapter<File> {
        /**
         * This is the same list the ArrayAdapter was built with, so adding to it or clearing it
         * changes the adapter's data.
         */
        public ArrayList<File> objects;
        private LayoutInflater inflater;

        public ArrayAdapterWithIcon(Context context, ArrayList<File> items) {
            super(context, R.layout.row_file_explorer, items);
            objects = items;

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and convertView is not reused.
            View view = inflater.inflate(R.layout.row_file_explorer, null);

            File file = getItem(position);

            TextView text = (TextView) view.findViewById(R.id.text);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            // The icon follows isDirectory, so the ".." row shows a folder icon under its own
            // name.
            image.setImageResource(file.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_file);
            text.setText(file.getName());

            return view;
        }
    }
}
