/*
 * Lists the bag tags registered with the BridaVia service and lets the user swipe a row to open
 * the deregistration screen. onCreateView requests the registered tags. onViewCreated wraps a
 * BagtagsViewAdapter over the shared bagtags list in a SwipeActionAdapter.
 * getRegisteredBagTagsResult refills that list from the service's JSON reply and refreshes the
 * adapter. A far swipe starts DeregisterActivity and sets updateListNeeded, so the next onResume
 * fetches the list again. When the service reports no tags, one placeholder row with uid "NONE" is
 * shown and swiping is switched off.
 */
package com.bridavia.android.bridavia.activities.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.activities.DeregisterActivity;
import com.bridavia.android.bridavia.activities.adapters.BagtagsViewAdapter;
import com.bridavia.android.bridavia.controllers.BridaViaServiceInstance;
import com.bridavia.android.bridavia.dataobjects.Bridavia;
import com.bridavia.android.bridavia.utils.DataConverters;
import com.valtabex.sdk.airline.BridaViaGetRegisteredTagsCallback;
import com.valtabex.sdk.airline.BridaViaService;
import com.valtabex.sdk.airline.BridaViaServiceStatus;
import com.valtabex.sdk.airline.helpers.LH;
import com.wdullaer.swipeactionadapter.SwipeActionAdapter;
import com.wdullaer.swipeactionadapter.SwipeDirection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment may implement the
 * {@link MyBagtagsViewListFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MyBagtagsViewListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyBagtagsViewListFragment extends ListFragment implements BridaViaGetRegisteredTagsCallback, SwipeActionAdapter.SwipeActionListener {
    private OnFragmentInteractionListener mListener;
    /**
     * Obtained when the fragment object is constructed, before it is attached to any activity.
     */
    private BridaViaService bridaViaService = BridaViaServiceInstance.getInstance();
    /**
     * Shared by reference with BagtagsViewAdapter, which reads it directly, so clearing and adding
     * here change the rows once the adapter is notified.
     */
    private ArrayList<Bridavia> bagtags;

    protected SwipeActionAdapter mAdapter;
    /**
     * Starts true, but onCreateView clears it, so the first onResume after creation sends no
     * second request.
     */
    private boolean updateListNeeded = true;
    /**
     * False only while the list holds the "NONE" placeholder; hasActions then refuses every swipe.
     */
    private boolean deleteAllowed = true;

    BagtagsViewAdapter adapter;

    public MyBagtagsViewListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MyBagtagsViewListFragment.
     */
    public static MyBagtagsViewListFragment newInstance() {
        MyBagtagsViewListFragment fragment = new MyBagtagsViewListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (bagtags == null) {
            bagtags = new ArrayList<Bridavia>();
        }

        bridaViaService.getRegisteredBagTags(this);
        updateListNeeded = false;

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mybagtags_view_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.adapter = new BagtagsViewAdapter(getContext(), bagtags);
        // The swipe wrapper, not the BagtagsViewAdapter, becomes the list adapter. It draws a
        // background for each swipe direction and reports swipes to this fragment.
        mAdapter = new SwipeActionAdapter(this.adapter);
        mAdapter.setSwipeActionListener(this)
                .setDimBackgrounds(true)
                .setListView(getListView());
        setListAdapter(mAdapter);

        // Set backgrounds for list items
        mAdapter.addBackground(SwipeDirection.DIRECTION_FAR_LEFT, R.layout.row_delete_lefticon)
                .addBackground(SwipeDirection.DIRECTION_FAR_RIGHT, R.layout.row_delete_righticon)
                .addBackground(SwipeDirection.DIRECTION_NORMAL_LEFT, R.layout.row_delete_righticon)
                .addBackground(SwipeDirection.DIRECTION_NORMAL_RIGHT, R.layout.row_delete_righticon);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host need not implement the listener; if it does not, mListener stays null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (updateListNeeded) {
            bridaViaService.getRegisteredBagTags(this);
            updateListNeeded = false;
        }
    }

    @Override
    public void getRegisteredBagTagsResult(BridaViaServiceStatus status, JSONObject response, String message) {
        if (status == BridaViaServiceStatus.Success) {
            // Entries that are not JSON objects are skipped, so there can be fewer rows than
            // arr.length(). Each uid arrives Base64-encoded and is stored as the text from
            // DataConverters.bytesToHex, which BagtagsViewAdapter later splits into pairs.
            JSONArray arr = response.optJSONArray("bagTags");
            bagtags.clear();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject object = arr.optJSONObject(i);
                if (object != null) {
                    Bridavia bridavia = new Bridavia();
                    bridavia.setBatteryLevel(object.optString("batteryLevel"));
                    bridavia.setFirmwareVersion(object.optString("firmwareVersion"));
                    bridavia.setUid(DataConverters.bytesToHex(Base64.decode(object.optString("uid"), Base64.DEFAULT)));
                    bagtags.add(bridavia);
                }
            }

            // The placeholder depends on the array length, not on the rows added. For example,
            // three entries give three rows and deleteAllowed true, while an empty array gives the
            // single "NONE" row and deleteAllowed false.
            if (arr.length() == 0) {
                Bridavia bridavia = new Bridavia();
                bridavia.setBatteryLevel("NONE");
                bridavia.setFirmwareVersion("NONE");
                bridavia.setUid("NONE");
                bagtags.add(bridavia);

                deleteAllowed = false;

            } else {deleteAllowed = true;}

            adapter.notifyDataSetChanged();
        } else {
            LH.e("Oh noes! " + message);
        }
    }


    @Override
    public boolean hasActions(int position, SwipeDirection direction){
        if(!deleteAllowed){
            return false;
        }

        if(direction.isLeft()) return true;
        if(direction.isRight()) return true;
        return false;
    }

    @Override
    public boolean shouldDismiss(int position, SwipeDirection direction){
        return false;
    }

    @Override
    public void onSwipe(int[] positionList, SwipeDirection[] directionList){
        for(int i=0;i<positionList.length;i++) {
            SwipeDirection direction = directionList[i];
            int position = positionList[i];
            // Only far swipes act, and both open the same DeregisterActivity whatever the
            // position. A normal swipe reaches default, which returns from the whole method: later
            // positions are skipped and updateListNeeded is left unchanged.
            switch (direction) {
                case DIRECTION_FAR_LEFT:
                    startActivity(new Intent(getActivity(), DeregisterActivity.class));
                    break;
                case DIRECTION_FAR_RIGHT:
                    startActivity(new Intent(getActivity(), DeregisterActivity.class));
                    break;
                default:
                    return;
            }
            mAdapter.notifyDataSetChanged();
            // Makes onResume fetch the tags again when this fragment resumes after
            // DeregisterActivity.
            updateListNeeded = true;
        }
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
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Shows a dialog titled with the information string, parsed as HTML, and the given message.
     * The OK button has no listener, so pressing it only dismisses the dialog.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(Html.fromHtml(getString(R.string.information)));
        builder.setMessage(message);

        builder.setPositiveButton("OK", null);

        builder.show();
    }
}
