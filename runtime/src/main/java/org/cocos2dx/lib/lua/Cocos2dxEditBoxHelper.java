/*
 * Keeps one Android edit box overlaid on the game's frame layout and drives it from native code,
 * which addresses edit boxes by integer index. Per-index style setters record their values in
 * sEditBoxDataMap and apply them to the box on the UI thread. openKeyboard positions the box,
 * replays the stored styles when the index changes, and shows the soft keyboard. A global layout
 * listener detects the keyboard opening or closing from the visible display frame, scrolls the
 * frame so the box sits above the keyboard, and reports begin and end back through the native
 * methods, queued on the GL thread. The shared static state must be set up first: a helper
 * instance must be constructed to supply mFrameLayout before the first openKeyboard can create the
 * box, and clear() resets all of it.
 */
package org.cocos2dx.lib.lua;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yy.webgame.runtime.none.ForceLayoutFrameLayout;
import com.yy.webgame.runtime.none.ViewStyle;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Log;

/**
 * Bridges the native edit box calls to a single shared Android EditText overlay.
 **/
public class Cocos2dxEditBoxHelper {
    public static final String TAG = "Cocos2dxEditBoxHelper";
    /**
     * Index of the native edit box the shared view is currently serving, or -1 before any open and
     * after clear. Every native callback reports this value as it stands when the callback runs,
     * not when the event happened.
     */
    public static volatile int sCurIndex = -1;
    /**
     * Created lazily by the first OpenKeyboardTask that finds mFrameLayout set, then reused for
     * every index; only clear() sets it back to null.
     */
    public static volatile Cocos2dxEditBox cocos2dxEditBox = null; // Single Instance

    /**
     * The three native callbacks are only invoked from runnables handed to the GL surface view
     * (runOnGlThread or queueEvent), never directly on the UI thread.
     */
    public static native void editBoxEditingDidBegin(final int index);

    public static native void editBoxEditingChanged(final int index, final String text);

    public static native void editBoxEditingDidEnd(final int index, final String text, final int reason);

    /**
     * Parent of the edit box and the view that is scrolled to keep the box above the keyboard; set
     * only by the constructor and nulled by clear().
     */
    public static ForceLayoutFrameLayout mFrameLayout;
    /**
     * Set when the layout listener or the delayed check first sees the keyboard open with the box
     * accepting input, and cleared when the listener sees it closed; it keeps DidBegin and DidEnd
     * from being posted again on every layout pass.
     */
    public static boolean mIsSoftKeyboardOpened = false;
    /**
     * Held so that clear() can unregister the same listener instance from the root view's tree
     * observer.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener sGlobalLayoutListener;

    /**
     * Silently drops r when the engine is not initialised or has been cleared, and only logs when
     * there is no GL surface view, so callers get no signal that their UI work was skipped. The
     * view's context is cast to Activity to reach runOnUiThread.
     */
    public static void runOnUiThread(Runnable r) {
        if (Cocos2dxLuaLauncher.isEngineNotInitOrCleared()) {
            return;
        }

        if (Cocos2dxGLSurfaceView.getInstance() == null) {
            Log.e(TAG, "ERROR IN Cocos2dxGLSurfaceView == NULL");
        } else {
            Activity context = (Activity) Cocos2dxGLSurfaceView.getInstance().getContext();
            if (null != context) {
                context.runOnUiThread(r);
            }
        }
    }

    /**
     * Hands r to the surface view's queueEndEvent, so native callbacks run on the GL side; r is
     * dropped when the engine is not initialised or cleared, or when there is no surface view
     * instance.
     */
    public static void runOnGlThread(Runnable r) {
        if (Cocos2dxLuaLauncher.isEngineNotInitOrCleared()) {
            return;
        }

        final GLSurfaceViewEx instance = Cocos2dxGLSurfaceView.getInstance();
        if (null != instance) {
            instance.queueEndEvent(r);
        }
    }

