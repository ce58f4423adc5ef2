/*
 * Sends an incident report from the Home tab. The report button opens a confirm dialog. Confirming
 * checks the fine-location permission and either sends at once or asks for it through
 * locationPermission, whose answer also leads to sendReport or a failure toast. sendReport posts
 * the last known GPS or network fix with the stored token and passes the returned incident id to
 * the activity through DataBusInterface.
 */
package com.android.ironshore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.ironshore.POJOs.NetworkPOJOs.IncidentReport;
import com.android.ironshore.databinding.ConfirmReportPopupBinding;
import com.android.ironshore.interfaces.DataBusInterface;
import com.android.ironshore.network.ApiCallback;
import com.android.ironshore.network.ApiClient;
import com.android.ironshore.util.SharedPref;

import org.json.JSONObject;

/**
 * Home tab: reports an incident at the device's location once the user confirms it, and hands
 * the incident id that comes back to the activity.
 */
public class MainFragment extends Fragment {

    /**
     * Registered as a field initializer, because activity-result launchers must be registered
     * while the fragment is being created, not later.
     */
    private final ActivityResultLauncher<String> locationPermission = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) {
                    sendReport();
                } else {
                    showFailure();
                }
            });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        view.findViewById(R.id.report_button).setOnClickListener(v -> confirmReport());
        return view;
    }

    private void confirmReport() {
        ConfirmReportPopupBinding popup = ConfirmReportPopupBinding.inflate(getLayoutInflater());
        // The dialog uses the inflated popup layout, whose own buttons close it in place of dialog
        // buttons.
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setView(popup.getRoot()).create();
        popup.cancel.setOnClickListener(v -> dialog.dismiss());
        popup.confirm.setOnClickListener(v -> {
            // Dismissed first, so the dialog is gone whether the report or the permission request
            // follows.
            dialog.dismiss();
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                sendReport();
            } else {
                locationPermission.launch(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        });
        dialog.show();
    }

    /**
     * The lint warning is silenced because both callers reach this method only after the
     * fine-location permission is granted.
     */
    @SuppressLint("MissingPermission")
    private void sendReport() {
        LocationManager locationManager =
                (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        // Only cached fixes are read and no new fix is requested. GPS is tried first, then the
        // network provider.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // With no cached fix from either provider nothing is sent, and the user sees the same
        // failure toast as for a failed call.
        if (location == null) {
            showFailure();
            return;
        }
        IncidentReport report = new IncidentReport(SharedPref.read(SharedPref.TOKEN, ""),
                String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), false);
        ApiClient.create().reportIncident(report).enqueue(new ApiCallback() {
            @Override
            protected void onSuccess(JSONObject answer) throws Exception {
                // If the fragment is detached by the time the answer arrives, the id is dropped.
                // The cast requires the host activity to implement DataBusInterface.
                if (getActivity() != null) {
                    ((DataBusInterface) getActivity()).incidentReportData(answer.getString("incidentId"));
                }
            }

            @Override
            protected void onFailed() {
                showFailure();
            }
        });
    }

    private void showFailure() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.report_failed, Toast.LENGTH_LONG).show();
        }
    }
}
