package com.peldetix.radiolibertad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 *
 * Phone fragment allows single or multiple choice of call options
 */
public class Phone1Fragment extends Fragment implements AlertDFragment.OnAlertDListener {

    private Button button;
    private Button button2;

    private String btnphonenumber;
    private String btnphone2number;

    private static final String TAG = "Dialog Frag";

    public Activity mActivity;

    // One listener for both onAttach overloads, so it is registered once and removed in onDetach.
    private final PhoneCallListener phoneListener = new PhoneCallListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_phone, container, false);

        addListenerOnButton(rootView);

        return rootView;
    }

    // NOTE: android version 23 onAttach changed to replace deprecated onAttach(Activity context)

    @Override
    public void onAttach(Activity context) {
        // On API 22 and below this registers a call listener and keeps the activity. On newer
        // versions it does nothing beyond the superclass call.
        super.onAttach(context);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // skip detection/disconnect for android 6.0 and later
        } else {

        this.mActivity = context;
        btnphonenumber = getString(R.string.btn_phone);
        btnphone2number = getString(R.string.btn_phone2);

        //* a call listener detects both start and finish of call and then brings app back:

        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getBaseContext().
                getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is called with the current state as soon as it is registered. The initial
        // IDLE is ignored because isPhoneCalling starts false.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        btnphonenumber = getString(R.string.btn_phone);
        btnphone2number = getString(R.string.btn_phone2);

        //* a call listener detects both start and finish of call and then brings app back:

        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getBaseContext().
                getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);


        }

    @Override
    public void onDetach() {
        ((TelephonyManager) getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        super.onDetach();
    }

    public void addListenerOnButton(View v) {

        button = v.findViewById(R.id.btn_phone);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDialog(btnphonenumber);
            }
        });

        // repeat for phone2:
        button2 = v.findViewById(R.id.btn_phone2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDialog(btnphone2number);
            }
        });

    }

    private void showDialog(String pNumber) {
        // The number travels under "num" to AlertDFragment. The target fragment lets the dialog
        // report back through onAlertDSubmit.
        AlertDFragment alertDF = new AlertDFragment();
        Bundle dialogInfo = new Bundle();
        dialogInfo.putString("num", pNumber);// phone number
        alertDF.setArguments(dialogInfo);

        //* set targetFragment to allow use of callback method when dialog closes and
        // returns data from AlertDFragment:

        alertDF.setTargetFragment(this, 0);
        // getFragmentManager() returns the support FragmentManager here
        alertDF.show(getFragmentManager(), "Phone Call");
    }

    @Override
    public void onAlertDSubmit(String pNumber) {
        // The number is trimmed so surrounding whitespace does not end up in the tel: URI.
        String urlPhone = "tel:" + pNumber.trim();

        final Intent callIntent = new Intent(Intent.ACTION_CALL);

        callIntent.setData(Uri.parse(urlPhone));

        // ACTION_CALL needs CALL_PHONE, which MyActivity.doCall checks before this fragment is
        // shown.
        startActivity(callIntent);
    }

    // Brings the app back to the front when a call ends.

    private class PhoneCallListener extends PhoneStateListener {
        /**
         * A call ends once OFFHOOK has been seen and the state returns to IDLE. Ringing alone
         * never sets the flag, but an answered incoming call also counts.
         */
        private boolean isPhoneCalling = false;
        //registered to listen the call states

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
              //call started
                isPhoneCalling = true;
            }
            if (state == TelephonyManager.CALL_STATE_IDLE) {

                if (isPhoneCalling) {
                     //call ended, return to app
                    isPhoneCalling = false;
                    // get start intent for your application
                        mActivity = getActivity();
                        // After the fragment is detached, getActivity is null, and the app is not
                        // brought back.
                        if (mActivity != null) {
                            Intent intent = getActivity().getPackageManager().
                                    getLaunchIntentForPackage(getActivity().getPackageName());
                                    // SINGLE_TOP reuses the activity when it is already on top
                                    // instead of starting a new instance.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);

                        }

                }

            }
        }


    }

}
