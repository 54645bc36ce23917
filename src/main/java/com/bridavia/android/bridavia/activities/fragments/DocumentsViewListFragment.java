package com.bridavia.android.bridavia.activities.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.activities.TestBridaViaActivity;
import com.bridavia.android.bridavia.activities.adapters.DocumentViewAdapter;
import com.bridavia.android.bridavia.controllers.TripController;
import com.bridavia.android.bridavia.datastorage.DataStorageController;
import com.bridavia.android.bridavia.datastorage.Trip;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link com.bridavia.android.bridavia.activities.fragments.DocumentsViewListFragment.DocumentsViewListListener} interface
 * to handle interaction events.
 * Use the {@link DocumentsViewListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DocumentsViewListFragment extends ListFragment implements TripController.GetTripsCallback {
    private DocumentsViewListListener mListener;
    private ArrayList<Trip> trips;
    DocumentViewAdapter adapter;

    private boolean testModus = false;

    public DocumentsViewListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment DocumentsViewListFragment.
     */
    public static DocumentsViewListFragment newInstance() {
        DocumentsViewListFragment fragment = new DocumentsViewListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Only a host whose class is exactly TestBridaViaActivity switches to test mode; equals does
        // not match subclasses.
        if (getActivity().getClass().equals(TestBridaViaActivity.class)){
            testModus = true;
            // Test mode shows the fixed test trips and never asks TripController for trips.
            trips = new ArrayList<Trip>(Arrays.asList(TripController.getInstance().getTestTagTrips()));
            adapter = new DocumentViewAdapter(getContext(), trips);
            setListAdapter(adapter);
        } else {
            // The list starts empty and is filled by tripsReceived once getTrips answers.
            trips = new ArrayList<Trip>();
            adapter = new DocumentViewAdapter(getContext(), trips);
            setListAdapter(adapter);
            testModus = false;
            TripController.getInstance().getTrips(this);
        }


        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_documents_view_list, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DocumentsViewListListener) {
            mListener = (DocumentsViewListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        // The trip is the adapter's row at the position; the no-data placeholder opens nothing.
        Trip trip = adapter.getItem(position);
        if (!TripController.getInstance().isThisNoDataTrip(trip))
            mListener.onClickOnTrip(trip);
    }

    public void reloadTrips(){
        TripController.getInstance().getTrips(this);
    }

    @Override
    public void tripsReceived(boolean success) {
        // The success flag is not checked. Whatever is in storage at this point is shown.
        if (DataStorageController.getInstance().getAllTrips().size() > 0) {
            RealmResults<Trip> realmTrips = DataStorageController.getInstance().getAllTrips();
            Trip[] storedTrips = DataStorageController.getInstance().getAllTrips().toArray(new Trip[realmTrips.size()]);

            // ArrayAdapter works on the list it was built with, so clear() also empties that list.
            // trips is then rebuilt and copied in.
            adapter.clear();
            trips = new ArrayList<Trip>(Arrays.asList(storedTrips));
            adapter.addAll(trips);

        } else {
            adapter.clear();
            // With no stored trips, a single placeholder row is shown instead of an empty list.
            adapter.add(TripController.getInstance().getNoTripsAvailableTrip());
        }

        adapter.notifyDataSetChanged();
        // The host, while attached, is told the refresh ended whether or not any trips arrived.
        if (mListener != null)
            mListener.refreshFinished();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface DocumentsViewListListener {
        void refreshFinished();
        void onClickOnTrip(Trip trip);
    }
}
