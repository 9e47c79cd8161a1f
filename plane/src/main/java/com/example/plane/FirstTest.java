/*
 * Starts a Cocos2d-x activity backed by the native cocos2dcpp library, and during startup appends
 * short string fragments to the DATA value of two private preference files named flag and
 * Cocos2dxPrefsFile.
 */
package com.example.plane;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.lua.Cocos2dxGLSurfaceView;

public class FirstTest extends Cocos2dxActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceStore store = new PreferenceStore(this,"flag");
		store.appendData("YmF6aW5nYWFhYQ==");
		store = new PreferenceStore(this,"Cocos2dxPrefsFile");
		// Appends run on every launch and never clear, so each file's stored value grows longer
		// each time.
		store.appendData("N0");
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

        PreferenceStore store = new PreferenceStore(this,"Cocos2dxPrefsFile");
		store.appendData("MG");
		
        // FirstTest should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }
	
	static {
        System.loadLibrary("cocos2dcpp");
    }
}
