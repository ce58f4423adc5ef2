/*
 * Shows the signed-in user's reported incidents in a list. onCreateView returns the empty
 * RecyclerView at once and then asks the API for the history with the stored token. ApiCallback
 * later passes a success answer to onSuccess, which parses its "incidents" array with
 * ApiClient.GSON and hands the rows to HistoryAdapter. A failed answer goes to onFailed, which
 * shows a toast.
 */
package com.android.ironshore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ironshore.POJOs.NetworkPOJOs.HistoryPOJO;
import com.android.ironshore.POJOs.ResponsePOJOs.IncidentHistory;
import com.android.ironshore.adapters.HistoryAdapter;
import com.android.ironshore.network.ApiCallback;
import com.android.ironshore.network.ApiClient;
import com.android.ironshore.util.SharedPref;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * History tab: lists the incidents that the user has reported.
 */
public class HistoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        final RecyclerView list = view.findViewById(R.id.history_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));

        HistoryPOJO request = new HistoryPOJO(SharedPref.read(SharedPref.TOKEN, ""));
        ApiClient.create().getIncidentHistory(request).enqueue(new ApiCallback() {
            @Override
            protected void onSuccess(JSONObject answer) throws Exception {
                // The answer can arrive after the fragment has left its activity. getActivity() is
                // then null and the rows are dropped, so no adapter is built without a host.
                if (getActivity() != null) {
                    IncidentHistory[] incidents = ApiClient.GSON.fromJson(
                            answer.getJSONArray("incidents").toString(), IncidentHistory[].class);
                    // Arrays.asList gives a fixed-size list. Copying it into an ArrayList lets
                    // rows be removed later, as MainActivityTest does through the adapter's list.
                    list.setAdapter(new HistoryAdapter(new ArrayList<>(Arrays.asList(incidents)), getActivity()));
                }
            }

            @Override
            protected void onFailed() {
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.history_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }
}
