/*
 * Connects an Android host to a native game engine for an AR game. A renderer registered by init
 * lazily creates a RendererLogic once a nonzero launcher id is set. It forwards render, size,
 * pause, resume and touch calls to that RendererLogic, and posts FrameData and text messages to
 * native code through Cocos2dxHelper.runOnEngineLogic. Static JNI entry points find the registered
 * instance under a shared lock and pass audio requests to a weakly held IARGameRendererCallback.
 * Sizes given before the logic renderer exists are stored and replayed when it is created, and
 * destroy clears the id and the instance.
 */
package com.yy.webgame.ar;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.js.Cocos2dxHelper;
import org.cocos2dx.lib.js.ar.RendererLogic;

/**
 * Each object holds its own callback, context, logic renderer, sizes and frame data. The launcher
 * id, the request mask and the current instance are static, so every object of this class shares
 * them.
 */
public class ARGameRenderer {
    public static final String TAG = "ARGameRenderer";

    // ======================================================
    // 帧数据请求位掩码常量
    // ======================================================
    public static final int FRAME_DATA_REQUEST_NONE              = 0;        // 不请求任何帧数据
    /**
     * Each request flag occupies its own bit, bits 0 through 5, so flags combine with bitwise OR;
     * for example FACE_LAND_MARKER | BODY is 1 | 4 = 5.
     */
    public static final int FRAME_DATA_REQUEST_FACE_LAND_MARKER  = 1 << 0;  // 请求人脸关键点数据
    public static final int FRAME_DATA_REQUEST_GESTURE           = 1 << 1;  // 请求手势数据
    public static final int FRAME_DATA_REQUEST_BODY              = 1 << 2;  // 请求人体轮廓/关键点数据
    public static final int FRAME_DATA_REQUEST_BACKGROUND_SEGMENT = 1 << 3;  // 请求背景分割数据
    public static final int FRAME_DATA_REQUEST_HAIR_SEGMENT      = 1 << 4;  // 请求头发分割数据
    public static final int FRAME_DATA_REQUEST_CAMERA_MAT        = 1 << 5;  // 请求相机矩阵
    /**
     * Integer.MAX_VALUE has bits 0 to 30 set, so it contains every single flag above;
     * onSetFrameDataRequestTypeJNI reports requestAll only for this exact value.
     */
    public static final int FRAME_DATA_REQUEST_ALL               = Integer.MAX_VALUE; // 请求所有数据

    // ======================================================
    // 帧数据结构相关常量
    // ======================================================
    public static final int MAX_FRAME_DATA_FACE_COUNT    = 5;
    /**
     * Together with MAX_FRAME_DATA_FACE_COUNT above, these counts fix the lengths of the face,
     * gesture and body arrays in FrameData, which are final fields and so never replaced.
     */
    public static final int MAX_FRAME_DATA_GESTURE_COUNT = 10;
    public static final int MAX_FRAME_DATA_BODY_COUNT    = 5;

    // 当前请求的帧数据类型，默认只请求人脸关键点数据
    // 可通过 onSetFrameDataRequestTypeJNI 修改
    public static int frameDataRequestType = FRAME_DATA_REQUEST_FACE_LAND_MARKER;

    // 游戏实例 ID，由 setGameLauncherID 设置，destroy 时重置为 0
    public static int gameLauncherID = 0;

    // 全局静态锁对象，用于保护 gameLauncherID、instance 的写入
    public static final Object lock = new Object();


    // 单例引用：静态 JNI 回调（onPlayAudioJNI / onStopAudioJNI 等）通过它找到当前的 ARGameRenderer 实例。
    public static ARGameRenderer instance;
    /**
     * Reads under the same lock that init and destroy use to write instance, so a JNI callback
     * sees either the registered renderer or null.
     */
    public static ARGameRenderer getInstance() { synchronized (lock) { return instance; } }

    // 音频回调接口的弱引用
    public WeakReference<IARGameRendererCallback> callbackRef;

    // Android 上下文的弱引用
    public WeakReference<Context> contextRef;

    // 调试模式开关：启用后 handleFrameData() 会打印 FrameData 详细日志（printFrameData），
    // 通过 setDebugEnabled() 开启
    public boolean debugEnabled = false;

