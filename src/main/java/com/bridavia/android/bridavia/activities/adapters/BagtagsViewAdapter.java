/*
 * Renders each Bridavia as one cell_bagtags_list row, in one of two styles. A Bridavia whose uid
 * is "NONE" becomes an informational "no registered devices" row: its icon is hidden and narrowed,
 * and its text is smaller, normal weight and in the information color. Any other Bridavia shows a
 * serial-number label and its uid split into dash-separated pairs, with a visible icon and larger
 * bold white text. The adapter reads the same list it hands to ArrayAdapter, so changes to that
 * list appear after notifyDataSetChanged.
 */
package com.bridavia.android.bridavia.activities.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.dataobjects.Bridavia;

import java.util.ArrayList;

public class BagtagsViewAdapter extends ArrayAdapter<Bridavia> {

    private final Context context;
    private ArrayList<Bridavia> bagtags;

    public BagtagsViewAdapter(Context context, ArrayList<Bridavia> bagtags) {
        super(context, R.layout.cell_bagtags_list, bagtags);
        this.context = context;
        this.bagtags = bagtags;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The ListView recycles rows, so a reused row may still carry the other style. Each branch
        // below therefore resets text, icon visibility, icon width, color, typeface and size, not
        // only what differs from the layout.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_bagtags_list, parent, false);
        }

        ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_cell_list_icon);
        TextView identifierText = (TextView) convertView.findViewById(R.id.tv_cell_bridavia_list_identifier);
        TextView btIdentifierText = (TextView) convertView.findViewById(R.id.tv_cell_bridavia_list_btidentifer);
        Bridavia bridavia = bagtags.get(position);
        if (bridavia.getUid() == "NONE") {
            identifierText.setText(R.string.no_registred_devices1);
            btIdentifierText.setText(R.string.no_registred_devices2);
            iconView.setVisibility(View.INVISIBLE);
            // Layout params are in pixels, so the hidden icon still reserves 20 px and keeps the
            // text indented. requestLayout makes the new width take effect.
            iconView.getLayoutParams().width = 20;
            iconView.requestLayout();
            int informationColor = ContextCompat.getColor(context, R.color.information);
            identifierText.setTextColor(informationColor);
            btIdentifierText.setTextColor(informationColor);
            identifierText.setTypeface(null, Typeface.NORMAL);
            btIdentifierText.setTextSize(12);

        } else {
            identifierText.setText(R.string.serial_number);
            // Groups the uid into dash-separated pairs, e.g. "AABB" -> "AA-BB"
            String formatedDeviceId = bridavia.getUid().replaceAll("(.{2})", "$1-").replaceFirst(".$", "");
            btIdentifierText.setText(formatedDeviceId);
            iconView.setVisibility(View.VISIBLE);
            iconView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            iconView.requestLayout();
            identifierText.setTextColor(Color.WHITE);
            btIdentifierText.setTextColor(Color.WHITE);
            identifierText.setTypeface(null, Typeface.BOLD);
            btIdentifierText.setTextSize(14);

        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
