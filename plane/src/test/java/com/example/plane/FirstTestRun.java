package com.example.plane;

import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.lua.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.lua.Cocos2dxLuaLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import stubs.Engine;
import stubs.Window;

/**
 * Starts FirstTest in Robolectric, the host: -Dgame=PATH names the game. It plays the window's part,
 * waits for the engine, prints what came of it, then finishes the Activity.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstTestRun {

	@Test
	public void run() {
		ActivityController<FirstTest> controller = start(System.getProperty("game", ""));
		System.out.println("engine state: " + engineState());
		System.out.println("EGL config bits: " + Arrays.toString(configBits(Cocos2dxGLSurfaceView.getInstance())));
		System.out.println("engine record:");
		for (String entry : Engine.record(Engine.LUA_GAME)) {
			System.out.println("  " + entry);
		}
		System.out.println("flag DATA: " + data(controller.get(), "flag"));
		System.out.println("Cocos2dxPrefsFile DATA: " + data(controller.get(), "Cocos2dxPrefsFile"));
		finish(controller);
		System.out.println("after finish: " + engineState() + ", record ends with " + last(Engine.record(Engine.LUA_GAME)));
	}

	/** Launches FirstTest with the game path, gives its game view a surface and waits for the engine's init. */
	static ActivityController<FirstTest> start(String gamePath) {
		Intent intent = new Intent().putExtra(Cocos2dxActivity.EXTRA_GAME_PATH, gamePath);
		ActivityController<FirstTest> controller = Robolectric.buildActivity(FirstTest.class, intent).setup();
		Window.createSurface(Cocos2dxGLSurfaceView.getInstance(), 1280, 720);
		// The first frame's size change follows the engine's init.
		if (!Window.waitFor(() -> last(Engine.record(Engine.LUA_GAME)).startsWith("surfaceChanged"))) {
			throw new AssertionError("no engine init: " + Engine.record(Engine.LUA_GAME));
		}
		return controller;
	}

	/** Ends the Activity and waits until the engine is cleared. */
	static void finish(ActivityController<FirstTest> controller) {
		controller.pause().stop().destroy();
		if (!Window.waitFor(() -> Cocos2dxLuaLauncher.isEngineState(Cocos2dxLuaLauncher.ES_CLEARED))) {
			throw new AssertionError("engine not cleared: " + engineState());
		}
	}

	static String engineState() {
		for (Field field : Cocos2dxLuaLauncher.class.getFields()) {
			if (field.getName().startsWith("ES_") && Cocos2dxLuaLauncher.isEngineState(ReflectionHelpers.getStaticField(field))) {
				return field.getName();
			}
		}
		return String.valueOf(Cocos2dxLuaLauncher.mEngineState);
	}

	/** The sizes the game view's GL thread asks EGL for: red, green, blue, alpha, depth, stencil. */
	static int[] configBits(Cocos2dxGLSurfaceView view) {
		Object viewManager = ReflectionHelpers.getField(view, "viewManager");
		return ReflectionHelpers.getField(ReflectionHelpers.getField(viewManager, "configChooser"), "configBits");
	}

	static String data(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString("DATA", "");
	}

	private static String last(List<String> entries) {
		return entries.isEmpty() ? "" : entries.get(entries.size() - 1);
	}
}
