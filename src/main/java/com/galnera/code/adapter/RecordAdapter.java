/*
 * Shows saved scan records in an Android list, one row per Record, and chooses each row's icon,
 * label and description from the raw result text. getView runs that text through ZXing's
 * ResultParser to get its type and default display string. For URI, PRODUCT and ISBN records it
 * may then replace the description with data that Gson decodes from the record's detail JSON. In
 * edit mode each row shows a checkbox whose state is stored on the Record's selected flag, which
 * setAllChecked, hasSelected and setEdit read or reset. The adapter holds the caller's own list
 * reference, so deleteItemAt removes from that same list.
 */
package com.galnera.code.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.code.R;
import com.galnera.code.image.ImageHandler;
import com.galnera.code.item.Isbn;
import com.galnera.code.item.Product;
import com.galnera.code.item.Url;
import com.galnera.code.record.Record;
import com.google.gson.Gson;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {
    private List<Record> records = new ArrayList<Record>();
    /**
     * When true, getView shows the selection checkbox on every row and makes a click on the row
     * toggle its selection.
     */
    private boolean isEdit = false;
    private Context context;

    public RecordAdapter(Context context, List<Record> records) {
        this.records = records;
        this.context = context;
    }

    @Override
    public int getCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return records != null && position >= 0 && position < records.size() ? records
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return records != null && position >= 0 && position < records.size() ? position
                : -1;
    }

    /**
     * Sets every record's selected flag and redraws; with a null list it does nothing, not even a
     * redraw.
     */
    public void setAllChecked(boolean selected) {
        if (records != null) {
            for (int i = 0; i < records.size(); i++)
                records.get(i).setSelected(selected);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns true at the first selected record, so the scan stops early; an empty or null list
     * gives false.
     */
    public boolean hasSelected() {
        if (records != null) {
            for (int i = 0; i < records.size(); i++)
                if (records.get(i).isSelected())
                    return true;
        }
        return false;
    }

    /**
     * Indexes outside the list are ignored instead of throwing.
     */
    public void deleteItemAt(int index) {
        if (records != null && index >= 0 && index < records.size()) {
            records.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so listeners and compound drawables set below never
        // carry over from another position.
        View view = LayoutInflater.from(context).inflate(R.layout.record_item,
                null);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView format = (TextView) view.findViewById(R.id.format);
        final TextView text = (TextView) view.findViewById(R.id.text);
        TextView type = (TextView) view.findViewById(R.id.type);

        // des starts as the parser's display text. It is replaced below only by a non-empty name
        // from the detail JSON, or set to null when a product image is shown.
        String des = null;
        ParsedResult parsed = ResultParser.parseResult(records.get(position)
                .getResult());
        des = parsed.getDisplayResult();
        if (parsed.getType() == ParsedResultType.URI) {
            icon.setImageResource(R.drawable.url);
            format.setText(context.getResources().getString(R.string.url));
            // The detail JSON is optional. When it is missing, empty, unparsable or has no name,
            // the row keeps the parsed display text, and Gson exceptions are swallowed so the row
            // still renders.
            if (records.get(position).getDetail() != null
                    && records.get(position).getDetail().length() > 0) {
                try {
                    Gson gson = new Gson();
                    Url url = gson.fromJson(records.get(position).getDetail(),
                            Url.class);
                    if (url != null && url.getName() != null
                            && url.getName().length() > 0)
                        des = url.getName();
                } catch (Exception e) {

                }
            }
        } else if (parsed.getType() == ParsedResultType.ADDRESSBOOK) {
            icon.setImageResource(R.drawable.addressbook);
            format.setText(context.getResources()
                    .getString(R.string.addressbook));
        } else if (parsed.getType() == ParsedResultType.EMAIL_ADDRESS) {
            icon.setImageResource(R.drawable.emailaddress);
            format.setText(context.getResources().getString(
                    R.string.emailaddress));
        } else if (parsed.getType() == ParsedResultType.SMS) {
            icon.setImageResource(R.drawable.sms);
            format.setText(context.getResources().getString(R.string.sms));
        } else if (parsed.getType() == ParsedResultType.TEL) {
            icon.setImageResource(R.drawable.tel);
            format.setText(context.getResources().getString(R.string.tel));
        } else if (parsed.getType() == ParsedResultType.WIFI) {
            icon.setImageResource(R.drawable.wifi);
            format.setText(context.getResources().getString(R.string.wifi));
        } else if (parsed.getType() == ParsedResultType.PRODUCT) {
            icon.setImageResource(R.drawable.product);
            format.setText(context.getResources().getString(R.string.product));

            try {
                if (records.get(position).getDetail() != null
                        && records.get(position).getDetail().length() > 0) {
                    Gson gson = new Gson();
                    Product product = gson.fromJson(records.get(position)
                            .getDetail(), Product.class);
                    // For products the name field is treated as encoded image data: ImageHandler
                    // turns it into bytes and then into a Bitmap, which is shown in place of the
                    // text.
                    if (product.getName() != null
                            && product.getName().length() > 0) {
                        try {
                            Bitmap bm = ImageHandler.bytesToBimap(ImageHandler
                                    .stringToBytes(product.getName()));
                            // Scales the bitmap to a height of R.dimen.text pixels and keeps its
                            // aspect ratio with width × target ÷ height. For example, a 200x50
                            // image with a 40px target becomes 160x40; integer division truncates
                            // the width.
                            bm = Bitmap
                                    .createScaledBitmap(
                                            bm,
                                            bm.getWidth() * context
                                                    .getResources()
                                                    .getDimensionPixelSize(
                                                            R.dimen.text)
                                                    / bm.getHeight(),
                                            context.getResources()
                                                    .getDimensionPixelSize(
                                                            R.dimen.text), true);
                            // setCompoundDrawables draws a drawable using the bounds it already
                            // has, so they are set to the scaled size first.
                            Drawable drawable = new BitmapDrawable(bm);
                            drawable.setBounds(0, 0, bm.getWidth(),
                                    bm.getHeight());
                            text.setCompoundDrawables(drawable, null, null,
                                    null);
                            // The image stands in for the text, so the description is cleared.
                            des = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {

            }

        } else if (parsed.getType() == ParsedResultType.CALENDAR) {
            icon.setImageResource(R.drawable.calendar);
            format.setText(context.getResources().getString(R.string.calendar));
        } else if (parsed.getType() == ParsedResultType.GEO) {
            icon.setImageResource(R.drawable.geo);
            format.setText(context.getResources().getString(R.string.geo));
        } else if (parsed.getType() == ParsedResultType.ISBN) {
            icon.setImageResource(R.drawable.isbn);
            format.setText(context.getResources().getString(R.string.isbn));

            try {
                if (records.get(position).getDetail() != null
                        && records.get(position).getDetail().length() > 0) {
                    Gson gson = new Gson();
                    Isbn isbn = gson.fromJson(records.get(position).getDetail(),
                            Isbn.class);
                    if (isbn != null && isbn.getName() != null
                            && isbn.getName().length() > 0)
                        des = isbn.getName();
                }
            } catch (Exception e) {

            }

        } else {
            // Any parsed type not listed above, such as ZXing's TEXT type, falls back to the
            // generic text icon and label.
            icon.setImageResource(R.drawable.text);
            format.setText(context.getResources().getString(R.string.text));
        }

        text.setText(des);

        // Only a record_type equal to Record.capture counts as captured; null or any other value
        // is labelled as created.
        if (records.get(position).getRecord_type() != null
                && records.get(position).getRecord_type()
                        .equals(Record.capture)) {
            type.setText(context.getResources().getString(
                    R.string.record_capture));
        } else {
            type.setText(context.getResources()
                    .getString(R.string.record_create));
        }

        // Outside edit mode the checkbox is not touched and no click listener is attached to the
        // row.
        if (isEdit()) {
            final CheckBox select = (CheckBox) view.findViewById(R.id.select);
            select.setVisibility(View.VISIBLE);
            // The checked state is restored before the listener is attached, so restoring it does
            // not trigger the listener.
            select.setChecked(records.get(position).isSelected());
            select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    records.get(position).setSelected(isChecked);
                }
            });
            // A click anywhere on the row flips the record's flag and then syncs the checkbox.
            // That setChecked also fires the checkbox listener, which writes the same value back.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    records.get(position).setSelected(
                            !records.get(position).isSelected());
                    select.setChecked(records.get(position).isSelected());
                }
            });
        }
        return view;
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Leaving edit mode clears every selection, which also redraws when the list is non-null;
     * entering edit mode only redraws so the checkboxes appear.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        if (!isEdit)
            setAllChecked(false);
        else
            notifyDataSetChanged();
    }

}