    /**
     * Created lazily by tryCreateRendererLogic and cleared by destroy. The forwarding methods
     * check it for null, so calls made before creation or after destroy are skipped.
     */
    public RendererLogic mRendererLogic = null;

    // 视图宽高，由 viewSizeChanged() 设置；逻辑渲染器尚未创建时先记下，创建后补发
    public int viewWidth;
    public int viewHeight;
    /**
     * Set when a view size arrives while no logic renderer exists, or by destroy when a nonzero
     * size was stored; tryCreateRendererLogic clears it after replaying the size.
     */
    public boolean pendingViewSize = false;

    // 渲染尺寸，由 renderSizeChanged() 设置；逻辑渲染器尚未创建时先记下，创建后补发
    public int renderWidth;
    public int renderHeight;
    /**
     * Same role as pendingViewSize, for the render size.
     */
    public boolean pendingRenderSize = false;

    // 帧数据对象：在 handleFrameData() 中通过 nativeUpdateFrameData 传给 Native 侧
    public FrameData frameData = new FrameData();

    /**
     * Construction does not register the object; JNI callbacks can find it only after init sets
     * instance.
     */
    public ARGameRenderer() {
        Log.i(TAG, "constructor: " + this);
    }


    /**
     * 创建引擎逻辑渲染器（延迟初始化）。
     * 仅在 gameLauncherID 已设置且尚未创建时创建，
     * 同时补发之前挂起的 render/view 尺寸设置。
     */
    private void tryCreateRendererLogic() {
        // Creation needs a nonzero gameLauncherID; with id 0 this does nothing, and render keeps
        // calling it each frame until setGameLauncherID supplies an id. An existing logic renderer
        // is never replaced here.
        if (mRendererLogic == null && gameLauncherID != 0) {
            Log.w(TAG, "tryCreateRendererLogic, id: " + gameLauncherID);
            mRendererLogic = new RendererLogic(gameLauncherID);
            // Render size is replayed before view size. Example: renderSizeChanged(720, 1280)
            // before the id is set stores the size and flags it; the first render after
            // setGameLauncherID(3) creates RendererLogic(3), passes 720x1280 to it, then clears
            // the flag so it is not sent twice.
            if (pendingRenderSize) {
                mRendererLogic.onRenderSizeChanged(renderWidth, renderHeight);
                pendingRenderSize = false;
            }
            if (pendingViewSize) {
                mRendererLogic.onViewSizeChanged(viewWidth, viewHeight);
                pendingViewSize = false;
            }
        }
    }

    /**
     * 设置游戏实例的 ID。
     * 通过 synchronized (lock) 保护 static 字段的写入。
     *
     * @param id 游戏实例 ID
     */
    public static void setGameLauncherID(int id) {
        Log.w(TAG, "setGameLauncherID: " + id);
        // Only stores the id; the logic renderer is created later, by init or the next render
        // call, not here.
        synchronized (lock) {
            gameLauncherID = id;
        }
    }

    // ======================================================
    // 帧数据序列化/调试工具方法
    // ======================================================

