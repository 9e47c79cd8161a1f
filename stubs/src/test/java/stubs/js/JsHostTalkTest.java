package stubs.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.webgame.runtime.GameLauncher;

import org.cocos2dx.lib.js.Cocos2dxEditBox;
import org.cocos2dx.lib.js.Cocos2dxHelper;
import org.cocos2dx.lib.js.Cocos2dxHelperData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubs.Window;

/** JS games talk to the host through GameLauncher and the running JS engine. */
@RunWith(RobolectricTestRunner.class)
public class JsHostTalkTest {

	/** The part of the game's record that came after the entries seen so far. */
	private static List<String> after(JsHost host, int seen, String last) {
		Window.waitFor(() -> host.record().contains(last));
		List<String> record = host.record();
		return record.subList(seen, record.size());
	}

	@Test
	public void messagesGoBothWays() {
		JsHost host = JsHost.started();
		int id = host.launcher.getInstanceID();
		int seen = host.record().size();
		Map<String, Object> data = Collections.<String, Object>singletonMap("score", 3);
		host.launcher.sendMessage("", data, 1);
		host.launcher.sendMessage("host", null, 2);
		host.launcher.sendMessage("host", data, 3);
		assertEquals(Arrays.asList("sendMessage host {score=3} 3"), after(host, seen, "sendMessage host {score=3} 3"));

		Cocos2dxHelper.sendMessageToAppJNI(id, "toApp", data, 4);
		assertEquals("onReceiveMessage toApp {score=3} 4 main", host.await("toApp").get(4));
		assertEquals("host sync {score=3}", Cocos2dxHelper.sendMessageToAppSyncJNI(id, "sync", data, 5));
		host.exit();
	}

	@Test
	public void engineReportsReachTheHost() {
		JsHost host = JsHost.started();
		int id = host.launcher.getInstanceID();
		final List<String> lines = new ArrayList<>();
		GameLauncher.setLogger(new GameLauncher.ILogger() {
			@Override
			public void onLogMessage(int level, String tag, String msg) {
				lines.add(tag + " " + msg);
			}

			@Override
			public void onLogMessage(int level, String tag, String msg, Throwable tr) {
			}
		});
		try {
			Cocos2dxHelper.logMessageJNI(id, "game", "hello");
		} finally {
			GameLauncher.setLogger(null);
		}
		Cocos2dxHelper.reportScriptExceptionJNI(id, "boom", "TypeError", "at main.js:1");
		Cocos2dxHelper.onStatisticEventJNI(id, "level", "{\"n\":1}");
		assertEquals(Arrays.asList("game hello"), lines);
		assertEquals(Arrays.asList("onReportException 0 boom TypeError at main.js:1", "onStatisticEvent level {\"n\":1} main"),
				host.calls().subList(4, 6));
		host.exit();
	}

