package com.android.ironshore.util;

/**
 * Constants used around the application
 */

public class StringConstants {


    /**
     * These fields are public and not final, so any code can reassign them at runtime.
     */
    public static String     APP_NAME                    = "IronshoreAndroid";             // app name
    public static String     BASE_API                    = "https://api.example/";              // server api
    public static String     CALL_CENTER                 = "5555550100";                   // call center
    public static String     FORGOT_PASSWORD_URL         = "enrollment/mobile_forgot_pw.php"; // forgot password
    public static String     INFO_URL                    = "content/ironshore/m/companyinfo.php?lang=$lang";  // more info url

    public static String     LANG_CODE                   = "en-US";
    /**
     * The $iid, $uid and $lang tokens are literal text in these strings and are not replaced in
     * this class.
     */
    public static String     MAP_URL                     = "sccom/mobile_inc_portal.php?iid=$iid&uid=$uid&lang=$lang"; // map url
    public static String     REGISTER_URL                = "enrollment/mobile_enroll.php"; // register url
    public static String     EDIT_PROFILE_URL         = "enrollment/mobile_edit_profile.php?uuid=$uid"; // edit profile url
    /**
     * Unlike the other URL paths here, this one is absolute.
     */
    public static String     PRIVACY_POLICY_URL          = "https://www.insurer.example/privacypolicy";    // privacy policy url
    public static String     PHONE_REPORT                = "+15555550199";  // reporting phone number
    public static String     CLIENT_ID                   = "3226";                         // client id
    public static String     IMAGE_FOLDER                = "ironshorecyber";                    // image folder name



}
