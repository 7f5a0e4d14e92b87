/*
 * Feeds a list of Format entries into an Android list widget, inflating one row per entry with its
 * icon and text. It also marks one selected position. The selection lives only in selectedIndex.
 * setSelectedIndex stores a new index and asks attached views to redraw, and getView then picks
 * which of two line views each row shows.
 */
package com.galnera.code.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.code.R;
import com.galnera.code.record.Format;

import java.util.ArrayList;
import java.util.List;

public class FormatAdapter extends BaseAdapter {
    private List<Format> formats = new ArrayList<Format>();
    private Context context;
    /**
     * Defaults to 0, so the first entry counts as selected before any call to setSelectedIndex. It
     * must be a valid index into formats for getSelectedFormat to return an entry.
     */
    private int selectedIndex;

    public FormatAdapter(Context context, List<Format> formats) {
        this.formats = formats;
        this.context = context;
    }

    @Override
    public int getCount() {
        return formats != null ? formats.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return formats != null && position >= 0 && position < formats.size() ? formats
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id; a null list or an out-of-range position gives -1.
        return formats != null && position >= 0 && position < formats.size() ? position
                : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.format_item,
                null);
        // Exactly one of the two line views is visible per row: the selected row shows line_focus
        // and every other row shows line.
        if (selectedIndex == position) {
            view.findViewById(R.id.line).setVisibility(View.GONE);
            view.findViewById(R.id.line_focus).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.line_focus).setVisibility(View.GONE);
            view.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(formats.get(position).getIcon());
        TextView txt = (TextView) view.findViewById(R.id.text);
        txt.setText(formats.get(position).getText());
        return view;
    }

    public Format getSelectedFormat() {
        return formats.get(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // The redraw is needed because the highlight is applied only when getView runs again.
        notifyDataSetChanged();
    }

}
