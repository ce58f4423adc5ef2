/*
 * Keeps a Context and defines no other behaviour.
 */
package net.fenmetor.hackguardenterprise.logic;

import android.content.Context;

public class HashManager {

	private Context context;
	
	public HashManager(Context context) {
		this.context = context;
	}
	
}