	@Test
	public void networkRequestsAndAnswersGoThroughTheHost() {
		JsHost host = JsHost.started();
		int id = host.launcher.getInstanceID();
		Cocos2dxHelper.onWebSocketRequestOpenJNI(id, "ws://a", "chat", 1);
		Cocos2dxHelper.onWebSocketRequestSendStringJNI(id, "hi", 1);
		Cocos2dxHelper.onWebSocketRequestSendBinaryJNI(id, "bin".getBytes(), 1);
		Cocos2dxHelper.onWebSocketRequestCloseJNI(id, 1);
		Cocos2dxHelper.onHttpConnectionSendJNI(id, 2, "http://a", "body".getBytes(), "{}", 1, 0, 0, 5);
		Cocos2dxHelper.onHttpConnectionAbortJNI(id, 2);
		Cocos2dxHelper.onTryDownloadFileJNI(id, "http://a/f", 3);
		Cocos2dxHelper.onNotifyNetProxySendDataJNI(id, "n1", "head", "data".getBytes());
		assertEquals(Arrays.asList("onWebSocketRequestOpen ws://a chat 1", "onWebSocketRequestSendString hi 1",
				"onWebSocketRequestSendBinary bin 1", "onWebSocketRequestClose 1", "onHttpConnectionSend 2 http://a body {} 1",
				"onHttpConnectionAbort 2", "onTryDownloadFile http://a/f 3", "onNotifyNetProxySendData n1 head data"),
				host.calls().subList(4, 12));

		// The answers reach the engine on its thread: nothing arrives while that thread is held.
		int seen = host.record().size();
		CountDownLatch hold = host.holdEngineThread();
		host.launcher.notifyWebSocketOnOpen("chat", 1);
		host.launcher.notifyWebSocketOnStringMessage("yo", 1);
		host.launcher.notifyWebSocketOnBinaryMessage("b".getBytes(), 1);
		host.launcher.notifyWebSocketOnError("lost", 1);
		host.launcher.notifyWebSocketOnClose("bye", 1);
		host.launcher.notifyHttpConnectionResponse(2, "h", "ok".getBytes(), 200);
		host.launcher.notifyHttpConnectionFailure("http://a", 2);
		host.launcher.notifyDownloadFileSuccess("/f", true, 3);
		host.launcher.notifyDownloadFileFailure(3);
		host.launcher.notifyDownloadFileProgress(3, 10, 4);
		host.launcher.notifyNotDownloadFileRequest(3);
		host.launcher.notifyReceiveDataFromNetProxy("n1", "rh".getBytes(), "rb".getBytes());
		JsHost.settle();
		assertEquals(seen, host.record().size());
		hold.countDown();
		assertEquals(Arrays.asList("webSocketOpen chat 1", "webSocketString yo 1", "webSocketBinary b 1", "webSocketError lost 1",
				"webSocketClose bye 1", "httpResponse 2 h ok 200", "httpFailure http://a 2", "downloadSuccess /f true 3",
				"downloadFailure 3", "downloadProgress 3 10 4", "notDownloadRequest 3", "netProxyReceive n1 rh rb"),
				after(host, seen, "netProxyReceive n1 rh rb"));

		host.launcher.exitGame(host);
		host.launcher.notifyWebSocketOnOpen("late", 9);
		host.await("onExitGameSuccess");
		assertFalse(host.record().contains("webSocketOpen late 9"));
	}

	@Test
	public void addsGameResourcesOnceEach() throws Exception {
		JsHost host = JsHost.started();
		File there = new File(host.activity.getFilesDir(), "res.zip");
		there.createNewFile();
		String missing = there.getPath() + ".missing";
		host.launcher.addGameResource(there.getPath(), host);
		host.launcher.addGameResource(missing, host);
		host.await("onAddGameResourceFailure");
		host.await("onAddGameResourceSuccess");
		JsHost.settle();
		List<String> calls = host.calls();
		assertEquals(6, calls.size());
		assertTrue(calls.contains("onAddGameResourceSuccess " + there.getPath()));
		assertTrue(calls.contains("onAddGameResourceFailure " + missing + " 15"));
		host.exit();
	}

