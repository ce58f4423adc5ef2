/*
 * Holds a name and a hash and turns them into a JSON object string by reflecting over the fields
 * that the runtime class declares.
 */
package net.fenmetor.hackguardenterprise.json;

import android.util.Log;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMessage {

    private String name;
    private String hash;

    public JsonMessage(String name, String hash) {
        this.name = name;
        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public String getHash() {
        return hash;
    }

    /**
     * @return the generated JSON for the message
     */
    public String getJSON() {
        JSONObject jsonObject = new JSONObject();
        // Only the runtime class's own fields are read, so a plain instance gives {"name":...,
        // "hash":...}. A field whose access or put fails is logged and left out.
        Field[] flds = getClass().getDeclaredFields();
        for (Field field : flds) {
            try {
                jsonObject.put(field.getName(), field.get(this));
            } catch (IllegalAccessException ex) {
                Log.v("JSON", "json issue");
            } catch (JSONException e) {
                Log.v("JSON", "json issue");
            }
        }
        return jsonObject.toString();

    }

}
