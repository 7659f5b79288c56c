/*
 * Feeds Flag frames to a grid or list. Each cell shows the country name and an image that the
 * shared ImageLoader fetches from the network. The display options show a loader image while
 * fetching and a download icon when the address is empty or the fetch fails, and they cache on
 * disc. setFrames swaps in a new list, logs each entry's country and code, and refreshes the view.
 */
package com.km.flagprofilepicture.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.flagprofilepicture.R;
import com.km.flagprofilepicture.flags.Flag;

import java.util.ArrayList;

public class FrameAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Flag> frames;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    //Constructor
    public FrameAdapter(Context context, ArrayList<Flag> frames) {
        this.context = context;
        this.frames = frames;
        // The shared loader must be set up with a configuration before getView first runs, or
        // displayImage cannot load anything.
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader) // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_download) // resource or drawable
                .showImageOnFail(R.drawable.ic_download) // resource or drawable
                .cacheOnDisc(true)
                .build();
    }
    public void setFrames(ArrayList<Flag> frames){
        this.frames = frames;
        Log.e("New List Size",this.frames.size()+"");
        for(int i=0;i<this.frames.size();i++){
            Log.e("Frame Data",this.frames.get(i).country+" "+this.frames.get(i).code );
        }
        // Makes the view ask for the count and cells again, so the new list appears.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return frames.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the Flag. Callers that need the Flag must read
        // it from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater  mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled cell is reused, and displayImage rebinds its ImageView to the new address.
        if(convertView==null) {
            convertView = mInflater.inflate(R.layout.layoutframe, null);
        }

        ImageView image = (ImageView)convertView.findViewById(R.id.imageView_frame);
        TextView textview = (TextView)convertView.findViewById(R.id.textview_countryname);
        textview.setText(frames.get(position).country);
        Log.e("Selected Flag","http://backgrounds.imagehost.example/flags/"+frames.get(position).code );
        // The file name is code, a dash, suffix, a dot and format. For example, code in, suffix 1
        // and format png request in-1.png from the flags folder.
        imageLoader.displayImage("http://backgrounds.imagehost.example/flags/"+frames.get(position).code + "-"+(frames.get(position).suffix +"." + frames.get(position).format), image, displayOptions);
        return convertView;
    }
}
