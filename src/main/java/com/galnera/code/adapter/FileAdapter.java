/*
 * Feeds a list view with FileItem rows. getCount and getItem read the list passed in, and getView
 * reuses or inflates a file_item row, then fills its icon and name from the item at that position.
 * The list is kept by reference, so changes the caller makes to it are seen by later calls.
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
import com.galnera.code.item.FileItem;

import java.util.List;

/**
 * List adapter for the file browsers. Each row shows the file's thumbnail when one is made,
 * otherwise the icon for its kind, and the file name.
 */
public class FileAdapter extends BaseAdapter {
    private List<FileItem> files;
    private Context context;

    public FileAdapter(Context context, List<FileItem> files) {
        this.files = files;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return files != null ? files.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return files != null && position >= 0 && position < files.size() ? files
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself; -1 marks a position outside the list.
        return files != null && position >= 0 && position < files.size() ? position
                : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(
                context).inflate(R.layout.file_item, null);
        FileItem item = files.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        // A thumbnail, once set on the item, takes the place of the kind icon; both branches set
        // the image, so a reused row keeps no stale picture.
        if (item.getIcon() != null)
            icon.setImageBitmap(item.getIcon());
        else
            icon.setImageResource(item.getIconId());
        TextView name = (TextView) view.findViewById(R.id.file);
        name.setText(item.getFile().getName());
        return view;
    }

}