    /**
     * Runs on the UI thread for each openKeyboard call. On the first run it creates the shared box
     * and installs its listeners. On every run it replays styles when the index changed, sets
     * text, length and geometry, and requests the soft keyboard.
     */
    public final static class OpenKeyboardTask implements Runnable {
        private final int index;
        private final boolean isNewIndex;
        private final String text;
        private final int maxLength;
        private final int leftMargin;
        private final int bottomMargin;
        private final int width;
        private final int height;
        private final int paddingLeft;
        private final int paddingRight;
        private final int paddingTop;
        private final int paddingBottom;

        public OpenKeyboardTask(int index, boolean isNewIndex,
                         String text, int maxLength,
                         int leftMargin, int bottomMargin,
                         int width, int height,
                         int paddingLeft, int paddingTop,
                         int paddingRight, int paddingBottom) {
            this.index = index;
            this.isNewIndex = isNewIndex;
            this.text = text;
            this.maxLength = maxLength;
            this.leftMargin = leftMargin;
            this.bottomMargin = bottomMargin;
            this.width = width;
            this.height = height;
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
        }

        @Override
        public void run() {
            if (!Cocos2dxLuaLauncher.isCanWorkNormal()) {
                return;
            }

            // The listeners below are registered only here, once per box; they read the static box
            // and sCurIndex when they fire, so they keep serving whatever index is current.
            if (null == cocos2dxEditBox && null != mFrameLayout) {
                cocos2dxEditBox =
                    new Cocos2dxEditBox(mFrameLayout.getContext(), mFrameLayout);

                mFrameLayout.getRootView().getViewTreeObserver().
                    addOnGlobalLayoutListener(sGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (!Cocos2dxLuaLauncher.isCanWorkNormal()) {
                            return;
                        }

                        // In landscape the listener does nothing, so no scrolling, margin change
                        // or begin/end reporting happens from layout changes.
                        if (null == cocos2dxEditBox || EngineData.getData().isHorizontalScreen()) {
                            return;
                        }
                        View rootView = mFrameLayout.getRootView();
                        // heightDiff is how much taller the root is than the frame. For example,
                        // with a root of 2000 px, a frame of 1880 px and a navHeight of 120, the
                        // two match and the surface view gets a 120 px bottom margin. Any other
                        // difference resets the margin to 0, and nothing changes when navHeight is
                        // 0 or less.
                        int heightDiff = rootView.getHeight() - mFrameLayout.getHeight();
                        int navHeight = Cocos2dxGLSurfaceView.getInstance().getNavHeight();
                        if (navHeight > 0) {
                            if (heightDiff == navHeight) {
                                Cocos2dxGLSurfaceView.getInstance().setBottomMargin(heightDiff);
                            } else {
                                Cocos2dxGLSurfaceView.getInstance().setBottomMargin(0);
                            }
                        }
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);

                        // offset is the part of the root hidden below the visible frame. The
                        // keyboard counts as open only above a fifth of the root height: with a
                        // root of 2000 and r.bottom of 1200, offset is 800, which is more than
                        // 400, so it is open. A 100 px covered strip stays below 400 and counts as
                        // closed.
                        int offset = rootView.getHeight() - r.bottom;
                        boolean isOpen = offset > (rootView.getHeight() / 5);
                        InputMethodManager methodManager = (InputMethodManager) mFrameLayout.getContext()
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);

                        if (isOpen) {
                            if (cocos2dxEditBox.mIsResponseInput) {
                                // 让输入框对齐键盘
                                int[] locations = new int[2];
                                cocos2dxEditBox.getLocationOnScreen(locations);

                                // locations[1] becomes the gap between the box's bottom edge and
                                // the root's bottom. With a box top at y 1500, a height of 100 and
                                // a root of 2000, the gap is 400, so an 800 px keyboard leaves
                                // offset 400 and the frame scrolls up 400. A box already above the
                                // keyboard gives offset 0 or less and no scroll.
                                locations[1] = rootView.getHeight() - locations[1]
                                    - cocos2dxEditBox.getHeight();
                                offset -= locations[1];
                                if (offset > 0) {
                                    mFrameLayout.scrollTo(0, offset);
                                }

                                // Marks the opening before posting DidBegin so later layout passes
                                // while the keyboard stays up only realign the box; endAction is
                                // zeroed on both threads so a stale reason cannot leak into the
                                // next DidEnd.
                                if (!mIsSoftKeyboardOpened) {
                                    cocos2dxEditBox.open();
                                    mIsSoftKeyboardOpened = true;
                                    cocos2dxEditBox.endAction = 0;
                                    runOnGlThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            cocos2dxEditBox.endAction = 0;
                                            editBoxEditingDidBegin(sCurIndex);
                                        }
                                    });
                                }

