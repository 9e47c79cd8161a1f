package com.example.plane;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
	private SharedPreferences editor = null;
	public PreferenceStore(Context c,String file){
		// Mode 0 is MODE_PRIVATE.
		editor = c.getSharedPreferences(file, 0);
	}
	public void clearData(){
		editor.edit().putString("DATA", "").commit();
	}
	public String readData(){
		return editor.getString("DATA", "");
	}
	/**
	 * A missing DATA key reads as empty, so the first append stores data alone.
	 */
	public void appendData(String data){
		editor.edit().putString("DATA", readData()+data).commit();
	}
}
