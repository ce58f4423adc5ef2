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
import com.android.ironshore.network.ApiClient;
import com.android.ironshore.util.SharedPref;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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
        ApiClient.create().getIncidentHistory(request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    if (obj.optBoolean("success") && getActivity() != null) {
                        IncidentHistory[] incidents = ApiClient.GSON.fromJson(
                                obj.getJSONArray("incidents").toString(), IncidentHistory[].class);
                        list.setAdapter(new HistoryAdapter(new ArrayList<>(Arrays.asList(incidents)), getActivity()));
                        return;
                    }
                } catch (Exception e) {
                    // An unreadable answer counts as a failed fetch.
                }
                showFailure();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showFailure();
            }
        });
        return view;
    }

    private void showFailure() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.history_failed, Toast.LENGTH_LONG).show();
        }
    }
}
