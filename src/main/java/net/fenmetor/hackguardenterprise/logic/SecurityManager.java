/*
 * Runs the checksum checks and, when asked, opens a warning screen if they fail. The constructor
 * puts the checksum manager into managers, and getLatestResults flattens that list into one JSON
 * array. checkSystem calls the manager directly.
 */
package net.fenmetor.hackguardenterprise.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import net.fenmetor.hackguardenterprise.data.model.AppData;
import net.fenmetor.hackguardenterprise.ui.activity.ActivityApplicationCheckResult;

import org.json.JSONArray;
import org.json.JSONException;

public class SecurityManager {

	private Context context;

	private CheckSumManager checkSumManager;

	private ArrayList<AbstractManager> managers;

	public SecurityManager(Context context) {
		checkSumManager = new CheckSumManager(context);
		managers = new ArrayList<AbstractManager>();
		managers.add(checkSumManager);
		this.context = context;
	}

	public JSONArray getLatestResults() {
		JSONArray arr = new JSONArray();
		for (AbstractManager manager : managers) {
			JSONArray m_arr = manager.getLatestResults();
			if (m_arr != null) {
				if (m_arr.length() > 0) {
					for (int i = 0; i < m_arr.length(); i++) {
						try {
							arr.put(m_arr.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return arr;
	}

	public boolean checkSystem() {
		// Only the checksum manager runs. False means its worker found an event worse than INFO.
		return checkSumManager.runChecks();
	}

	private void launchWarning() {
		Intent intent = new Intent(context, ActivityApplicationCheckResult.class);
		// An activity started from a context that is not an Activity needs this flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle b = new Bundle();
		b.putString("KEY_PACKAGE_NAME", context.getPackageName());
		b.putSerializable("KEY_APP_STATUS", AppData.Status.HACK);
		intent.putExtras(b);
		context.startActivity(intent);
	}

	public void checkSystemAndDisplayStatus(boolean launch) {
		// checkSystem is evaluated first, so the checks run even when launch is false.
		if (!checkSystem() && launch) {
			launchWarning();
		}
	}
}
