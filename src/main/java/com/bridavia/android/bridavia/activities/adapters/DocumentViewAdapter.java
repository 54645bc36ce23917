/*
 * Builds one cell_documents_list row per Trip and picks its text and airline logo by the kind of
 * trip. A test trip shows its license plate and a test description. The no-data placeholder shows
 * the no-data text in both fields. Any other trip shows its license plate and its stored carrier's
 * logo, or a default logo when that carrier has no image. Every row then tints the bridavia icon
 * with its carrier's foreground color. Trip kinds and the test carrier come from the
 * TripController singleton, and stored carriers come from DataStorageController.
 */
package com.bridavia.android.bridavia.activities.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.controllers.TripController;
import com.bridavia.android.bridavia.datastorage.Carrier;
import com.bridavia.android.bridavia.datastorage.DataStorageController;
import com.bridavia.android.bridavia.datastorage.Trip;

import java.util.ArrayList;

public class DocumentViewAdapter extends ArrayAdapter<Trip> {

    private final Context context;
    private ArrayList<Trip> trips;

    public DocumentViewAdapter(Context context, ArrayList<Trip> trips) {
        super(context, R.layout.cell_documents_list, trips);
        this.context = context;
        this.trips = trips;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is not reused, so no styling
        // carries over from another trip's row.
        View rowView = inflater.inflate(R.layout.cell_documents_list, parent, false);
        TextView btIdentifierText = (TextView) rowView.findViewById(R.id.tv_cell_documents_list_btidentifer);
        TextView identifierText = (TextView) rowView.findViewById(R.id.tv_cell_documents_list_identifier);
        ImageView bridaviaIcon = (ImageView) rowView.findViewById(R.id.iv_cell_documents_list_bagtagicon);
        ImageView airlineIcon = (ImageView) rowView.findViewById(R.id.iv_cell_documents_list_airlinelogo);
        Trip trip = trips.get(position);
        Carrier carrier;

        if (TripController.getInstance().isThisTestTrip(trip)) {
            carrier = TripController.getInstance().getTestCarrier();
            airlineIcon.setImageResource(R.drawable.ic_bridavia_list_bg);
            btIdentifierText.setText(trip.getTicket().getLicensePlate());
            identifierText.setText(R.string.documents_cell_test_bridavia_description);
        } else if(TripController.getInstance().isThisNoDataTrip(trip)) {
            // The no-data row borrows the test carrier only to tint the bridavia icon below.
            carrier = TripController.getInstance().getTestCarrier();
            airlineIcon.setImageResource(R.drawable.ic_bridavia_list_bg);
            btIdentifierText.setText(R.string.documents_cell_no_data);
            identifierText.setText(R.string.documents_cell_no_data);
        } else {
            carrier = getCarrier(trip);
            // Carrier image bytes are decoded by byteArrayToBitmap. A carrier without bytes gets
            // the same default logo that the test and no-data rows use.
            if (carrier.getImage() == null) {
                airlineIcon.setImageResource(R.drawable.ic_bridavia_list_bg);
            } else {
                airlineIcon.setImageBitmap(byteArrayToBitmap(carrier.getImage()));
            }
            btIdentifierText.setText(trip.getTicket().getLicensePlate());
            identifierText.setText(R.string.documents_cell_tag_id);
        }



        //Tints the bridavia icon with the carrier's foreground color
        String hex = "#" + carrier.getForegroundColor();
        // The stored color has no leading "#", so a value such as "1A2B3C" becomes "#1A2B3C".
        // Color.parseColor throws IllegalArgumentException for text it cannot parse. SRC_ATOP
        // paints the color only over the icon's opaque pixels.
        bridaviaIcon.setImageResource(R.drawable.bridavia_icon);
        bridaviaIcon.setColorFilter(Color.parseColor(hex), PorterDuff.Mode.SRC_ATOP);


        return rowView;
    }

    /**
     * Decodes the whole array with default options. BitmapFactory returns null when the bytes are
     * not a decodable image.
     */
    private Bitmap byteArrayToBitmap(byte[] image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        return BitmapFactory.decodeByteArray(image, 0, image.length, options);
    }

    /**
     * Test trips map to the shared test carrier; every other trip is looked up in storage by its
     * carrier id.
     */
    private Carrier getCarrier(Trip trip) {
        if (TripController.getInstance().isThisTestTrip(trip)) {
            return TripController.getInstance().getTestCarrier();
        } else {
            return DataStorageController.getInstance().getCarrier(trip.getCarrierId());
        }
    }
}