                                Cocos2dxGLSurfaceView.getInstance().setSoftKeyboardShown(true);
                            }
                        } else {
                            // Any scroll applied while the keyboard was open is undone on every
                            // closed-keyboard layout pass, even when no end is reported.
                            mFrameLayout.scrollTo(0, 0);

                            // 键盘是否完全隐藏
                            if (methodManager.isActive() && mIsSoftKeyboardOpened) {
                                // The flag is cleared before posting, so only one DidEnd goes out
                                // per detected close. The posted runnable reads the box text and
                                // endAction when it runs on the GL thread, and it resets endAction
                                // to 0 there.
                                mIsSoftKeyboardOpened = false;
                                runOnGlThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        editBoxEditingDidEnd(sCurIndex,
                                                cocos2dxEditBox.getText().toString(),
                                                cocos2dxEditBox.endAction);
                                        cocos2dxEditBox.endAction = 0;
                                    }
                                });

                                Cocos2dxGLSurfaceView.restoreSystemUiVisibility(Cocos2dxGLSurfaceView
                                    .getInstance().getContext());
                                Cocos2dxGLSurfaceView.getInstance().setSoftKeyboardShown(false);
                                cocos2dxEditBox.mIsResponseInput = false;
                                cocos2dxEditBox.close();
                            }
                        }
                    }
                });

                // Gaining focus resets endAction and posts DidBegin for the current index; losing
                // focus reports nothing here.
                cocos2dxEditBox.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && null != cocos2dxEditBox) {
                            cocos2dxEditBox.endAction = 0;
                            runOnGlThread(new Runnable() {
                                @Override
                                public void run() {
                                    editBoxEditingDidBegin(sCurIndex);
                                }
                            });
                        }
                    }
                });

                cocos2dxEditBox.addTextChangedListener(new EditBoxTextWatcher(this));

                // Enter on a single-line input type closes the keyboard with whatever endAction
                // holds, and the key is consumed. On a multi-line input type, false is returned so
                // Enter still reaches the view.
                cocos2dxEditBox.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                if (null != cocos2dxEditBox
                                    && (cocos2dxEditBox.getInputType() & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE)
                                    != EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) {
                                        closeKeyboard(true, cocos2dxEditBox.endAction);
                                        return true;
                                    }
                            }
                        }
                        return false;
                    }
                });

                // IME actions choose the end reason and then close through closeKeyboard; it
                // queues a CloseKeyboardTask, so the box is hidden on a later UI-thread turn, not
                // inside this callback.
                cocos2dxEditBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (null == cocos2dxEditBox) {
                            return false;
                        }

                        // Only the next action returns true, which marks the action as handled;
                        // done, go, search and send also close, but return false.
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            // user press next
                            cocos2dxEditBox.endAction = 1; // end reason passed to editBoxEditingDidEnd
                            closeKeyboard(true, cocos2dxEditBox.endAction);
                            return true;
                        } else if (actionId == EditorInfo.IME_ACTION_DONE
                                   || actionId == EditorInfo.IME_ACTION_GO
                                   || actionId == EditorInfo.IME_ACTION_SEARCH
                                   || actionId == EditorInfo.IME_ACTION_SEND) {
                            // user press go done search or send
                            cocos2dxEditBox.endAction = 3; // end reason passed to editBoxEditingDidEnd
                            closeKeyboard(true, cocos2dxEditBox.endAction);
                        }
                        return false;
                    }
                });
            }

            // Skipped entirely when the box could not be created because mFrameLayout was still
            // null, so the open request is lost.
            if (null != cocos2dxEditBox) {
                Cocos2dxGLSurfaceView.saveSystemUiVisibility(Cocos2dxGLSurfaceView.getInstance().getContext());

                // Stored styles are replayed only when the index changed and the record's
                // marginStart equals sCurIndex. Only setFont and setFontColor write marginStart,
                // and openKeyboard may have moved sCurIndex again since this task was queued. Each
                // field is applied only when it differs from ViewStyle.UNSET_VALUE, or for the
                // placeholder when it is non-null.
                ViewStyle oVS = sEditBoxDataMap.get(index);
                if (isNewIndex && null != oVS && oVS.marginStart == sCurIndex) {
                    if (oVS.marginTop != ViewStyle.UNSET_VALUE) {
                        cocos2dxEditBox.setReturnType(oVS.marginTop);
                    }

                    if (oVS.gravity != ViewStyle.UNSET_VALUE) {
                        cocos2dxEditBox.setInputMode(oVS.gravity);
                    }

                    if (oVS.fontName != null) {
                        cocos2dxEditBox.setHint(oVS.fontName);
                    }

                    if (oVS.textSize != ViewStyle.UNSET_VALUE) {
                        cocos2dxEditBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, oVS.textSize);
                    }

                    if (oVS.marginBottom != ViewStyle.UNSET_VALUE) {
                        cocos2dxEditBox.setTextHorizontalAlignment(oVS.marginBottom);
                    }

                    if (oVS.backgroundColor != ViewStyle.UNSET_VALUE) {
                        cocos2dxEditBox.setTextColor(oVS.backgroundColor);
                    }

                    if (oVS.textColor != ViewStyle.UNSET_VALUE) {
                        cocos2dxEditBox.setHintTextColor(oVS.textColor);
                    }
                }

                // Text and max length come from the open call itself, so they replace whatever an
                // earlier index left in the shared box on every open.
                cocos2dxEditBox.setText(this.text);
                cocos2dxEditBox.setMaxLength(this.maxLength);

                // Gravity LEFT|BOTTOM makes leftMargin and bottomMargin offsets from the frame's
                // bottom-left corner, which is the origin the caller's coordinates use.
                FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) cocos2dxEditBox.getLayoutParams();
                params.leftMargin = this.leftMargin;
                params.bottomMargin = this.bottomMargin;
                params.width = this.width;
                params.height = this.height;
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                cocos2dxEditBox.setLayoutParams(params);
                cocos2dxEditBox.setPadding(this.paddingLeft, this.paddingTop,
                        this.paddingRight, this.paddingBottom);

                // mIsResponseInput must be true before the layout listener's next open pass,
                // because that pass only aligns the box and posts DidBegin when it is set.
                cocos2dxEditBox.open();
                cocos2dxEditBox.mIsResponseInput = true;

                cocos2dxEditBox.setClickable(true);
                ((InputMethodManager) ((Activity) Cocos2dxGLSurfaceView.getInstance().getContext())
                    .getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .showSoftInput(cocos2dxEditBox, 0);

                // Runs the listener's open-keyboard branch once more, 300 ms after showSoftInput.
                // It returns early when the listener has already set mIsSoftKeyboardOpened, so the
                // two paths do not both post DidBegin for the same opening. The methodManager
                // fetched here is not read.
                cocos2dxEditBox.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Cocos2dxLuaLauncher.isCanWorkNormal()) {
                            return;
                        }

                        if (null == cocos2dxEditBox) {
                            return;
                        }

                        // 横屏不允许输入

                        if (EngineData.getData().isHorizontalScreen()) {
                            return;
                        }

                        if (mIsSoftKeyboardOpened) {
                            // soft keyboard already shown
                            return;
                        }

                        View rootView = mFrameLayout.getRootView();
                        int heightDiff = rootView.getHeight() - mFrameLayout.getHeight();
                        int navHeight = Cocos2dxGLSurfaceView.getInstance().getNavHeight();
                        if (navHeight > 0) {
                            if (heightDiff == navHeight) {
                                Cocos2dxGLSurfaceView.getInstance().setBottomMargin(heightDiff);
                            } else {
                                Cocos2dxGLSurfaceView.getInstance().setBottomMargin(0);
                            }
                        }
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);

                        int offset = rootView.getHeight() - r.bottom;
                        boolean isOpen = offset > (rootView.getHeight() / 5);
                        InputMethodManager methodManager =
                            (InputMethodManager) mFrameLayout.getContext()
                                .getSystemService(Activity.INPUT_METHOD_SERVICE);

                        if (isOpen && cocos2dxEditBox.mIsResponseInput) {
                            // 让输入框对齐键盘
                            int[] locations = new int[2];
                            cocos2dxEditBox.getLocationOnScreen(locations);

                            locations[1] = rootView.getHeight() - locations[1]
                                - cocos2dxEditBox.getHeight();
                            offset -= locations[1];
                            if (offset > 0) {
                                mFrameLayout.scrollTo(0, offset);
                            }

                            if (!mIsSoftKeyboardOpened) {
                                cocos2dxEditBox.open();
                                mIsSoftKeyboardOpened = true;
                                cocos2dxEditBox.endAction = 0;
                                runOnGlThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cocos2dxEditBox.endAction = 0;
                                        editBoxEditingDidBegin(sCurIndex);
                                    }
                                });
                            }

                            Cocos2dxGLSurfaceView.getInstance().setSoftKeyboardShown(true);
                        }
                    }
                }, 300);
            }
        }
    }

    /**
     * Runs on the GL thread after a CloseKeyboardTask and reports the end for the current index.
     * The text is read at that moment, and endAction is reset to 0 for the next session.
     */
    public static class CloseKeyboardEndNotifier implements Runnable {
        private final CloseKeyboardTask task;

        public CloseKeyboardEndNotifier(CloseKeyboardTask t) {
            task = t;
        }

        @Override
        public void run() {
            // Make sure cocos2dxEditBox instance exists
            if (null == cocos2dxEditBox) {
                return;
            }

            // An endState of -1 keeps the value the editor action listener stored in
            // cocos2dxEditBox.endAction (1 for next, 3 for the others). Any larger value replaces it
            // before the native call.
            if (task.endState > -1) {
                cocos2dxEditBox.endAction = task.endState;
            }

            editBoxEditingDidEnd(sCurIndex, cocos2dxEditBox.getText().toString(),
                    cocos2dxEditBox.endAction);
            cocos2dxEditBox.endAction = 0;
        }
    }

    /**
     * Hides the soft keyboard and the box on the UI thread and queues the end notification.
     * mIsSoftKeyboardOpened is left as it is here, and only the layout listener clears it.
     */
    public final static class CloseKeyboardTask implements Runnable {
        private final int endState;

        public CloseKeyboardTask(int endState) {
            this.endState = endState;
        }

        @Override
        public void run() {
            if (!Cocos2dxLuaLauncher.isCanWorkNormal()) {
                return;
            }

            // Make sure cocos2dxEditBox instance exists
            if (null == cocos2dxEditBox) {
                return;
            }

            Activity context = (Activity) Cocos2dxGLSurfaceView.getInstance().getContext();
            InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(cocos2dxEditBox.getWindowToken(), 0);
            Cocos2dxGLSurfaceView.getInstance().setSoftKeyboardShown(false);

            // The notifier is queued before close(), and its text is read when it runs on the GL
            // thread, not here.
            runOnGlThread(new CloseKeyboardEndNotifier(this));

            cocos2dxEditBox.close();
            // Undoes the saveSystemUiVisibility call that each OpenKeyboardTask makes before
            // showing the keyboard.
            Cocos2dxGLSurfaceView.restoreSystemUiVisibility(context);
        }
    }

    /**
     * Forwards user edits to native code and filters out edits made through setText.
     */
    public static class EditBoxTextWatcher implements TextWatcher {
        private final OpenKeyboardTask task;

        public EditBoxTextWatcher(OpenKeyboardTask task) {
            this.task = task;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (null == cocos2dxEditBox) {
                return;
            }

            // setText raises the programmatic flag before changing the text, so that change is not
            // reported. The flag is lowered after every change either way, so it covers exactly
            // one change.
            if (!cocos2dxEditBox.getChangedTextProgrammatically()) {
                // queueEvent is used here, unlike the begin and end callbacks, which go through
                // runOnGlThread.
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new TextChangedNotifier(this, s));
            }
            cocos2dxEditBox.setChangedTextProgrammatically(false);
        }
    }

    /**
     * Converts the Editable to a string only when it runs on the GL thread, so it reports the text
     * as it is then, not as it was when the change happened.
     */
    public static class TextChangedNotifier implements Runnable {
        private final EditBoxTextWatcher watcher;
        private final Editable editable;

        public TextChangedNotifier(EditBoxTextWatcher watcher, Editable editable) {
            this.watcher = watcher;
            this.editable = editable;
        }

        @Override
        public void run() {
            editBoxEditingChanged(sCurIndex, editable.toString());
        }
    }

    /**
     * Per-index edit box settings, stored in reused ViewStyle fields: marginStart holds the index,
     * text the font name, textSize the font size, backgroundColor the text color, fontName the
     * placeholder text, textColor the placeholder color, marginTop the return type, marginBottom
     * the horizontal alignment, and gravity the input mode. OpenKeyboardTask reads these back
     * under the same mapping.
     */
    public static volatile Map<Integer, ViewStyle> sEditBoxDataMap =
        new HashMap<Integer, ViewStyle>();

    /**
     * Each construction replaces the static frame layout that every later box creation and
     * keyboard alignment uses.
     */
    public Cocos2dxEditBoxHelper(ForceLayoutFrameLayout frameLayout) {
        mFrameLayout = frameLayout;
    }

    /**
     * Records the index on the caller's thread and defers all view work to the UI thread. fontSize
     * is accepted but not forwarded to the task.
     */
    public static void openKeyboard(int index, int leftMargin, int bottomMargin,
                                    int width, int height, float fontSize, int paddingLeft, int paddingRight,
                                    int paddingTop, int paddingBottom, String text, int maxLength) {
        boolean isNewIndex = false;

        // isNewIndex must be computed before sCurIndex is overwritten, otherwise it would always
        // be false. Reopening the same index skips the style replay.
        if (sCurIndex != index) {
            isNewIndex = true;
        }

        sCurIndex = index;

        runOnUiThread(new OpenKeyboardTask(index, isNewIndex, text, maxLength,
                leftMargin, bottomMargin, width, height, paddingLeft, paddingTop,
                paddingRight, paddingBottom));
    }

    /**
     * endState -1 keeps the box's current endAction, and any value of 0 or more replaces it before
     * DidEnd is reported. isComplete is not read.
     */
    public static void closeKeyboard(boolean isComplete, int endState) {
        runOnUiThread(new CloseKeyboardTask(endState));
    }

    /**
     * Closes while keeping whatever end reason the editor action listener stored.
     */
    public static void closeKeyboard(boolean isComplete) {
        closeKeyboard(true, -1);
    }

    /**
     * Records the font for index even when the engine cannot work normally. The font is then
     * applied to the shared box, whatever index it currently serves.
     */
    public static void setFont(final int index, final String fontName, final float fontSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewStyle oVS = sEditBoxDataMap.get(index);
                if (null == oVS) {
                    oVS = new ViewStyle();
                    sEditBoxDataMap.put(index, oVS);
                }
                oVS.marginStart = index;
                oVS.text = fontName;
                oVS.textSize = fontSize;

                if (!Cocos2dxLuaLauncher.isCanWorkNormal()) {
                    return;
                }

                if (cocos2dxEditBox != null) {
                    Typeface tf = null;

                    // An empty name selects the default typeface. A name ending in .ttf is loaded
                    // through Cocos2dxTypefaces, falling back to a family lookup if that throws.
                    // Any other name is looked up as a family with Typeface.create.
                    if (!fontName.isEmpty()) {
                        if (fontName.endsWith(".ttf")) {
                            try {
                                tf =
                                    Cocos2dxTypefaces.get(
                                        (Activity) Cocos2dxGLSurfaceView.getInstance().getContext(),
                                        fontName);
                            } catch (Exception e) {
                                Log.e(TAG, "error to create ttf type face: " + fontName);

                                tf = Typeface.create(fontName, Typeface.NORMAL);
                            }
                        } else {
                            tf = Typeface.create(fontName, Typeface.NORMAL);
                        }
                    } else {
                        tf = Typeface.DEFAULT;
                    }

                    // Sizes are in raw pixels, and a negative fontSize keeps the current size
                    // while still applying the typeface; for example, -1 changes only the face.
                    if (fontSize >= 0) {
                        cocos2dxEditBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    }

                    cocos2dxEditBox.setTypeface(tf);
                }
            }
        });
    }

    /**
     * Components are packed with Color.argb in alpha, red, green, blue order; for example, (255,
     * 0, 0, 255) gives opaque red, 0xFFFF0000. The value is stored in the index's record before
     * the shared box is touched.
     */
    public static void setFontColor(final int index, final int red, final int green,
                                    final int blue, final int alpha) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewStyle oVS = sEditBoxDataMap.get(index);
                if (null == oVS) {
                    oVS = new ViewStyle();
                    sEditBoxDataMap.put(index, oVS);
                }
                oVS.marginStart = index;
                oVS.backgroundColor = Color.argb(alpha, red, green, blue);

                if (!Cocos2dxLuaLauncher.isCanWorkNormal()) {
                    return;
                }

                if (cocos2dxEditBox != null) {
                    cocos2dxEditBox.setTextColor(Color.argb(alpha, red, green, blue));
                }
            }
        });
    }

    /**
     * Stores the placeholder text for index, so that OpenKeyboardTask can restore it when this
     * index is opened after another one.
     */
    public static void setPlaceHolderText(final int index, final String pText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewStyle oVS = sEditBoxDataMap.get(index);
                if (null == oVS) {
                    oVS = new ViewStyle();
                    sEditBoxDataMap.put(index, oVS);
                }
                oVS.fontName = pText;

                if (!Cocos2dxLuaLauncher.isCanWorkNormal()) {
                    return;
                }

                if (cocos2dxEditBox != null) {
                    cocos2dxEditBox.setHint(pText);
                }
            }
        });
    }

    /**
     * Stores the packed placeholder color for index, then applies it to the shared box if the
     * engine can work normally.
     */
    public static void setPlaceHolderTextColor(final int index, final int red, final int green,
        final int blue, final int alpha) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewStyle oVS = sEditBoxDataMap.get(index);
                if (null == oVS) {
                    oVS = new ViewStyle();
                    sEditBoxDataMap.put(index, oVS);
                }
                oVS.textColor = Color.argb(alpha, red, green, blue);

                if (!Cocos2dxLuaLauncher.isCanWorkNormal()) {
                    return;
                }

                if (cocos2dxEditBox != null) {
                    cocos2dxEditBox.setHintTextColor(Color.argb(alpha, red, green, blue));
                }
            }
        });
    }

    /**
     * Not recorded per index, so it is not replayed on index change, and the next openKeyboard
     * overwrites it with its own maxLength.
     */
    public static void setMaxLength(final int maxLength) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!Cocos2dxLuaLauncher.isCanWorkNormal()) {
                    return;
                }

                if (cocos2dxEditBox != null) {
                    cocos2dxEditBox.setMaxLength(maxLength);
                }
            }
        });
    }

    /**
     * Hiding uses GONE, and it also hides the soft keyboard only when mIsSoftKeyboardOpened is
     * set. Showing the box does not reopen the keyboard.
     */
    public static void setVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!Cocos2dxLuaLauncher.isCanWorkNormal()) {
                    return;
                }

                if (cocos2dxEditBox != null) {
                    cocos2dxEditBox.setVisibility(visible ? View.VISIBLE : View.GONE);

                    if (!visible && mIsSoftKeyboardOpened) {
                        InputMethodManager imm =
                            (InputMethodManager) ((Activity) Cocos2dxGLSurfaceView.getInstance().getContext())
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(cocos2dxEditBox.getWindowToken(), 0);
                    }
                }
            }
        });
    }

    /**
     * Raises the programmatic flag so the watcher does not echo this text back through
     * editBoxEditingChanged, then places the cursor after the last character.
     */
    public static void setText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!Cocos2dxLuaLauncher.isCanWorkNormal()) {
                    return;
                }

                // Make sure cocos2dxEditBox instance exists
                if (cocos2dxEditBox != null) {
                    cocos2dxEditBox.setChangedTextProgrammatically(true);
                    cocos2dxEditBox.setText(text);
                    int nEnd = cocos2dxEditBox.getText().length();
                    cocos2dxEditBox.setSelection(nEnd);
                }
            }
        });
    }

    public static void setEditBoxViewRect(final int x, final int y, final int width,
                                          final int height) {
    }

    /**
     * Stores the return type in the index's record before applying it to the box, so an early call
     * still takes effect on a later open of this index.
     */
    public static void setReturnType(final int index, final int returnType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewStyle oVS = sEditBoxDataMap.get(index);
                if (null == oVS) {
                    oVS = new ViewStyle();
                    sEditBoxDataMap.put(index, oVS);
                }
                oVS.marginTop = returnType;

                if (!Cocos2dxLuaLauncher.isCanWorkNormal()) {
                    return;
                }

                if (cocos2dxEditBox != null) {
                    cocos2dxEditBox.setReturnType(returnType);
                }
            }
        });
    }

    /**
     * Stores the alignment for index in its record before applying it to the shared box.
     */
    public static void setTextHorizontalAlignment(final int index, final int alignment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewStyle oVS = sEditBoxDataMap.get(index);
                if (null == oVS) {
                    oVS = new ViewStyle();
                    sEditBoxDataMap.put(index, oVS);
                }
                oVS.marginBottom = alignment;

                if (!Cocos2dxLuaLauncher.isCanWorkNormal()) {
                    return;
                }

                if (cocos2dxEditBox != null) {
                    cocos2dxEditBox.setTextHorizontalAlignment(alignment);
                }
            }
        });
    }

    /**
     * Stores the input mode for index before applying it to the shared box, so it is restored on
     * later opens of this index.
     */
    public static void setInputMode(final int index, final int inputMode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewStyle oVS = sEditBoxDataMap.get(index);
                if (null == oVS) {
                    oVS = new ViewStyle();
                    sEditBoxDataMap.put(index, oVS);
                }
                oVS.gravity = inputMode;

                if (!Cocos2dxLuaLauncher.isCanWorkNormal()) {
                    return;
                }

                if (cocos2dxEditBox != null) {
                    cocos2dxEditBox.setInputMode(inputMode);
                }
            }
        });
    }

    /**
     * Not stored per index, so the flag stays on the shared box across index changes until it is
     * set again.
     */
    public static void setInputFlag(final int inputFlag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!Cocos2dxLuaLauncher.isCanWorkNormal()) {
                    return;
                }

                if (cocos2dxEditBox != null) {
                    cocos2dxEditBox.setInputFlag(inputFlag);
                }
            }
        });
    }

    /**
     * After clear, no box is created until a new helper sets mFrameLayout again, because creation
     * requires it to be non-null. All stored styles and the box's layout listener are dropped.
     */
    public static void clear() {
        Log.i(TAG, "clear-begin");
        // The listener is removed before mFrameLayout is nulled, because reaching the tree
        // observer goes through the frame's root view.
        if (null != mFrameLayout && null != sGlobalLayoutListener) {
            mFrameLayout.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(sGlobalLayoutListener);
        }
        sGlobalLayoutListener = null;
        mFrameLayout = null;
        cocos2dxEditBox = null;
        sCurIndex = -1;
        sEditBoxDataMap.clear();
        Log.i(TAG, "clear-end");
    }
}
