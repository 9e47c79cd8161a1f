/*
 * Carries messages both ways between the Android app side and the game's native and Lua layer.
 * Game-to-app calls pack named arguments and forward them by string key through
 * NativeBridgeHelper. Network traffic, statistics and crash data go instead to the launcher's
 * callback proxy. App-to-game messages arrive in handleAppMessage, which reads fields from a map
 * and dispatches by type to methods that queue Lua calls. Unmatched types go to appToGame, which
 * flattens numbered map entries into strings plus an optional trailing byte array and posts
 * nativeAppToGame to the GL thread. Queued paths recheck engine state inside the runnable, because
 * the engine can stop between posting and running.
 */
package org.cocos2dx.lib.lua;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Vector;

import org.cocos2dx.lib.ICocos2dxLauncherCallback;
import org.cocos2dx.lib.Log;

public class NativeBridge {

  public static final String TAG = "NativeBridgeJava";

  /**
   * Entry point into the native game layer: a message type, string arguments and raw bytes, where
   * either array may be null as the callers here pass. No caller in this class reads the int
   * result.
   */
  public static native int nativeAppToGame(String msgtype, String[] msgobj, byte[] bytes);
  /**
   * Returns null when no launcher exists or the launcher holds no callback, so every caller below
   * must check for null before use.
   */
  public static ICocos2dxLauncherCallback getProxy(){
    Cocos2dxLuaLauncher launcher = Cocos2dxLuaLauncher.getLauncher();
    if(launcher == null) return null;
    return launcher.getCocos2dxLauncherCallback();
  }

