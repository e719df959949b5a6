/*
 * Screen for switching NMEA output on or off at a receiver port. onResume fills the port spinner
 * and attaches the Enable and Disable handlers. Each handler reads the current form state through
 * getSelectedNMEAParameters and passes it to ReceiverModel. It then reports success or failure in
 * a toast.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class NMEAActivity extends JavadActivity {

    /**
     * Port names offered in the spinner. The spinner position is used as an index into this array.
     */
    public String[] _ports = new String[]{
            "dev/blt/a",
            "dev/blt/b",
            "dev/ser/a",
            "dev/ser/b",
            "dev/ser/c",
            "dev/ser/d",
            "dev/tcp/a",
            "dev/tcp/b",
            "dev/tcp/c",
            "dev/tcp/d",
            "dev/tcp/e",
            "dev/tcpo/a",
            "dev/tcpo/b",
            "dev/tcpo/c",
            "dev/tcpo/d",
            "dev/tcpo/e",
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_nmea);
    }

    @Override
    public void closeActivity() {

    }

    @Override
    public void onResume() {
        super.onResume();

        Spinner spinnerPort = (Spinner) findViewById(R.id.spinnerPort);
        // Runs on every resume, so the spinner adapter and both click listeners are rebuilt each
        // time the screen returns.
        setSpinnerAdapter(spinnerPort, new ArrayList<String>(Arrays.asList(_ports)));

        Button buttonEnable = (Button) findViewById(R.id.buttonEnable);
        Button buttonDisable = (Button) findViewById(R.id.buttonDisable);
        buttonEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean result = false;
                NMEAParameters parameters = getSelectedNMEAParameters();
                ReceiverModel model = ReceiverModel.getInstance();
                // Enabling sends port, message list and period. Disabling below sends only port
                // and message list.
                result = model.enableNMEAMessages(parameters.port, parameters.messages, parameters.period);

                if (result) {
                    showToastLong(__("NMEA messages are enabled"));
                } else {
                    showToastLong(__("Failed to enable NMEA messages"));
                }
            }
        });
        buttonDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean result = false;
                NMEAParameters parameters = getSelectedNMEAParameters();
                ReceiverModel model = ReceiverModel.getInstance();
                result = model.disableNMEAMessages(parameters.port, parameters.messages);

                if (result) {
                    showToastLong(__("NMEA messages is disabled"));
                } else {
                    showToastLong(__("Failed to disable NMEA messages"));
                }
            }
        });

    }

    /**
     * Reads the checkboxes and spinners at call time rather than caching them, so each button
     * press uses what is on screen at that moment.
     */
    public NMEAParameters getSelectedNMEAParameters() {
        NMEAParameters parameters = new NMEAParameters();

        CheckBox checkBoxGGA = (CheckBox) findViewById(R.id.checkBoxGGA);
        CheckBox checkBoxGSA = (CheckBox) findViewById(R.id.checkBoxGSA);
        CheckBox checkBoxGST = (CheckBox) findViewById(R.id.checkBoxGST);
        CheckBox checkBoxGSV = (CheckBox) findViewById(R.id.checkBoxGSV);
        CheckBox checkBoxVTG = (CheckBox) findViewById(R.id.checkBoxVTG);
        CheckBox checkBoxZDA = (CheckBox) findViewById(R.id.checkBoxZDA);

        // Builds a comma-separated list of the checked sentence types in a fixed order. For
        // example, GGA and GSV checked gives "GGA,GSV"; nothing checked gives an empty string.
        String mes_str = "";
        if (checkBoxGGA.isChecked())
            mes_str += "GGA";
        if (checkBoxGSA.isChecked()) {
            if (!mes_str.isEmpty())
                mes_str += ',';
            mes_str += "GSA";
        }
        if (checkBoxGST.isChecked()) {
            if (!mes_str.isEmpty())
                mes_str += ',';
            mes_str += "GST";
        }
        if (checkBoxGSV.isChecked()) {
            if (!mes_str.isEmpty())
                mes_str += ',';
            mes_str += "GSV";
        }
        if (checkBoxVTG.isChecked()) {
            if (!mes_str.isEmpty())
                mes_str += ',';
            mes_str += "VTG";
        }
        if (checkBoxZDA.isChecked()) {
            if (!mes_str.isEmpty())
                mes_str += ',';
            mes_str += "ZDA";
        }

        Spinner spinnerPort = (Spinner) findViewById(R.id.spinnerPort);
        int port_index = spinnerPort.getSelectedItemPosition();
        String port = "";
        if (port_index >= 0 && port_index <= _ports.length) {
            port = _ports[port_index];
        }

        Spinner spinnerPeriod = (Spinner) findViewById(R.id.spinnerPeriod);
        int period_index = spinnerPeriod.getSelectedItemPosition();
        double period = 1.;
        // Maps spinner position to period: 0 gives 1.0, 1 gives 0.5, 2 gives 0.2, 3 gives 5.0 and
        // 4 gives 10.0. Any other position keeps the default of 1.0.
        switch (period_index) {
            case 0:
                period = 1.;
                break;
            case 1:
                period = 0.5;
                break;
            case 2:
                period = 0.2;
                break;
            case 3:
                period = 5.;
                break;
            case 4:
                period = 10.;
                break;
        }

        parameters.port = port;
        parameters.period = period;
        parameters.messages = mes_str;

        return parameters;
    }

    /**
     * Plain holder for the three values handed to ReceiverModel.
     */
    public class NMEAParameters {

        public String port;
        public double period;
        public String messages;
    }
}
