package com.bridavia.android.bridavia.activities.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.controllers.BridaViaServiceInstance;
import com.bridavia.android.bridavia.utils.StatusConverter;
import com.valtabex.sdk.airline.BridaViaPayload;
import com.valtabex.sdk.airline.BridaViaService;
import com.valtabex.sdk.airline.BridaViaServiceRegistrationCallback;
import com.valtabex.sdk.airline.BridaViaServiceStatus;
import com.valtabex.sdk.airline.BridaViaStatus;
import com.valtabex.sdk.airline.BridaViaStatusHandler;
import com.valtabex.sdk.airline.exception.AuthenticationException;
import com.valtabex.sdk.airline.exception.BluetoothException;
import com.valtabex.sdk.airline.helpers.LH;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ConnectBridaViaStatusFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ConnectBridaViaStatusFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConnectBridaViaStatusFragment extends Fragment implements BridaViaServiceRegistrationCallback, BridaViaStatusHandler {
    private TextView statusText;
    private ProgressBar progressBar;
    private BridaViaService _service;
    private OnFragmentInteractionListener mListener;

    public ConnectBridaViaStatusFragment() {
        // Required empty public constructor
    }

    public static ConnectBridaViaStatusFragment newInstance() {
        ConnectBridaViaStatusFragment fragment = new ConnectBridaViaStatusFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startRegistering uses this service, so it can only be called after onCreate.
        _service = BridaViaServiceInstance.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_connect_bag_tag_status, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // statusText is written by bridaViaStatusUpdated, so status updates are expected only once
        // this view exists.
        statusText = (TextView) getView().findViewById(R.id.tv_fm_cb_statustext);
        progressBar = (ProgressBar) getView().findViewById(R.id.pb_fm_cb_progressstatus);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching to a host that lacks the listener fails immediately instead of when
            // registration finishes.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Status changes of a registration still running no longer reach this fragment.
        _service.setBridaViaStatusHandler(null);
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
        void registeringFinished(boolean status);
    }

    /**
     * The status handler is set before registering so that status changes made during registration
     * reach this fragment.
     */
    public void startRegistering(String bridaviaId) {
        _service.setBridaViaStatusHandler(this);

        try {
            _service.registerBridaVia(BridaViaServiceInstance.getContext(), bridaviaId, this);
        } catch (AuthenticationException e) {
            Log.e("AuthenticationException", "Error: " + e.getLocalizedMessage());
            registrationResult(BridaViaServiceStatus.Failed, null, null);
        } catch (BluetoothException e){
            Log.e("BluetoothException", "Error: " + e.getLocalizedMessage());
            registrationResult(BridaViaServiceStatus.Failed, null, null);
        }

    }

    @Override
    public void registrationResult(BridaViaServiceStatus status, String guid, BridaViaPayload bridaViaPayload) {
        LH.d("Status: " + status.toString());
        // A result arriving after onDetach is dropped. Every status other than Success is reported
        // as false.
        if (mListener != null) {
            if (status == BridaViaServiceStatus.Success) {
                mListener.registeringFinished(true);
            } else {
                mListener.registeringFinished(false);
            }
        }
    }

    @Override
    public void bridaViaStatusUpdated(BridaViaStatus oldstatus, BridaViaStatus newstatus) {
        LH.d(StatusConverter.ConvertStatusUpdatesForLogging(newstatus));
        // The SDK callback may not run on the main thread, and views may only be changed on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(StatusConverter.ConvertStatusUpdatesForRegistration(newstatus));
            }
        });
    }
}
