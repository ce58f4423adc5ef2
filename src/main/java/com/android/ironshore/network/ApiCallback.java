package com.android.ironshore.network;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads an API answer as JSON: one that says "success" goes to onSuccess; a failed or unreadable
 * answer, or a server that can't be reached, goes to onFailed.
 */
public abstract class ApiCallback implements Callback<ResponseBody> {

    protected abstract void onSuccess(JSONObject answer) throws Exception;

    protected abstract void onFailed();

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            JSONObject answer = new JSONObject(response.body().string());
            if (answer.optBoolean("success")) {
                onSuccess(answer);
                return;
            }
        } catch (Exception e) {
            // An unreadable answer counts as a failure.
        }
        onFailed();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        onFailed();
    }
}
