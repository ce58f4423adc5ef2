/*
 * Shows the incident id from the "incidentId" argument. The add-photo click asks the host
 * activity, through DataBusInterface, to upload a photo for that id.
 */
package com.android.ironshore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.ironshore.interfaces.DataBusInterface;

/**
 * Confirms that the report with its "incidentId" argument was sent, and offers to add a photo to it.
 */
public class ReportSuccessFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_success, container, false);
        // requireArguments throws if the fragment was created without arguments. A missing key
        // gives a null id, which the text then shows as "null".
        final String incidentId = requireArguments().getString("incidentId");
        TextView incidentText = view.findViewById(R.id.incident_id_text);
        incidentText.setText(getString(R.string.incident_id, incidentId));
        view.findViewById(R.id.add_photo_button).setOnClickListener(
                v -> ((DataBusInterface) requireActivity()).uploadPhoto(incidentId));
        return view;
    }
}
