package com.android.ironshore.network;

import com.android.ironshore.POJOs.NetworkPOJOs.HistoryPOJO;
import com.android.ironshore.POJOs.NetworkPOJOs.IncidentPhoto;
import com.android.ironshore.POJOs.NetworkPOJOs.IncidentReport;
import com.android.ironshore.POJOs.NetworkPOJOs.UserLogin;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Interface containing all the network calls
 */
public interface NetworkInterface {

    /**
     * Performs a login operation
     * @param userLogin - userLogin POJO class sent as the login request body.
     */
    @Headers({"Content-type: application/json"})
    @POST("jsapi/3.0/login.php")
    Call<ResponseBody> loginUser(@Body UserLogin userLogin);


    /**
     * Performs a reportIncident Operation
     * @param incidentReport - incidentReport POJO class.
     */
    @POST("jsapi/3.0/reportIncident.json")
    Call<ResponseBody> reportIncident(@Body IncidentReport incidentReport);


    /**
     * This is use to upload a photo to the incident we reported before.
     * @param incidentPhoto incidentPhoto POJO class
     */
    @POST("jsapi/3.0/incidentPhoto.php")
    Call<ResponseBody> uploadIncidentPhoto(@Body IncidentPhoto incidentPhoto);


    /**
     * Fetches the history of reported incidents.
     * @param historyPOJO historyPOJO POJO class
     */
    @POST("jsapi/3.0/incidentHistory.php")
    Call<ResponseBody> getIncidentHistory(@Body HistoryPOJO historyPOJO);

}
