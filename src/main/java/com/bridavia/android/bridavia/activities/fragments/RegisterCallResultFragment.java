/*
 * Shows the outcome of a registration call as a checkmark or x-mark image with a caption. The host
 * supplies both through setupView. setupView uses the view references that onViewCreated binds, so
 * it must be called only after this fragment's view has been created.
 */
package com.bridavia.android.bridavia.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavia.android.bridavia.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RegisterCallResultFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RegisterCallResultFragment extends Fragment {
    private ImageView statusImage;
    private TextView statusText;
    private boolean success;
    private String textToDisplay;


    public RegisterCallResultFragment() {
        // Required empty public constructor
    }

    public static RegisterCallResultFragment newInstance() {
        RegisterCallResultFragment fragment = new RegisterCallResultFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_register_call_result, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // getView() here returns the view just created, the same one passed in as view.
        statusText = (TextView) getView().findViewById(R.id.tv_fm_rcres_statustext);
        statusImage = (ImageView) getView().findViewById(R.id.iv_fm_rcres_statusimg);
    }

    /**
     * Both branches show the caption unchanged; success only picks the drawable, checkmark when
     * true and x_mark when false.
     */
    public void setupView(boolean success, String textToDisplay){
        if (success){
            statusImage.setImageResource(R.drawable.checkmark);
            statusText.setText(textToDisplay);
        }else {
            statusImage.setImageResource(R.drawable.x_mark);
            statusText.setText(textToDisplay);
        }
    }

}
