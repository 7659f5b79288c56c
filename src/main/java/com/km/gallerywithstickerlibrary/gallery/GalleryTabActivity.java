/*
 * Lets the user pick one photo file from public storage. onCreate walks DCIM and Pictures
 * recursively into photos, sorts the list by modification time, newest first, and binds it to a
 * grid whose cells load thumbnails through Universal Image Loader. The tap handler indexes the
 * same list, so grid positions and list order must stay the same. The result carries the file's
 * path under "path" with RESULT_OK.
 */
package com.km.gallerywithstickerlibrary.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.flagprofilepicture.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A grid of the device's photos (DCIM and Pictures), newest first; a tap returns its "path".
 */
public class GalleryTabActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Filled only in onCreate and wrapped by the grid's adapter, so a grid position is also an
     * index into this list.
     */
    private final List<File> photos = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_tab_activity);
        setTitle(getIntent().getStringExtra(GalleryExtras.EXTRA_TITLE));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Arguments are reversed for descending order: a file modified at 2000 ms comes
                // before one modified at 1000 ms.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        GridView grid = (GridView) findViewById(R.id.gridView_gallery);
        // Resource id 0 is enough because getView builds its own ImageViews and never inflates
        // one.
        grid.setAdapter(new ArrayAdapter<File>(this, 0, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = (ImageView) convertView;
                // Only new cells get the scale type and size; recycled cells keep them and just
                // load another image.
                if (image == null) {
                    image = new ImageView(getContext());
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Cells are one third of the screen width tall, for a grid of three columns of
                    // that width.
                    image.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().widthPixels / 3));
                }
                ImageLoader.getInstance().displayImage("file://" + getItem(position).getPath(), image);
                return image;
            }
        });
        grid.setOnItemClickListener(this);
    }

    private void collect(File dir) {
        // listFiles returns null for a folder that is missing or cannot be read, so such folders
        // add nothing.
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            // Lower-casing makes the extension test ignore case, so IMG.JPG matches too.
            String name = file.getName().toLowerCase();
            if (file.isDirectory())
                collect(file);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                photos.add(file);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes photos directly, which holds because the adapter shows that list in the
        // same order.
        setResult(RESULT_OK, new Intent().putExtra("path", photos.get(position).getPath()));
        finish();
    }
}
