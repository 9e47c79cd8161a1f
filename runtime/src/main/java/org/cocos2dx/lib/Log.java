/*
 * Routes log calls to the logger from GameLauncher.getLogger() when one is set, and otherwise to
 * android.util.Log at the matching level. The v, d, i, w and e shortcuts only fix the priority and
 * forward to one of the two logMessage overloads, one with a Throwable and one without. The logger
 * is fetched again on every call, so setting or clearing it takes effect from the next message.
 */
package org.cocos2dx.lib;

import com.yy.webgame.runtime.GameLauncher;

/**
 * 本地化打印日志以便能够重定向给runtime
 */
public final class Log {

	/**
	 * The priority uses the android.util.Log constants and is passed to the logger unchanged, so
	 * the logger sees the same values the fallback switch handles.
	 */
	public static void logMessage(int priority, String tag, String msg) {
		GameLauncher.ILogger logger = GameLauncher.getLogger();
		if (null != logger) {
			logger.onLogMessage(priority, tag, msg);
		} else {
            switch (priority) {
                case android.util.Log.VERBOSE: {
                    android.util.Log.v(tag, msg);
                    break;
                }
                case android.util.Log.DEBUG: {
                    android.util.Log.d(tag, msg);
                    break;
                }
                case android.util.Log.INFO: {
                    android.util.Log.i(tag, msg);
                    break;
                }
                case android.util.Log.WARN: {
                    android.util.Log.w(tag, msg);
                    break;
                }
                case android.util.Log.ERROR: {
                    android.util.Log.e(tag, msg);
                    break;
                }
                // A priority outside VERBOSE through ERROR, such as ASSERT, is written at INFO
                // level by this overload.
                default: {
                    android.util.Log.i(tag, msg);
                    break;
                }
            }
		}
	}
	
	public static void logMessage(int priority, String tag, String msg, Throwable e) {
		GameLauncher.ILogger logger = GameLauncher.getLogger();
		if (null != logger) {
			logger.onLogMessage(priority, tag, msg, e);
		} else {
            switch (priority) {
                case android.util.Log.VERBOSE: {
                    android.util.Log.v(tag, msg, e);
                    break;
                }
                case android.util.Log.DEBUG: {
                    android.util.Log.d(tag, msg, e);
                    break;
                }
                case android.util.Log.INFO: {
                    android.util.Log.i(tag, msg, e);
                    break;
                }
                case android.util.Log.WARN: {
                    android.util.Log.w(tag, msg, e);
                    break;
                }
                case android.util.Log.ERROR: {
                    android.util.Log.e(tag, msg, e);
                    break;
                }
                // Unlike the overload without a Throwable, an unrecognized priority here is
                // written at ERROR level.
                default: {
                    android.util.Log.e(tag, msg, e);
                    break;
                }
            }
		}
	}
		
	static public void v(String tag, String msg) {
		Log.logMessage(android.util.Log.VERBOSE, tag, msg);
	}
	
	static public void v(String tag, String msg, Throwable e) {
		Log.logMessage(android.util.Log.VERBOSE, tag, msg, e);
	}
	
	static public void d(String tag, String msg) {
		Log.logMessage(android.util.Log.DEBUG, tag, msg);
	}
	
	static public void d(String tag, String msg, Throwable e) {
		Log.logMessage(android.util.Log.DEBUG, tag, msg, e);
	}
	
	static public void i(String tag, String msg) {
		Log.logMessage(android.util.Log.INFO, tag, msg);
	}
	
	static public void i(String tag, String msg, Throwable e) {
		Log.logMessage(android.util.Log.INFO, tag, msg, e);
	}
	
	static public void w(String tag, String msg) {
		Log.logMessage(android.util.Log.WARN, tag, msg);
	}
	
	static public void w(String tag, String msg, Throwable e) {
		Log.logMessage(android.util.Log.WARN, tag, msg, e);
	}
	
	static public void e(String tag, String msg) {
		Log.logMessage(android.util.Log.ERROR, tag, msg);
	}
		
	static public void e(String tag, String msg, Throwable e) {
		Log.logMessage(android.util.Log.ERROR, tag, msg, e);
	}
	
}