	@Test
	public void touchesAndKeysReachTheStartedGameOnBothViews() {
		for (boolean textureView : new boolean[] {false, true}) {
			JsHost host = JsHost.withGame();
			host.conf.put("useTextureView", textureView);
			host.startRuntime().await("onStartRuntimeSuccess");
			View view = host.view();
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 2, 0));
			host.launcher.startGame(host.activity, host.conf, host);
			host.await("onStartGameSuccess");
			int seen = host.record().size();
			host.gameTakesTouches = false;
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 3, 4, 0));
			host.gameTakesTouches = true;
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 6, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 7, 8, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 7, 8, 0));
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

			// The edit box shown by the game stops input; the next touch only dismisses it.
			Cocos2dxHelperData data = Cocos2dxHelper.getHelperData(host.launcher.getInstanceID());
			Cocos2dxEditBox editBox = data.mEditBox.get();
			assertTrue(editBox.getParent() == host.launcher.getGameView());
			editBox.setVisibility(View.VISIBLE);
			editBox.requestFocus();
			assertTrue(data.mStopHandleTouchAndKeyEvents);
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9, 9, 0));
			assertFalse(data.mStopHandleTouchAndKeyEvents);
			assertEquals(View.INVISIBLE, editBox.getVisibility());
			assertEquals(Arrays.asList("touchesBegin 0 5.0 6.0", "touchesMove [0] [7.0] [8.0]", "touchesEnd 0 7.0 8.0",
					"key 4 true", "key 4 false"), after(host, seen, "key 4 false"));
			host.exit();
		}
	}

	@Test
	public void withASeparateThreadEngineWorkWaitsForTheLogicLoop() throws Exception {
		JsHost host = JsHost.withGame();
		host.conf.put("separateThread", true);
		host.conf.put("localStorageInSubThread", true);
		host.startGame().await("onStartGameSuccess");
		final int id = host.launcher.getInstanceID();
		assertFalse(Cocos2dxHelper.getHelperData(id).mIsLocalStorageInSubThread);
		int seen = host.record().size();
		host.launcher.sendMessage("host", Collections.<String, Object>emptyMap(), 1);
		host.view().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 6, 0));
		JsHost.settle();
		assertEquals(seen, host.record().size());

		// The engine's logic thread: bound once, then it runs what was posted on every loop.
		final List<String> order = Collections.synchronizedList(new ArrayList<String>());
		Thread logic = new Thread(() -> {
			Cocos2dxHelper.onLogicStartJNI(id);
			Cocos2dxHelper.onLogicBeforeLoopJNI(id, 0.016f);
			Cocos2dxHelper.queueSendMessageToGame(id, "queued", Collections.<String, Object>emptyMap(), 2);
			Cocos2dxHelper.queueEvalString(id, "inline()");
			order.addAll(host.record());
			Cocos2dxHelper.onLogicBeforeLoopJNI(id, 0.016f);
		});
		logic.start();
		logic.join(10000);
		// The start's surface change and resume waited there too; posts from the queue run in the same loop.
		assertEquals(Arrays.asList("surfaceChanged 640 360", "sendMessage host {} 1", "resume", "touchesBegin 0 5.0 6.0",
				"evalString inline()"), order.subList(seen, order.size()));
		assertEquals("sendMessage queued {} 2", host.record().get(host.record().size() - 1));
		host.exit();
	}

	@Test
	public void theDebugOverlayShowsWhatTheEngineReports() {
		JsHost host = JsHost.withGame();
		host.conf.put("isOpenDebugView", true);
		host.startGame().await("onStartGameSuccess");
		int id = host.launcher.getInstanceID();
		Cocos2dxHelper.openDebugViewJNI(id);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup gameView = (ViewGroup) host.launcher.getGameView();
		LinearLayout overlay = (LinearLayout) gameView.getChildAt(gameView.getChildCount() - 1);
		Cocos2dxHelper.setJSBInvocationCountJNI(id, 42);
		Cocos2dxHelper.setGameInfoDebugViewTextJNI(id, 7, "level 3");
		Cocos2dxHelper.disableBatchGLCommandsToNativeJNI(id);
		Window.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return overlay.getChildCount() == 6 && text(overlay, 0).startsWith("FPS: ") && text(overlay, 3).startsWith("FD: ");
		});
		assertEquals("JSB: 42", text(overlay, 1));
		assertEquals("GL Opt: Disabled", text(overlay, 2));
		assertTrue(text(overlay, 3).matches("FD: \\d+, max: -?\\d+"));
		assertTrue(text(overlay, 4).matches("Thread: -?\\d+"));
		assertEquals("level 3", text(overlay, 5));
		host.exit();
	}

	private static String text(ViewGroup overlay, int label) {
		return ((TextView) overlay.getChildAt(label)).getText().toString();
	}
}
