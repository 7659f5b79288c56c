/*
 * Feeds a grid of FlagInfo entries, inflating a flag_row_grid cell for each one or reusing a
 * recycled cell. The emoji and country name of the entry at that position are shown in the cell's
 * two text views.
 */
package com.km.flagprofilepicture.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.km.flagprofilepicture.R;
import com.km.flagprofilepicture.models.FlagInfo;

import java.util.List;

/**
 * Shows each FlagInfo's emoji and country in a grid cell.
 */
public class FlagGridAdapter extends BaseAdapter {

    private Context context;
    private List<FlagInfo> flags;

    public FlagGridAdapter(Context context, List<FlagInfo> flags) {
        this.context = context;
        this.flags = flags;
    }

    /**
     * Only replaces the list. The caller must call notifyDataSetChanged for the grid to redraw.
     */
    public void setFlags(List<FlagInfo> flags) {
        this.flags = flags;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because the count comes straight from it.
        return flags.size();
    }

    @Override
    public Object getItem(int position) {
        return flags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled cell is reused and only its texts are replaced, which avoids inflating a new
        // layout for every row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.flag_row_grid, null);
        }
        TextView emojiText = (TextView) convertView
                .findViewById(R.id.txtFlagImage);
        TextView countryText = (TextView) convertView
                .findViewById(R.id.txtFlagName);
        // The emoji goes into txtFlagImage and the country into txtFlagName.
        emojiText.setText(flags.get(position).getEmoji());
        countryText.setText(flags.get(position).getCountry());
        return convertView;
    }
}
