/*
 * Wraps one private SharedPreferences file holding a single string under the key DATA, which
 * callers read, reset to empty, or extend.
 */
package com.example.plane;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
	private SharedPreferences preferences = null;
	public PreferenceStore(Context context,String file){
		preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}
	public void clearData(){
		preferences.edit().putString("DATA", "").commit();
	}
	public String readData(){
		return preferences.getString("DATA", "");
	}
	public void appendData(String data){
		// A missing key reads as empty, so the first append stores data alone.
		preferences.edit().putString("DATA", readData()+data).commit();
	}
}
