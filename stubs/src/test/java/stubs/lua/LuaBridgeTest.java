package stubs.lua;

import static org.cocos2dx.lib.lua.NativeBridgeHelper.isByteArray;
import static org.cocos2dx.lib.lua.NativeBridgeHelper.isPrimitive;
import static org.cocos2dx.lib.lua.NativeBridgeHelper.parseBoolean;
import static org.cocos2dx.lib.lua.NativeBridgeHelper.parseBytes;
import static org.cocos2dx.lib.lua.NativeBridgeHelper.parseInt;
import static org.cocos2dx.lib.lua.NativeBridgeHelper.parseLong;
import static org.cocos2dx.lib.lua.NativeBridgeHelper.parseString;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yy.webgame.runtime.GameLauncher;

import org.cocos2dx.lib.lua.Cocos2dxHelper;
import org.cocos2dx.lib.lua.NativeBridge;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import stubs.Engine;
import stubs.example.HostActivity;

/** A Lua game talks to its host: messages, reports and the network. */
@RunWith(RobolectricTestRunner.class)
public class LuaBridgeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void messagesGoBetweenHostAndGameThroughNativeBridge() {
		ActivityController<HostActivity> controller = LuaHost.start(folder.getRoot().getPath(), true);
		HostActivity host = controller.get();
		host.launcher.sendMessage("appSentEventToGame", map("context", "c", "seqId", 7, "event", "3", "jsonData", "{}"), 0);
		host.launcher.sendMessage("appEnterBackground", map("context", "c", "seqId", "8"), 0);
		host.launcher.sendMessage("custom", map("0", "a", "1", 2), 2);
		LuaHost.received("appToGame appSentEventToGame [c, 7, 3, {}]");
		LuaHost.received("appToGame appEnterBackground [c, 8]");
		LuaHost.received("appToGame custom [a, 2]");

