/*
 * Shared string constants for talking to the server: a base address with request paths, action
 * names, and the JSON field keys used when building and reading messages.
 */
package net.fenmetor.hackguardenterprise.communication;

/**
 * Holder object for all network constants
 */
public class NetworkConstants {
    public static final String BASE_URL = "https://portal.example/";
    public static final String BEGIN_HANDSHAKE_URL_PATH = "beginsession";
    public static final String CHECKSUM_WORKER_URL_PATH = "api/workeralert";
    public static final String UPDATE = "update";
    public static final String APP_EVENT = "APP_EVENT";

    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String PING = "ping";
    public static final String BEGIN_HANDSHAKE = "BEGIN_HANDSHAKE";
    public static final String SECOND_HANDSHAKE = "SECOND_HANDSHAKE";
    /**
     * Built once at class load, when String.format puts BEGIN_HANDSHAKE into the template, giving
     * {      "action": "BEGIN_HANDSHAKE"} with the spaces kept as written.
     */
    public static final String BEGIN_HANDSHAKE_JSON_STRING = String.format("{      \"action\": \"%s\"}",BEGIN_HANDSHAKE);

    public static final String ACTION = "action";
    public static final String ENCRYPT_TOKEN = "encrypt_token";
    public static final String APPID = "appId";
    public static final String IV = "iv";
    public static final String DATA = "data";
    public static final String SESSIONID = "sessionID";
}
