/*
 * Builds a yes/no dialog that offers to call the number found in its arguments. The host must set
 * a target fragment that implements OnAlertDListener, and only the Yes button reaches that
 * fragment.
 */
package com.peldetix.radiolibertad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks whether to call the number it gets under "num"; Yes hands it to the target fragment.
 */
public class AlertDFragment extends DialogFragment {

    /**
     * The target fragment must implement this, or the cast in the Yes handler throws
     * ClassCastException.
     */
    public interface OnAlertDListener {
        void onAlertDSubmit(String pNumber);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must hold a "num" string before the dialog is shown, because getArguments
        // returns null when none were set.
        final String num = getArguments().getString("num");
        return new AlertDialog.Builder(getActivity())
                .setTitle("Call " + num + "?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OnAlertDListener) getTargetFragment()).onAlertDSubmit(num);
                    }
                })
                .setNegativeButton("No", null)
                .create();
    }
}