		NativeBridge.onGameComeTo("c", 5L, 2, new Vector<>(Arrays.asList("x")));
		NativeBridge.gameToAppJNI("notice", new Vector<>(Arrays.asList("a", "b")));
		assertEquals("host:getAppInfoByJsonString", NativeBridge.getAppInfoByJsonString("ev", "{}"));
		LuaHost.waitFor(host, "onReceiveMessage notice {0=a, 1=b}");
		assertTrue(LuaHost.has(host.callbacks, "onReceiveMessageSync getAppInfoByJsonString {"));
		String comeTo = host.callbacks.stream().filter(c -> c.startsWith("onReceiveMessage onGameComeTo")).findFirst().get();
		for (String entry : new String[] {"context=c", "seqId=5", "stage=2", "args=[x]"}) {
			assertTrue(comeTo, comeTo.contains(entry));
		}
		LuaHost.exit(controller);
	}

	@Test
	public void gameReportsAndLogLinesReachTheHost() {
		ActivityController<HostActivity> controller = LuaHost.start(folder.getRoot().getPath(), true);
		HostActivity host = controller.get();
		final List<String> lines = new ArrayList<>();
		GameLauncher.setLogger(new GameLauncher.ILogger() {
			@Override
			public void onLogMessage(int level, String tag, String msg) {
				if (tag.equals(NativeBridge.TAG) && msg.startsWith("game")) {
					lines.add(level + " " + msg);
				}
			}

			@Override
			public void onLogMessage(int level, String tag, String msg, Throwable tr) {
			}
		});
		try {
			NativeBridge.logInfo("game info");
			NativeBridge.logDebug("game debug");
			NativeBridge.logError("game error");
		} finally {
			GameLauncher.setLogger(null);
		}
		assertEquals(Arrays.asList("4 game info", "3 game debug", "6 game error"), lines);
		NativeBridge.sendHiddoEventToApp("level", "{\"n\":1}");
		NativeBridge.reportException(2, "lua error", "details", "debug", "user");
		NativeBridge.setCrashExtensionField("{\"k\":\"v\"}");
		assertEquals(Arrays.asList("onStatisticEvent level {\"n\":1}", "onReportException 2 lua error", "onSetCrashExtensionField {\"k\":\"v\"}"),
				host.callbacks.subList(3, 6));
		LuaHost.exit(controller);
	}

	@Test
	public void webSocketAndNetProxyTrafficGoesThroughTheHost() {
		ActivityController<HostActivity> controller = LuaHost.start(folder.getRoot().getPath(), true);
		HostActivity host = controller.get();
		Cocos2dxHelper.onWebSocketRequestOpenJNI("ws://game", "chat", 1);
		Cocos2dxHelper.onWebSocketRequestSendStringJNI("hi", 1);
		Cocos2dxHelper.onWebSocketRequestSendBinaryJNI(new byte[3], 1);
		Cocos2dxHelper.onWebSocketRequestCloseJNI(1);
		NativeBridge.proxySend("net", "head", bytes("body"));
		assertEquals(Arrays.asList("onWebSocketRequestOpen ws://game 1", "onWebSocketRequestSendString hi 1",
				"onWebSocketRequestSendBinary 3 bytes 1", "onWebSocketRequestClose 1", "onNotifyNetProxySendData net head body"),
				host.callbacks.subList(3, 8));

		host.launcher.notifyWebSocketOnOpen("opened", 1);
		host.launcher.notifyWebSocketOnStringMessage("text", 1);
		host.launcher.notifyWebSocketOnBinaryMessage(bytes("bin"), 1);
		host.launcher.notifyWebSocketOnError("err", 1);
		host.launcher.notifyWebSocketOnClose("bye", 1);
		host.launcher.notifyReceiveDataFromNetProxy("net", bytes("head"), bytes("data"));
		LuaHost.received("appToGame appReceiveData [net, head] 4 bytes");
		List<String> record = Engine.record(Engine.LUA_GAME);
		assertEquals(Arrays.asList("webSocketOpen opened 1", "webSocketString text 1", "webSocketBinary bin 1",
				"webSocketError err 1", "webSocketClose bye 1"), record.subList(record.indexOf("webSocketOpen opened 1"), record.indexOf("webSocketOpen opened 1") + 5));
		LuaHost.exit(controller);
	}

	@Test
	public void appToGameSendsIndexedArgumentsWithAByteTailAndRefusesOtherValues() {
		ActivityController<HostActivity> controller = LuaHost.start(folder.getRoot().getPath(), true);
		NativeBridge.appToGame("tail", map("0", "a", "1", true, "2", new byte[5]), 0);
		NativeBridge.appToGame("bytesOnly", map("0", new byte[2]), 0);
		NativeBridge.appToGame("refused", map("0", "a", "1", new Object()), 0);
		NativeBridge.appToGame("gap", map("0", "a", "2", "c"), 0);
		NativeBridge.appToGame("empty", new HashMap<String, Object>(), 0);
		NativeBridge.appToGame("last", map("0", 'x'), 0);
		LuaHost.received("appToGame last [x]");
		List<String> record = Engine.record(Engine.LUA_GAME);
		assertTrue(record.containsAll(Arrays.asList("appToGame empty null", "appToGame tail [a, true] 5 bytes",
				"appToGame bytesOnly null 2 bytes")));
		assertFalse(LuaHost.has(record, "refused") || LuaHost.has(record, "gap"));
		LuaHost.exit(controller);
	}

	@Test
	public void nativeBridgeHelperReadsTheHostsValuesLeniently() {
		assertEquals(Arrays.asList(null, "12", "x"), Arrays.asList(parseString(null), parseString(12), parseString("x")));
		assertEquals(Arrays.asList(9L, 12L, 0L, 0L), Arrays.asList(parseLong(9.7), parseLong(" 12 "), parseLong("twelve"), parseLong(null)));
		assertEquals(Arrays.asList(3, -4, 0), Arrays.asList(parseInt(3L), parseInt("-4"), parseInt(new Object())));
		assertEquals(Arrays.asList(true, true, true, true, false, false), Arrays.asList(parseBoolean(true), parseBoolean(2),
				parseBoolean("TRUE"), parseBoolean("1"), parseBoolean("yes"), parseBoolean(null)));
		byte[] raw = {1, 2};
		assertTrue(raw == parseBytes(raw));
		assertArrayEquals(bytes("é"), parseBytes("é"));
		assertNull(parseBytes(5));
		assertEquals(Arrays.asList(true, true, true, true, false, false, false), Arrays.asList(isPrimitive("s"), isPrimitive(1.5f),
				isPrimitive(false), isPrimitive('c'), isPrimitive(null), isPrimitive(raw), isPrimitive(new Vector<String>())));
		assertFalse(isByteArray("s"));
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