  //通用接口区
  public static void proxySend(String context, String header, byte[] body){
    Log.d(TAG, "proxySend:"+context+","+header);
    // Checking engine state first means no network data is handed to the app after the engine is
    // torn down.
    if (Cocos2dxLuaLauncher.isEngineNotInitOrCleared()) {
      Log.d(TAG, "proxySend skip, engine is not init or cleared");
      return;
    }
    ICocos2dxLauncherCallback proxy = getProxy();
    if(proxy == null){
      Log.d(TAG, "proxySend skip, null proxy");
      return;
    }
    try {
      // The header string is re-encoded to UTF-8 bytes for the callback. Any exception, from
      // encoding or from the callback itself, is printed and swallowed, so the native caller sees
      // no failure.
      proxy.onNotifyNetProxySendData(context, header.getBytes("UTF-8"), body);
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Reverse of proxySend: network data from the app is turned into a native appReceiveData message
   * for the game.
   */
  public static void proxyReceive(final String context, final byte[] headerBytes, final byte[] body){
    if (Cocos2dxLuaLauncher.isEngineNotInitOrCleared()) {
      Log.d(TAG, "proxyReceive skip, engine is not init or cleared");
      return;
    }
    String header = null;
    try {
      // Only an encoding failure is caught here, which leaves header null so the check below drops
      // the message.
      header = new String(headerBytes, "UTF-8");
    }catch (UnsupportedEncodingException e){
      e.printStackTrace();
    }
    if(header == null) {
      Log.d(TAG,"proxyReceive skip, header is null");
      return;
    }
    final String finalHeader = header;
    // Delivery is deferred to the end of the GL thread queue, so the engine may have stopped by
    // the time the runnable runs.
    Cocos2dxHelper.runOnGLThreadInEndQueue(new Runnable() {
      @Override
      public void run() {
        if (!Cocos2dxLuaLauncher.isEngineActive()) {
          Log.d(TAG,"proxyReceive skip 2, isEngineActive false");
          return;
        }
        // The native side receives the context and decoded header as strings and the body as
        // untouched bytes.
        nativeAppToGame("appReceiveData", new String[] {context, finalHeader}, body);
      }
    });
  }

  public static void logInfo(String text) {
    Log.i(TAG, text);
  }

  public static void logDebug(String text) {
    Log.d(TAG, text);
  }

  public static void logError(String text) {
    Log.e(TAG, text);
  }

  public static void sendHiddoEventToApp(final String event, final String jsonString) {
    Log.d(TAG, "sendHiddoEventToApp:"+event+","+jsonString);
    // Unlike proxySend there is no engine-state check here; the event is dropped only when no
    // proxy exists.
    ICocos2dxLauncherCallback proxy = getProxy();
    if(proxy == null){
      Log.d(TAG, "sendHiddoEventToApp: null activity");
      return;
    }
    proxy.onStatisticEvent(event,jsonString);
  }

  //领域接口区
  public static void onGameComeTo(String context, long seqID, int stage, Vector<String> args){
    Log.d(TAG, "onGameComeTo:"+context+","+seqID+","+stage);
    // Each domain call sends parallel arrays of key names and values, so a name's position must
    // match its value's position. The long seqID and int stage are boxed into the Object array.
    NativeBridgeHelper.callAppByStringKey("onGameComeTo", 0, new String[]{"context","seqId","stage","args"},new Object[]{context,seqID,stage,args});
  }

  public static void sendGameEventToApp(String context, long seqID, int event, Vector<String>args){
    Log.d(TAG, "sendGameEventToApp:"+context+","+seqID+","+event);
    NativeBridgeHelper.callAppByStringKey("sendGameEventToApp", 0, new String[]{"context","seqId","event","args"},new Object[]{context,seqID,event,args});
  }


  // 从中控取一些信息
  public static void getInfoFromApp(String context, long seqID, Vector<String>args){
    Log.d(TAG, "getInfoFromApp:"+context);
    NativeBridgeHelper.callAppByStringKey("getInfoFromApp", 0, new String[]{"context","seqId","args"},new Object[]{context,seqID,args});
  }


  // 中控获取用户信息接口
  public static void getUserInfoFromApp(String context, long seqID, Vector<String>args){
    Log.d(TAG, "getUserInfoFromApp:"+context);
    NativeBridgeHelper.callAppByStringKey("getUserInfoFromApp", 0, new String[]{"context","seqId","args"},new Object[]{context,seqID,args});
  }

  // 中控获取游戏信息接口
  public static void getGameInfoFromApp(String context, long seqID, Vector<String>args){
    Log.d(TAG, "getGameInfoFromApp:"+context);
    NativeBridgeHelper.callAppByStringKey("getGameInfoFromApp", 0, new String[]{"context","seqId","args"},new Object[]{context,seqID,args});
  }

  // 中控获取设备信息接口
  public static void getDeviceInfoFromApp(String context, long seqID, Vector<String>args){
    Log.d(TAG, "getDeviceInfoFromApp:"+context);
    NativeBridgeHelper.callAppByStringKey("getDeviceInfoFromApp", 0, new String[]{"context","seqId","args"},new Object[]{context,seqID,args});
  }

  // 游戏给中控注册事件接口
  public static void didRegisterEvent(String context, long seqID, int event){
    Log.d(TAG, "didRegisterEvent:"+context);
    NativeBridgeHelper.callAppByStringKey("didRegisterEvent", 0, new String[]{"context","seqId","event"},new Object[]{context,seqID,event});
  }

  // 游戏给中控取消注册事件接口
  public static void didUnRegisterEvent(String context, long seqID, int event){
    Log.d(TAG, "didUnRegisterEvent:"+context);
    NativeBridgeHelper.callAppByStringKey("didUnRegisterEvent", 0, new String[]{"context","seqId","event"},new Object[]{context,seqID,event});
  }

  // 游戏发消息到中控接口
  public static void gameSendData(String context, byte[]header, byte[] body){
    Log.d(TAG, "gameSendData:"+context);
    // Here the header is forwarded as raw bytes, whereas proxySend converts a String header
    // itself.
    NativeBridgeHelper.callAppByStringKey("gameSendData", 0, new String[]{"context","header","body"},new Object[]{context,header, body});
  }

  // 游戏存储本地数据
  public static void gameSaveDataToLocal(String context, String key, String jsonData) {
    Log.d(TAG, "gameSaveDataToLocal:"+context);
    NativeBridgeHelper.callAppByStringKey("gameSaveDataToLocal", 0, new String[]{"context","key","jsonData"}, new Object[]{context,key,jsonData});
  }

  // 游戏读取本地数据
  public static void gameLoadDataFromLocal(String context, String objKey){
    Log.d(TAG, "gameLoadDataFromLocal:"+context);
    NativeBridgeHelper.callAppByStringKey("gameLoadDataFromLocal", 0, new String[]{"context","objKey"}, new Object[]{context,objKey});
  }

  // 游戏通知中控下载文件
  public static void gameDownloadFile(String context, String fileUrl, String localFilePath, int priority){
    Log.d(TAG, "gameDownloadFile:"+context);
    NativeBridgeHelper.callAppByStringKey("gameDownloadFile", 0, new String[]{"context","fileUrl","localFilePath","priority"}, new Object[]{context, fileUrl, localFilePath, priority});
  }

  // 游戏通知中控下载并获取一个url图片资源的数据
  public static void getImageData(String context, String imageUrl, int width, int height){
    Log.d(TAG, "getImageData:"+imageUrl);
    // The receiver reads keys fileUrl, scaleWidth and scaleHeight, which do not match this
    // method's parameter names, so any rename must keep the key strings.
    NativeBridgeHelper.callAppByStringKey("getImageData", 0, new String[]{"context","fileUrl","scaleWidth","scaleHeight"}, new Object[]{context,imageUrl, width, height});
  }

  // 游戏通知中控取一些信息的通用方法
  public static String getAppInfoByJsonString(String eventName, String jsonString){
    Log.d(TAG, "getImageData:" + eventName + " jsonString="+ jsonString);
    // This is the only synchronous call in the class. Any result that is not a String, null
    // included, becomes the empty string, so callers never receive null.
    Object out = NativeBridgeHelper.callAppSyncByStringKey("getAppInfoByJsonString",0,new String[]{"eventName","jsonString"}, new Object[]{eventName, jsonString});
    if(!(out instanceof String))
      return "";
    return (String)out;
  }


  // 中控通知游戏收到其他游戏传过来的数据
  public static void didReceiveGameTransmitData(String context, Vector<String> values){
    Log.d(TAG, "didReceiveGameTransmitData:"+context);
    NativeBridgeHelper.callAppByStringKey("didReceiveGameTransmitData", 0, new String[]{"context","args"}, new Object[]{context,values});
  }

  //event

  //游戏启动完毕
  public static void appGameReady(String context, long seqID){
    // Lua receives only strings, so the numeric seqID is sent in decimal form; for example seqID
    // 42 becomes "42".
    NativeBridgeHelper.callLuaFuncInEndQueue("appGameReady", context, String.valueOf(seqID));
  }

  //游戏开始退出
  public static void appGameExit(String context, long seqID){
    NativeBridgeHelper.callLuaFuncInEndQueue("appGameExit", context, String.valueOf(seqID));
  }

  //事件通知
  public static void appSentEventToGame(String context, long seqID, int event, String jsonString){
    NativeBridgeHelper.callLuaFuncInEndQueue("appSentEventToGame", context, String.valueOf(seqID), String.valueOf(event), jsonString);
  }


  public static void appEnterForeground(String context, long seqID) {
    NativeBridgeHelper.callLuaFuncInEndQueue("appEnterForeground", context, String.valueOf(seqID));
  }

  public static void appEnterBackground(final String context, final long seqID) {
    // This event goes through the default queue, while every other Lua event in this class uses
    // the end queue.
    NativeBridgeHelper.callLuaFuncInDefaultQueue("appEnterBackground", context, String.valueOf(seqID));
  }
  //event回调

  //渠道状态改变
  public static void appChannelStateChanged(String context, long seqID, String state){
    NativeBridgeHelper.callLuaFuncInEndQueue("appChannelStateChanged", context, String.valueOf(seqID), state);
  }


  //async Jni 返回


  // 中控将信息返回给游戏
  public static void appGetInfoFromAppCallback(String context, long seqID, String jsonString){
    NativeBridgeHelper.callLuaFuncInEndQueue("appGetInfoFromAppCallback", context, String.valueOf(seqID), jsonString);
  }

  // 中控将用户信息返回给游戏
  public static void appGetUserInfoCallback(String context, long seqID, String jsonString){
    NativeBridgeHelper.callLuaFuncInEndQueue("appGetUserInfoCallback", context, String.valueOf(seqID), jsonString);
  }

  // 中控将游戏信息返回给游戏
  public static void appGetGameInfoCallback(String context, long seqID, String jsonString){
    NativeBridgeHelper.callLuaFuncInEndQueue("appGetGameInfoCallback", context, String.valueOf(seqID), jsonString);
  }

  // 中控将设备信息返回给游戏
  public static void appGetDeviceInfoCallback(String context, long seqID, String jsonString){
    Log.d(TAG, "appGetDeviceInfoCallback:" + context + " seqId=" + seqID + " jsonData=" + jsonString);
    NativeBridgeHelper.callLuaFuncInEndQueue("appGetDeviceInfoCallback", context, String.valueOf(seqID), jsonString);
  }

  // 中控将游戏注册的事件返回给游戏
  public static void appRegisteredEventCallback(String context, long seqID, int event, String jsonString){
    NativeBridgeHelper.callLuaFuncInEndQueue("appRegisteredEventCallback", context, String.valueOf(seqID),String.valueOf(event), jsonString);
  }

  // 中控传给游戏数据
  public static void appReceiveData(String context, String header, String body){
    NativeBridgeHelper.callLuaFuncInEndQueue("appReceiveData", context, header, body);
  }

  // 中控将游戏保存数据返回给游戏
  public static void appSaveLocalDataCallback(String context, String savedKey, boolean success){
    // The success flag reaches Lua as the text "true" or "false".
    NativeBridgeHelper.callLuaFuncInEndQueue("appSaveLocalDataCallback", context, savedKey, String.valueOf(success));
  }

  // 中控将游戏读取数据返回给游戏
  public static void appLoadDataCallback(String context, String loadedKey, String jsonData, boolean success){
    NativeBridgeHelper.callLuaFuncInEndQueue("appLoadDataCallback", context, loadedKey, jsonData, String.valueOf(success));
  }

  // 中控将下载文件的结果返回给游戏
  public static void appDownloadFileCallback(String context, String fileUrl, String localFilePath, boolean success){
    NativeBridgeHelper.callLuaFuncInEndQueue("appDownloadFileCallback", context, fileUrl, localFilePath, String.valueOf(success));
  }

  // 中控将下载的url图片资源数据返回给游戏
  public static void appGetImageDataCallback(final String context, final String imageUrl, final byte[] imageData){
    // Image results skip the Lua-call helper and are handed to native code directly, because the
    // bytes must first become a texture.
    Log.d(TAG, "appGetImageDataCallback: imageUrl="+imageUrl);
    //放到GL线程执行
    if (!Cocos2dxLuaLauncher.isEngineActive()) {
      Log.d(TAG,"appGetImageDataCallback skip, isEngineActive false 1: "+imageUrl);
      return;
    }
    Cocos2dxHelper.runOnGLThreadInEndQueue(new Runnable() {
      @Override
      public void run() {
        if (!Cocos2dxLuaLauncher.isEngineActive()) {
          Log.d(TAG,"appGetImageDataCallback skip, isEngineActive false 2: "+imageUrl);
          return;
        }
        if (imageData == null) {
          Log.d(TAG, "appGetImageDataCallback imageData is null: "+imageUrl);
          // An empty third argument tells the game that no image is available for this URL.
          nativeAppToGame("appGetImageDataCallback", new String[] {context, imageUrl, ""}, null);
          return;
        }
        // The texture is registered under the image URL. When native returns "1" the URL itself is
        // passed back as the texture name, otherwise the empty string; for example ret "1" gives
        // {context, url, url}.
        String ret = Cocos2dxHelper.nativeAddTextureByBytes(imageUrl, imageData);
        nativeAppToGame("appGetImageDataCallback", new String[] {context, imageUrl, "1".equals(ret) ? imageUrl : ""}, null);
      }
    });
  }

  //自动消息机制处理：规范Java如何调用C++层生成的字符串key接口: void handleAppMessage(string msgtype, table msgobj, int size)
  public static void handleAppMessage(String type, Map<String,Object> msgObj, int size){

    // Null type or map ends the message with an error log, so nothing reaches the game.
    if(type == null){
      Log.e(TAG,"handleAppMessage: type is null");
      return;
    }
    if(msgObj == null){
      Log.e(TAG,"handleAppMessage: msgObj is null");
      return;
    }

    // These shared fields are read once before dispatch; types that do not use them just ignore
    // the parsed values.
    String context = NativeBridgeHelper.parseString(msgObj.get("context"));
    long seqId = NativeBridgeHelper.parseLong(msgObj.get("seqId"));
    String jsonData = NativeBridgeHelper.parseString(msgObj.get("jsonData"));
    // Types are matched by exact string. Any type not listed, besides the emoji callback that only
    // logs a warning, is passed whole to appToGame with size as its tag.
    if ("appGameReady".equals(type)) {
      appGameReady(context, seqId);
    } else if ("appGameExit".equals(type)) {
      appGameExit(context, seqId);
    } else if ("appSentEventToGame".equals(type)) {
      appSentEventToGame(context, seqId, NativeBridgeHelper.parseInt(msgObj.get("event")), jsonData);
    } else if ("appEnterForeground".equals(type)) {
      appEnterForeground(context, seqId);
    } else if ("appEnterBackground".equals(type)) {
      appEnterBackground(context, seqId);
    } else if ("appChannelStateChanged".equals(type)) {
      // The state arrives as a number and is parsed then turned back into text, so a state of 3
      // reaches Lua as "3".
      appChannelStateChanged(context, seqId, String.valueOf(NativeBridgeHelper.parseInt(msgObj.get("state"))));
    } else if ("appGetInfoFromAppCallback".equals(type)) {
      appGetInfoFromAppCallback(context, seqId, jsonData);
    } else if ("appGetUserInfoCallback".equals(type)) {
      appGetUserInfoCallback(context, seqId, jsonData);
    } else if ("appGetGameInfoCallback".equals(type)) {
      appGetGameInfoCallback(context, seqId, jsonData);
    } else if ("appGetDeviceInfoCallback".equals(type)) {
      appGetDeviceInfoCallback(context, seqId, jsonData);
    } else if ("appRegisteredEventCallback".equals(type)) {
      appRegisteredEventCallback(context, seqId, NativeBridgeHelper.parseInt(msgObj.get("event")), jsonData);
    } else if ("appReceiveData".equals(type)) {
      // Unlike proxyReceive, header and body here are strings and go through the Lua-call helper,
      // not the native bytes path.
      appReceiveData(context, NativeBridgeHelper.parseString(msgObj.get("header")), NativeBridgeHelper.parseString(msgObj.get("body")));
    } else if ("appSaveLocalDataCallback".equals(type)) {
      appSaveLocalDataCallback(context, NativeBridgeHelper.parseString(msgObj.get("savedKey")), NativeBridgeHelper.parseBoolean(msgObj.get("success")));
    } else if ("appLoadDataCallback".equals(type)) {
      appLoadDataCallback(context, NativeBridgeHelper.parseString(msgObj.get("loadedKey")), jsonData, NativeBridgeHelper.parseBoolean(msgObj.get("success")));
    } else if ("appDownloadFileCallback".equals(type)) {
      appDownloadFileCallback(context, NativeBridgeHelper.parseString(msgObj.get("fileUrl")), NativeBridgeHelper.parseString(msgObj.get("localFilePath")), NativeBridgeHelper.parseBoolean(msgObj.get("success")));
    } else if ("appGetImageDataCallback".equals(type)) {
      appGetImageDataCallback(context, NativeBridgeHelper.parseString(msgObj.get("imageUrl")), NativeBridgeHelper.parseBytes(msgObj.get("imageData")));
    } else if ("appGetLocalEmojiCallBack".equals(type)) {
      Log.w(TAG,"appGetLocalEmojiCallBack: not implemented");
    }  else {
      //通用处理
      appToGame(type, msgObj, size);
    }

  }

  public static void gameToAppJNI(String msgtype, Vector<String> msgobj){
    // Generic game-to-app route: the message type is used directly as the function name and the
    // vector is passed through unchanged.
    Log.d(TAG,"gameToAppJNI: funcName="+msgtype+" args="+msgobj);
    NativeBridgeHelper.callApp(msgtype, 0, msgobj);
  }

  /**
   * 主动调用游戏层的函数
   */
  public static void appToGame(final String type, Map<String,Object> msgObj, int tag) {
    Log.d(TAG, "appToGame: type="+type+" msgObj.size="+(msgObj == null ? 0 : msgObj.size()) +" tag="+tag);
    // With no arguments the native call is made at once on the caller's thread, without the
    // GL-queue hop used below.
    if (msgObj == null || msgObj.size() == 0) {
      nativeAppToGame(type, null, null);
      return;
    }

    //用数字索引存放参数
    int last = msgObj.size()-1;
    // Arguments are keyed by string indices "0" to "n-1". Only the highest index may hold a byte
    // array; for example size 3 with a byte array at "2" gives two strings from "0" and "1" plus
    // those bytes.
    Object nextValue = msgObj.get(""+last);
    String objs[] = null;
    byte bytes[] = null;

    if (NativeBridgeHelper.isByteArray(nextValue)) {
      //字节数组参数规定放在最后
      if (msgObj.size() > 1) {
        objs = new String[last];
      }
      bytes = (byte[]) nextValue;
    } else {
      objs = new String[msgObj.size()];
    }

    //将Map转换成数组形式
    for (int i = 0; objs != null && i < objs.length; i++) {
      // Keys are strings, so an Integer key would find nothing and every argument would look
      // missing.
      Object obj = msgObj.get(""+i); //千万不要写成msgObj.get(i),会出错.map的key是String
      // A single null or unsupported entry aborts the whole message and nothing is sent to the
      // game.
      if (!NativeBridgeHelper.isPrimitive(obj)) {
        String className = (obj == null ? "null" : obj.getClass().getName());
        Log.e(TAG, "appToGame: obj type not support: "+i+" = "+className);
        return; //直接返回
      }
      // Each accepted value is sent as its toString form, so numbers and booleans reach the game
      // as text.
      objs[i] = obj.toString();
    }

    // Final copies are needed so the anonymous Runnable can capture the arrays.
    final String[] stringArgs = objs;
    final byte[] byteArgs = bytes;
    //should run on game thread
    Cocos2dxHelper.runOnGLThreadInEndQueue(new Runnable() {
      @Override
      public void run() {
        NativeBridge.nativeAppToGame(type, stringArgs, byteArgs);
      }
    });

  }

  public static void reportException(int code, String title, String details, String debug,
                                     String userData) {
    // Without a proxy the exception report is dropped silently, with no log.
    ICocos2dxLauncherCallback proxy = getProxy();
    if (proxy != null) {
      proxy.onReportException(code, title, details, debug, userData);
    }
  }

  public static void setCrashExtensionField(String content) {
    // As with reportException, the field is set only when a proxy is present.
    ICocos2dxLauncherCallback proxy = getProxy();
    if (proxy != null) {
      proxy.onSetCrashExtensionField(content);
    }
  }
}