    // 十六进制字符表（大写），用于 bytesToHex 查表将字节转十六进制字符
    public final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * 将字节数组转为逗号分隔的十六进制字符串。
     * 用于 printFrameData 中打印 imageData。
     *
     * @param bytes 输入的字节数组
     * @return 形如 "0A,1B,2C," 的十六进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        // Each byte takes three characters, two hex digits and a comma, so the output length is
        // exactly 3 × bytes.length including a trailing comma. An empty array gives an empty
        // string, and a null array throws NullPointerException.
        char[] hexChars = new char[bytes.length * 3];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255. Example: byte -85 becomes 171;
            // 171 >>> 4 is 10, giving 'A', and 171 & 0x0F is 11, giving 'B', so the entry is
            // "AB,".
            int v = bytes[i] & 0xFF;
            hexChars[i * 3] = HEX_DIGITS[v >>> 4];
            hexChars[i * 3 + 1] = HEX_DIGITS[v & 0x0F];
            hexChars[i * 3 + 2] = ',';
        }
        return new String(hexChars);
    }

    /**
     * 将 float 数组转换为可读字符串。
     * 用于 printFrameData，调试时将数组内容输出到 logcat。
     *
     * @param f 需要转换的 float 数组，可为 null
     * @return 形如 "[x1, x2, x3...]" 的字符串；null 输入返回 "null"
     */
    private String floatArrayToString(float[] f) {
        // Example: {1.0f, 2.5f} yields "[1.0, 2.5]" because the separator is skipped after the
        // last element; an empty array yields "[]".
        StringBuffer result = new StringBuffer();
        if (f != null) {
            result.append("[");

            for (int i = 0; i < f.length; i++) {
                result.append(f[i]);
                if (i != f.length - 1) {
                    result.append(", ");
                }
            }
            result.append("]");
        } else {
            result.append("null");
        }
        return result.toString();
    }

    // 音频相关的静态 JNI 回调，转发给已设置的 IARGameRendererCallback。
    // 参数 audioName：音频名称
    // 参数 loop：是否循环播放
    // 返回：回调返回的音频 ID；没有实例或回调时返回 -1
    static public int onPlayAudioJNI(String audioName, boolean loop) {
        // Three failure paths all return -1. The first is no registered instance, which returns
        // silently. The second is a callback never set or cleared with null, and the third is a
        // callback whose weak reference has been collected; both of these are logged.
        ARGameRenderer renderer = ARGameRenderer.getInstance();
        if (renderer == null) {
            return -1;
        } else if (renderer.callbackRef == null) {
            Log.e(TAG, "callback was not set");
            return -1;
        }

        int nID = -1;
        IARGameRendererCallback callback = renderer.callbackRef.get();
        if (callback != null) {
            nID = callback.onPlayAudio(audioName, loop);
        } else {
            Log.e(TAG, "onPlayAudioJNI, cb is null");
        }
        return nID;
    }

    /**
     * Same lookup as onPlayAudioJNI; when any step fails the stop request is dropped, with an
     * error log unless no instance is registered.
     */
    static public void onStopAudioJNI(int audioId) {
        ARGameRenderer renderer = ARGameRenderer.getInstance();
        if (renderer == null) {
            return;
        } else if (renderer.callbackRef == null) {
            Log.e(TAG, "callback was not set");
            return;
        }

        IARGameRendererCallback callback = renderer.callbackRef.get();
        if (callback != null) {
            callback.onStopAudio(audioId);
        } else {
            Log.e(TAG, "onStopAudioJNI, cb is null");
        }
    }

    /**
     * Forwards a pause request with the same null handling as onStopAudioJNI; the id is passed
     * through without any check.
     */
    static public void onPauseAudioJNI(int audioId) {
        ARGameRenderer renderer = ARGameRenderer.getInstance();
        if (renderer == null) {
            return;
        } else if (renderer.callbackRef == null) {
            Log.e(TAG, "callback was not set");
            return;
        }

        IARGameRendererCallback callback = renderer.callbackRef.get();
        if (callback != null) {
            callback.onPauseAudio(audioId);
        } else {
            Log.e(TAG, "onPauseAudioJNI, cb is null");
        }
    }

    /**
     * Forwards a resume request with the same null handling as onStopAudioJNI.
     */
    static public void onResumeAudioJNI(int audioId) {
        ARGameRenderer renderer = ARGameRenderer.getInstance();
        if (renderer == null) {
            return;
        } else if (renderer.callbackRef == null) {
            Log.e(TAG, "callback was not set");
            return;
        }

        IARGameRendererCallback callback = renderer.callbackRef.get();
        if (callback != null) {
            callback.onResumeAudio(audioId);
        } else {
            Log.e(TAG, "onResumeAudioJNI, cb is null");
        }
    }

    /**
     * JNI 回调：设置当前需要请求哪些帧数据。
     * 值为多个 FRAME_DATA_REQUEST_* 位标志的按位或。
     *
     * @param type 帧数据请求类型位掩码
     */
    static public void onSetFrameDataRequestTypeJNI(int type) {
        // The mask is stored as given, without validation. Only getFrameDataRequestType reads it
        // back here, and init resets it to face landmarks only.
        frameDataRequestType = type;

        // Each test isolates one bit. Example: type 5 (1 | 4) gives face and body true and the
        // other four false; since every flag lies below bit 31, a negative mask still has its low
        // bits tested correctly.
        boolean needFaceData = (type & FRAME_DATA_REQUEST_FACE_LAND_MARKER) > 0;
        boolean needGestureData = (type & FRAME_DATA_REQUEST_GESTURE) > 0;
        boolean needBodyData = (type & FRAME_DATA_REQUEST_BODY) > 0;
        boolean needBGSegmentData = (type & FRAME_DATA_REQUEST_BACKGROUND_SEGMENT) > 0;
        boolean needHairSegmentData = (type & FRAME_DATA_REQUEST_HAIR_SEGMENT) > 0;
        boolean needCameraData = (type & FRAME_DATA_REQUEST_CAMERA_MAT) > 0;
        // requestAll is true only for exactly Integer.MAX_VALUE: a mask of 63 sets all six flags
        // yet logs requestAll false.
        boolean needAllTypeData = type == FRAME_DATA_REQUEST_ALL;
        Log.w(TAG, "onSetFrameDataRequestTypeJNI: " + type +
                ", requestFaceLandMarker: " + needFaceData +
                ", requestGesture: " + needGestureData +
                ", requestBody: " + needBodyData +
                ", requestBackgroundSegment: " + needBGSegmentData +
                ", requestHairSegment: " + needHairSegmentData +
                ", requestCameraMat: " + needCameraData +
                ", requestAll: " + needAllTypeData);
    }

    /**
     * 将当前帧数据传递到 Native 侧。
     */
    public static native int nativeUpdateFrameData(FrameData data, int engineId);
    /**
     * Native counterpart for text messages; sendMessage reaches it through sendNativeMessage
     * inside a task posted to the engine.
     */
    public static native void nativeSendMessage(String msg, int engineId);
    /**
     * Used by the tasks posted in sendMessage and handleFrameData, so the id they pass is read
     * when the task runs, not when it was posted.
     */
    public static int getGameLauncherID() { return gameLauncherID; }
    public static void sendNativeMessage(String message, int engine) { nativeSendMessage(message, engine); }
    /**
     * Returns the renderer's own FrameData object, not a copy, so the native update sees the
     * fields as they are when the task runs.
     */
    public static FrameData frameDataOf(ARGameRenderer r) { return r.frameData; }
    /**
     * Returns the native result unchanged; handleFrameData discards it.
     */
    public static int updateFrameData(FrameData data, int engine) { return nativeUpdateFrameData(data, engine); }

    /**
     * 初始化渲染器：登记为当前实例，保存上下文和回调的弱引用，重置帧请求类型。
     */
    public void init(Context context, IARGameRendererCallback callback) {
        Log.i(TAG, "init");
        synchronized (lock) {
            // Registering first lets the JNI callbacks find this object; a later init on another
            // renderer replaces it as the instance.
            instance = this;
        }
        contextRef = new WeakReference<>(context);
        // Any request mask set earlier by native code is reset to face landmarks only.
        frameDataRequestType = FRAME_DATA_REQUEST_FACE_LAND_MARKER;
        setARGameRendererCallback(callback);
        // Creates the logic renderer right away if setGameLauncherID already ran with a nonzero
        // id; otherwise the first render after the id is set creates it.
        tryCreateRendererLogic();
    }

    /**
     * Only a weak reference is kept, so the caller must hold the callback strongly or audio
     * requests will find it collected. Passing null clears it, and the JNI methods then log
     * "callback was not set".
     */
    public void setARGameRendererCallback(IARGameRendererCallback callback) {
        if (callback != null) {
            callbackRef = new WeakReference<>(callback);
        } else {
            callbackRef = null;
        }
    }

    /**
     * Also unregisters the static instance and id, so JNI audio callbacks return early and render
     * cannot create a new logic renderer until a nonzero id is set again.
     */
    public void destroy() {
        Log.i(TAG, "destroy");

        // 销毁逻辑渲染器
        if (mRendererLogic != null) {
            // onDestroy() is called on the old object before the field is cleared. After that, render,
            // touch and message calls see null and skip.
            mRendererLogic.onDestroy();
            mRendererLogic = null;
            // The sizes it was given are replayed to the renderer logic created next.
            pendingRenderSize = renderWidth != 0 && renderHeight != 0;
            // Example: renderSizeChanged(1080, 1920) before destroy leaves pendingRenderSize true,
            // while a stored width of 0 leaves it false. The flags are recomputed only when a
            // logic renderer existed; otherwise they keep their earlier values.
            pendingViewSize = viewWidth != 0 && viewHeight != 0;
        }

        Log.i(TAG, "Reset mGameLauncherID to 0");
        synchronized (lock) {
            gameLauncherID = 0;
            instance = null;
        }
    }



    // ======================================================
    // 公共方法：尺寸变化、渲染循环、生命周期、触摸、调试
    // ======================================================

    /**
     * 渲染尺寸变化。
     * 逻辑渲染器尚未创建时，尺寸会在创建后补发。
     *
     * @param width 渲染宽度
     * @param height 渲染高度
     */
    public void renderSizeChanged(int width, int height) {
        Log.w(TAG, "renderSizeChanged: width: " + width + ", height: " + height);

        // The size is stored even when it is forwarded, so destroy can replay it to the next logic
        // renderer.
        renderWidth = width;
        renderHeight = height;

        if (mRendererLogic != null) {
            mRendererLogic.onRenderSizeChanged(width, height);
        } else {
            // Only the latest size is kept: several calls before creation replay just the last
            // one.
            pendingRenderSize = true;
        }
    }

    /**
     * 视图尺寸变化。
     * 逻辑渲染器尚未创建时，尺寸会在创建后补发。
     *
     * @param width 视图宽度
     * @param height 视图高度
     */
    public void viewSizeChanged(int width, int height) {
        Log.w(TAG, "viewSizeChanged: width: " + width + ", height: " + height);

        // Same store-then-forward pattern as renderSizeChanged, kept separately in viewWidth and
        // viewHeight.
        viewWidth = width;
        viewHeight = height;

        if (mRendererLogic != null) {
            mRendererLogic.onViewSizeChanged(width, height);
        } else {
            pendingViewSize = true;
        }
    }

    /**
     * 帧渲染入口。
     * 必要时先创建逻辑渲染器，再把纹理交给它渲染。
     */
    public void render(int[] textures, int arPipeline) {
        // Called on every frame, so the logic renderer is created on the first frame after a
        // nonzero id is available; frames before that are skipped.
        tryCreateRendererLogic();
        if (mRendererLogic != null) {
            mRendererLogic.render(textures, arPipeline);
        }
    }

    /**
     * 暂停逻辑渲染器。
     */
    public void pause() {
        // Pause and resume are dropped, not queued, when no logic renderer exists.
        if (mRendererLogic != null) {
            mRendererLogic.onPause();
        }
    }

    /**
     * 恢复逻辑渲染器。
     */
    public void resume() {
        if (mRendererLogic != null) {
            mRendererLogic.onResume();
        }
    }

    /**
     * 触摸事件处理。
     * 逻辑渲染器就绪时交给它处理，否则直接返回 true。
     */
    public boolean touchEvent(MotionEvent event) {
        // The event is forwarded only when isRenderReady() returns true. Otherwise it is reported
        // as handled (true) without being processed.
        if (mRendererLogic != null && mRendererLogic.isRenderReady()) {
            return mRendererLogic.onTouchEvent(event);
        }
        return true;
    }

    /**
     * 向游戏发送自定义消息。
     * 仅在 gameLauncherID 已设置且逻辑渲染器就绪时发送。
     */
    public void sendMessage(String message) {
        // The message is logged before the readiness checks, so messages that are dropped still
        // appear in the log.
        Log.d(TAG, "sendMessage: " + message);
        // If these conditions fail, the message is dropped without notice. The native send happens
        // inside the Runnable given to Cocos2dxHelper.runOnEngineLogic, not on the calling thread.
        if (gameLauncherID != 0 && mRendererLogic != null && mRendererLogic.isRenderReady())
        {
            // The readiness checks and the id used to post are evaluated now, while the id handed
            // to native code inside the task is read again when the task runs.
            Cocos2dxHelper.runOnEngineLogic(gameLauncherID, new Runnable() {
                @Override
                public void run() {
                    ARGameRenderer.sendNativeMessage(message, ARGameRenderer.getGameLauncherID());
                }
            });
        }
    }

    /**
     * Returns the current logic renderer, which is null before creation and after destroy.
     */
    public RendererLogic getRendererLogic() {
        return mRendererLogic;
    }

    /**
     * 设置调试模式。
     * 开启后，handleFrameData() 会输出 FrameData 的详细日志。
     */
    public void setDebugEnabled(boolean enabled) {
        Log.i(TAG, "setDebugEnabled: " + enabled);
        // Takes effect on the next handleFrameData call.
        debugEnabled = enabled;
    }

    /**
     * 打印当前帧数据的详细内容到 Logcat（调试用）。
     * 打印内容覆盖：图像数据、相机矩阵、人脸/手势/人体数据、
     * 背景分割/头发分割纹理信息。
     */
    public void printFrameData() {
        Log.i(TAG, "--------------------------------------------");
        // Image data is printed as hex at three characters per byte, so a large image yields a
        // very long log line.
        if (frameData.imageData != null) {
            Log.i(TAG, "> FrameData.imageData: " + bytesToHex(frameData.imageData));
        } else {
            Log.i(TAG, "> FrameData.imageData: null");
        }

        Log.i(TAG, "> FrameData.width: " + frameData.width);
        Log.i(TAG, "> FrameData.height: " + frameData.height);
        Log.i(TAG, "> FrameData.withStep: " + frameData.widthStep);
        Log.i(TAG, "> FrameData.format: " + frameData.format);
        Log.i(TAG, "> FrameData.rotateType: " + frameData.rotateType);
        Log.i(TAG, "> FrameData.pickOn: " + frameData.pickOn);
        Log.i(TAG, "> FrameData.pickResult: " + frameData.pickResult);
        Log.i(TAG, "> FrameData.trackOn: " + frameData.trackOn);
        Log.i(TAG, "> FrameData.curNode: " + frameData.curNode);
        Log.i(TAG, "> FrameData.cameraMat: " + floatArrayToString(frameData.cameraMat));
        Log.i(TAG, "> FrameData.pickPoint: " + floatArrayToString(frameData.pickPoint));
        Log.i(TAG, "> FrameData.faceFrameDataArr:");
        // All slots are printed regardless of faceCount, gestureCount and bodyCount, so entries
        // beyond the counts show whatever they hold. The loops rely on the FrameData constructor
        // having filled every slot.
        for (int i = 0; i < frameData.faceFrameDataArr.length; i++) {
            FaceFrameData faceFrameData = frameData.faceFrameDataArr[i];
            Log.i(TAG, ">> FrameData.faceFrameDataArr[" + i + "]" + ".facePoints: " + floatArrayToString(faceFrameData.facePoints));
            Log.i(TAG, ">> FrameData.faceFrameDataArr[" + i + "]" + ".openMouthIntensity: " + faceFrameData.openMouthIntensity);
            Log.i(TAG, ">> FrameData.faceFrameDataArr[" + i + "]" + ".isMouthOpen: " + faceFrameData.isMouthOpen);
            Log.i(TAG, ">> FrameData.faceFrameDataArr[" + i + "]" + ".isEyeBlink: " + faceFrameData.isEyeBlink);
            Log.i(TAG, ">> FrameData.faceFrameDataArr[" + i + "]" + ".isHeadYaw: " + faceFrameData.isHeadYaw);
            Log.i(TAG, ">> FrameData.faceFrameDataArr[" + i + "]" + ".isHeadPitch: " + faceFrameData.isHeadPitch);
            Log.i(TAG, ">> FrameData.faceFrameDataArr[" + i + "]" + ".isBrowJump: " + faceFrameData.isBrowJump);
        }

        Log.i(TAG, "> FrameData.gestureFrameDataArr:");
        for (int i = 0; i < frameData.gestureFrameDataArr.length; i++) {
            GestureFrameData gestureFrameData = frameData.gestureFrameDataArr[i];
            Log.i(TAG, ">> FrameData.gestureFrameData[" + i + "]" + ".type: " + gestureFrameData.type);
            Log.i(TAG, ">> FrameData.gestureFrameData[" + i + "]" + ".x: " + gestureFrameData.x);
            Log.i(TAG, ">> FrameData.gestureFrameData[" + i + "]" + ".y: " + gestureFrameData.y);
            Log.i(TAG, ">> FrameData.gestureFrameData[" + i + "]" + ".width: " + gestureFrameData.width);
            Log.i(TAG, ">> FrameData.gestureFrameData[" + i + "]" + ".height: " + gestureFrameData.height);
        }

        Log.i(TAG, "> FrameData.bodyFrameDataArr:");
        for (int i = 0; i < frameData.bodyFrameDataArr.length; i++) {
            BodyFrameData bodyFrameData = frameData.bodyFrameDataArr[i];
            Log.i(TAG, ">> FrameData.bodyFrameDataArr[" + i + "]" + ".bodyPoints: " + floatArrayToString(bodyFrameData.bodyPoints));
            Log.i(TAG, ">> FrameData.bodyFrameDataArr[" + i + "]" + ".bodyPointsScore: " + floatArrayToString(bodyFrameData.bodyPointsScore));
            Log.i(TAG, ">> FrameData.bodyFrameDataArr[" + i + "]" + ".contourPoints: " + floatArrayToString(bodyFrameData.contourPoints));
            Log.i(TAG, ">> FrameData.bodyFrameDataArr[" + i + "]" + ".contourPointsScore: " + floatArrayToString(bodyFrameData.contourPointsScore));
        }

        // Both segment objects are final and created with FrameData, so these reads never meet
        // null.
        SegmentFrameData segmentFrameData = frameData.segmentFrameData;
        Log.i(TAG, "> FrameData.segmentFrameData.segmentTextureID: " + segmentFrameData.segmentTextureID);
        Log.i(TAG, "> FrameData.segmentFrameData.segmentTextureTarget: " + segmentFrameData.segmentTextureTarget);
        Log.i(TAG, "> FrameData.segmentFrameData.segmentTextureWidth: " + segmentFrameData.segmentTextureWidth);
        Log.i(TAG, "> FrameData.segmentFrameData.segmentTextureHeight: " + segmentFrameData.segmentTextureHeight);

        SegmentFrameData hairSegFrameData = frameData.hairSegFrameData;
        Log.i(TAG, "> FrameData.hairSegFrameData.segmentTextureID: " + hairSegFrameData.segmentTextureID);
        Log.i(TAG, "> FrameData.hairSegFrameData.segmentTextureTarget: " + hairSegFrameData.segmentTextureTarget);
        Log.i(TAG, "> FrameData.hairSegFrameData.segmentTextureWidth: " + hairSegFrameData.segmentTextureWidth);
        Log.i(TAG, "> FrameData.hairSegFrameData.segmentTextureHeight: " + hairSegFrameData.segmentTextureHeight);
    }

    public void handleFrameData() {
        // Printing happens before the readiness check, so debug output appears even when the data
        // is not sent.
        if (debugEnabled) {
            printFrameData();
        }

        // 逻辑渲染器就绪时，通过 Cocos2dxHelper 投递任务，把帧数据传给 Native 侧
        if (mRendererLogic != null && mRendererLogic.isRenderReady()) {
            // The task captures this renderer rather than a snapshot of the data. Whatever
            // frameData holds when the engine runs the task is what nativeUpdateFrameData
            // receives.
            Cocos2dxHelper.runOnEngineLogic(gameLauncherID, new Runnable() {
                @Override
                public void run() {
                    updateFrameData(frameDataOf(ARGameRenderer.this), getGameLauncherID());
                }
            });
        }
    }

    /**
     * Returns the live object that callers fill before handleFrameData; writes made after
     * handleFrameData can still reach a posted task that has not yet run.
     */
    public FrameData getFrameData() {
        return frameData;
    }

    /**
     * Returns the static mask, which all renderers share.
     */
    public int getFrameDataRequestType() {
        return frameDataRequestType;
    }


    /**
     * 人脸数据结构。
     */
    public static class FaceFrameData {
        /** 人脸关键点 */
        public float[] facePoints;
        /** 张嘴强度 */
        public float openMouthIntensity;
        /** 是否张嘴 */
        public boolean isMouthOpen;
        /** 是否眨眼 */
        public boolean isEyeBlink;
        /** 是否摇头 */
        public boolean isHeadYaw;
        /** 是否点头 */
        public boolean isHeadPitch;
        /** 是否扬眉 */
        public boolean isBrowJump;
    }

    /**
     * 手势数据结构。
     */
    public static class GestureFrameData {
        /** 手势类型 */
        public int type;
        /** X 坐标 */
        public float x;
        /** Y 坐标 */
        public float y;
        /** 宽度 */
        public float width;
        /** 高度 */
        public float height;
    }

    /**
     * 人体数据结构。
     */
    public static class BodyFrameData {
        /** 人体关键点 */
        public float[] bodyPoints;
        /** 人体关键点得分 */
        public float[] bodyPointsScore;
        /** 轮廓点 */
        public float[] contourPoints;
        /** 轮廓点得分 */
        public float[] contourPointsScore;
    }

    /**
     * 分割纹理数据结构。
     * 包含纹理 ID、纹理目标以及纹理尺寸。
     */
    public static class SegmentFrameData {
        /** 纹理 ID */
        public int segmentTextureID;
        /** 纹理目标类型 */
        public int segmentTextureTarget;
        /** 纹理宽度 */
        public int segmentTextureWidth;
        /** 纹理高度 */
        public int segmentTextureHeight;
    }

    /**
     * 每帧完整数据的结构体。
     *
     * 包含：
     * - 图像数据
     * - 相机矩阵
     * - 人脸/手势/人体数据
     * - 背景/头发分割纹理
     */
    public static class FrameData {
        /** 默认构造函数，初始化各数据数组的元素 */
        public FrameData() {
            // Field initializers run before this body, so the three arrays already have lengths 5,
            // 10 and 5. These loops fill every slot with an empty object, which printFrameData
            // dereferences without null checks.
            for (int i = 0; i < faceFrameDataArr.length; i++) {
                faceFrameDataArr[i] = new FaceFrameData();
            }

            for (int i = 0; i < gestureFrameDataArr.length; i++) {
                gestureFrameDataArr[i] = new GestureFrameData();
            }

            for (int i = 0; i < bodyFrameDataArr.length; i++) {
                bodyFrameDataArr[i] = new BodyFrameData();
            }
        }

        /** 图像数据 */
        public byte[] imageData;
        /** 图像宽度 */
        public int width;
        /** 图像高度 */
        public int height;
        /** 图像 width step */
        public int widthStep = 0;
        /** 图像格式 */
        public int format = 3;
        /** 旋转类型 */
        public int rotateType = 0;

        /** 人脸数据数组 */
        public final FaceFrameData[] faceFrameDataArr = new FaceFrameData[MAX_FRAME_DATA_FACE_COUNT];
        /** 人脸数量 */
        public int faceCount = 0;

        /** 手势数据数组 */
        public final GestureFrameData[] gestureFrameDataArr = new GestureFrameData[MAX_FRAME_DATA_GESTURE_COUNT];
        /** 手势数量 */
        public int gestureCount = 0;

        /** 人体数据数组 */
        public final BodyFrameData[] bodyFrameDataArr = new BodyFrameData[MAX_FRAME_DATA_BODY_COUNT];
        /** 人体数量 */
        public int bodyCount = 0;

        /** 背景分割纹理数据 */
        public final SegmentFrameData segmentFrameData = new SegmentFrameData();
        /** 头发分割纹理数据 */
        public final SegmentFrameData hairSegFrameData = new SegmentFrameData();

        /** 4×4 相机矩阵 */
        public float[] cameraMat = new float[16];
        /** 追踪是否开启 */
        public boolean trackOn;
        /** 当前节点 */
        public int curNode;
        /** 拾取点坐标 [x, y] */
        public float[] pickPoint = new float[2];
        /** 拾取是否开启 */
        public boolean pickOn;
        /** 拾取结果 */
        public boolean pickResult;
    }

}
