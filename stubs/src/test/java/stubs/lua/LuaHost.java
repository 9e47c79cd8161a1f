package stubs.lua;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.cocos2dx.lib.lua.Cocos2dxLuaLauncher;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.Engine;
import stubs.ShadowLuaCocos2dxRenderer;
import stubs.example.HostActivity;
import stubs.Window;

/** The runtime's example host running a Lua game, as the Lua tests start and end it. */
final class LuaHost {
	private LuaHost() {
	}

	/** Starts the host with a Lua game; with a surface, waits until the game started or failed. */
	static ActivityController<HostActivity> start(String game, boolean surface) {
		// Robolectric runs no @Resetter of the stand-in's shadows: a new game starts a new record.
		Engine.reset();
		ShadowLuaCocos2dxRenderer.reset();
		Intent intent = new Intent().putExtra(HostActivity.EXTRA_ENGINE, "luaEngine").putExtra(HostActivity.EXTRA_GAME, game);
		ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, intent).setup();
		if (surface) {
			createSurface(controller.get());
		}
		return controller;
	}

	/** Gives the game view its surface and waits until the game started or failed. */
	static void createSurface(HostActivity host) {
		Window.createSurface(host.launcher.getSurfaceView(), 1280, 720);
		waitFor(host, "onStartGame");
	}

	/** Exits the game through GameLauncher and ends the host. */
	static void exit(ActivityController<HostActivity> controller) {
		controller.get().exit();
		waitFor(controller.get(), "onExitGame");
		controller.pause().stop().destroy();
	}

	static void waitFor(HostActivity host, String callback) {
		waitFor(() -> has(host.callbacks, callback));
	}

	static void waitFor(BooleanSupplier condition) {
		assertTrue(Window.waitFor(condition));
	}

	/** Waits until the game received the entry. */
	static void received(String entry) {
		waitFor(() -> Engine.record(Engine.LUA_GAME).contains(entry));
	}

	static boolean has(List<String> entries, String text) {
		synchronized (entries) {
			for (String entry : entries) {
				if (entry.contains(text)) {
					return true;
				}
			}
		}
		return false;
	}

	static boolean cleared() {
		return Cocos2dxLuaLauncher.isEngineState(Cocos2dxLuaLauncher.ES_CLEARED);
	}
}
