/*
 * Login request body. The caller supplies a user name and password, and the constructor fills in
 * client id, language code and app name from StringConstants, plus a fixed version string. Gson
 * writes each field under its annotated key, so several JSON names differ from the Java ones:
 * passwd, AppName and Version. The setters can replace any preset value before the object is sent,
 * and the getters return the fields as stored.
 */
package com.android.ironshore.POJOs.NetworkPOJOs;

import com.android.ironshore.util.StringConstants;
import com.google.gson.annotations.SerializedName;

public class UserLogin {

    @SerializedName("userName")
    private String userName;

    @SerializedName("passwd")
    private String passwd;

    @SerializedName("clientId")
    private String clientId;

    @SerializedName("langCode")
    private String langCode;

    @SerializedName("AppName")
    private String appName;

    @SerializedName("Version")
    private String version;

    public UserLogin(String userName, String passwd) {
        this.userName = userName;
        this.passwd = passwd;
        // These three values come from shared constants, so logins built by this constructor start
        // with the same client, language and app unless a setter changes them.
        this.clientId = StringConstants.CLIENT_ID;
        this.langCode = StringConstants.LANG_CODE;
        this.appName = StringConstants.APP_NAME;
        this.version = "1.0.9";
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUserName() {
        return userName;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getClientId() {
        return clientId;
    }

    public String getLangCode() {
        return langCode;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersion() {
        return version;
    }
}
