package org.cocos2dx.lib.lua;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.cocos2dx.lib.ICocos2dxLauncherCallback;
import org.cocos2dx.lib.Log;

/**
 * Helpers for NativeBridge: game-to-app calls as keyed maps to the launcher callback, app-to-game
 * calls to Lua functions on the GL thread, and lenient reads of the app's map values.
 */
public class NativeBridgeHelper {

  public static final String TAG = "NativeBridgeHelper";

  /**
   * keys[i] maps to values[i]. Delivered later on the UI thread, like the js engine's messages.
   */
  public static void callAppByStringKey(String name, int extSeq, String[] keys, Object[] values) {
    callAppOnUiThread(name, toMap(keys, values), extSeq);
  }

  /**
   * Runs the callback on the calling thread and returns its answer, or null without a callback.
   */
  public static Object callAppSyncByStringKey(String name, int extSeq, String[] keys, Object[] values) {
    ICocos2dxLauncherCallback proxy = NativeBridge.getProxy();
    if (proxy == null) {
      Log.d(TAG, "callAppSyncByStringKey skip, null proxy: " + name);
      return null;
    }
    return proxy.onReceiveMessageSync(name, toMap(keys, values), extSeq);
  }

  /**
   * The arguments are keyed by their index, "0" to "n-1", as appToGame reads them.
   */
  public static void callApp(String name, int extSeq, Vector<String> args) {
    Map<String, Object> map = new HashMap<String, Object>();
    for (int i = 0; i < args.size(); i++) {
      map.put("" + i, args.get(i));
    }
    callAppOnUiThread(name, map, extSeq);
  }

  private static Map<String, Object> toMap(String[] keys, Object[] values) {
    Map<String, Object> map = new HashMap<String, Object>();
    for (int i = 0; i < keys.length; i++) {
      map.put(keys[i], values[i]);
    }
    return map;
  }

  private static void callAppOnUiThread(final String name, final Map<String, Object> map, final int extSeq) {
    Cocos2dxHelper.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ICocos2dxLauncherCallback proxy = NativeBridge.getProxy();
        if (proxy == null) {
          Log.d(TAG, "callApp skip, null proxy: " + name);
          return;
        }
        proxy.onReceiveMessage(name, map, extSeq);
      }
    });
  }

  public static void callLuaFuncInEndQueue(final String func, final String... args) {
    if (!Cocos2dxLuaLauncher.isEngineActive()) {
      Log.d(TAG, "callLuaFuncInEndQueue skip, isEngineActive false: " + func);
      return;
    }
    Cocos2dxHelper.runOnGLThreadInEndQueue(new LuaFuncCall(func, args));
  }

  public static void callLuaFuncInDefaultQueue(final String func, final String... args) {
    if (!Cocos2dxLuaLauncher.isEngineActive()) {
      Log.d(TAG, "callLuaFuncInDefaultQueue skip, isEngineActive false: " + func);
      return;
    }
    Cocos2dxHelper.runOnGLThread(new LuaFuncCall(func, args));
  }

  /**
   * Calls the Lua function on the GL thread. The engine is checked again there, because it can be
   * cleared between posting and running.
   */
  private static class LuaFuncCall implements Runnable {
    private final String func;
    private final String[] args;

    LuaFuncCall(String func, String[] args) {
      this.func = func;
      this.args = args;
    }

    @Override
    public void run() {
      if (!Cocos2dxLuaLauncher.isEngineActive()) {
        Log.d(TAG, func + " skip, isEngineActive false");
        return;
      }
      NativeBridge.nativeAppToGame(func, args, null);
    }
  }

  /**
   * null stays null; any other value gives its text.
   */
  public static String parseString(Object o) {
    return o == null ? null : o.toString();
  }

  /**
   * A Number gives its value and a String is parsed; anything else, or text that is not a number,
   * gives 0.
   */
  public static long parseLong(Object o) {
    if (o instanceof Number) {
      return ((Number) o).longValue();
    }
    if (o instanceof String) {
      try {
        return Long.parseLong(((String) o).trim());
      } catch (NumberFormatException e) {
        Log.e(TAG, "parseLong failed: " + o);
      }
    }
    return 0;
  }

  public static int parseInt(Object o) {
    if (o instanceof Number) {
      return ((Number) o).intValue();
    }
    if (o instanceof String) {
      try {
        return Integer.parseInt(((String) o).trim());
      } catch (NumberFormatException e) {
        Log.e(TAG, "parseInt failed: " + o);
      }
    }
    return 0;
  }

  /**
   * A Boolean gives its value, a Number is true when not 0, and a String is true for "true" (any
   * case) or "1". Anything else is false.
   */
  public static boolean parseBoolean(Object o) {
    if (o instanceof Boolean) {
      return (Boolean) o;
    }
    if (o instanceof Number) {
      return ((Number) o).intValue() != 0;
    }
    if (o instanceof String) {
      String s = ((String) o).trim();
      return "true".equalsIgnoreCase(s) || "1".equals(s);
    }
    return false;
  }

  /**
   * A byte[] is returned as is and a String as its UTF-8 bytes; anything else gives null.
   */
  public static byte[] parseBytes(Object o) {
    if (o instanceof byte[]) {
      return (byte[]) o;
    }
    if (o instanceof String) {
      return ((String) o).getBytes(StandardCharsets.UTF_8);
    }
    return null;
  }

  public static boolean isByteArray(Object o) {
    return o instanceof byte[];
  }

  /**
   * True for String, Number, Boolean and Character; false for null and anything else.
   */
  public static boolean isPrimitive(Object o) {
    return o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character;
  }
}
