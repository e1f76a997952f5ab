/*
 * Shows the credits help screen and fills its uniqueID view with an identifier derived from the
 * device. A long press copies that text to the clipboard and shows a centered custom toast. The
 * identifier is rebuilt each time the view is created, combining the Android ID, the telephony
 * device ID and the SIM serial into a UUID.
 */
package com.calvirel.mylynel.help;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvirel.mylynel.R;

import java.util.UUID;

public class CreditsHelp extends Fragment {

    View rootView;
    TextView uniqueID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.help_credits, container, false);

        // changing action bar title
        getActivity().getActionBar().setTitle("Credits Help");

        uniqueID = (TextView) rootView.findViewById(R.id.uniqueID);
        uniqueID.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                int sdk = Build.VERSION.SDK_INT;
                // Before Honeycomb only the text-based clipboard manager exists, while later
                // versions take a ClipData with a plain-text label.
                if (sdk < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity()
                            .getSystemService(
                                    getActivity().CLIPBOARD_SERVICE);
                    clipboard.setText(uniqueID.getText());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
                            .getSystemService(
                                    getActivity().CLIPBOARD_SERVICE);
                    ClipData clip = ClipData
                            .newPlainText("label", uniqueID.getText());
                    clipboard.setPrimaryClip(clip);
                }

                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Builds the toast from the custom toast_layout so its text can be set, then shows
                // it centered for the short duration.
                View layout = inflater.inflate(R.layout.toast_layout,
                        (ViewGroup) rootView.findViewById(R.id.toast_layout_root));

                TextView text = (TextView) layout.findViewById(R.id.text);
                text.setText("Unique ID Selected");

                Toast toast = new Toast(getActivity().getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(layout);
                toast.show();

                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });

        uniqueID.setText(uniqueUserID());

        return rootView;
    }

    public String uniqueUserID() {

        TelephonyManager tm = (TelephonyManager) getActivity().getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        String networkOperator = tm.getNetworkOperator();
        String operatorName = tm.getNetworkOperatorName();
        String countryIso = tm.getNetworkCountryIso();
        // Only logged, because these operator values are not part of the identifier.
        Log.i("Country code", networkOperator + "-" + operatorName + "-" + countryIso);

        final String tmDevice, tmSerial, androidId;

        // String concatenation turns a null result into the text null, so hashCode is never called
        // on null.
        tmDevice = "" + tm.getDeviceId();

        tmSerial = "" + tm.getSimSerialNumber();
        androidId = ""
                + Settings.Secure.getString(getActivity()
                .getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The Android ID hash fills the high 64 bits, sign-extended. In the low half, the device
        // ID hash is shifted into the top 32 bits and the SIM serial hash fills the bottom 32. The
        // mask 0xffffffffL stops a negative hash's sign extension from overwriting the shifted
        // bits; for example, a serial hash of -1 contributes 0x00000000ffffffff rather than all
        // ones.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        return deviceUuid.toString();

    }

}
