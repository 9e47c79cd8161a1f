package org.cocos2dx.lib.js;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * The text input box of one launcher. It lives hidden inside the game view, which keeps it alive
 * while Cocos2dxHelperData holds it weakly. Whoever shows it makes it visible and focuses it;
 * while it has focus, game touches and keys are stopped, and the next touch-down dismisses it.
 */
public class Cocos2dxEditBox extends EditText {
    public final int mLauncherId;

    public Cocos2dxEditBox(int launcherId, ViewGroup gameView) {
        super(gameView.getContext());
        mLauncherId = launcherId;
        setVisibility(View.INVISIBLE);
        gameView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Cocos2dxHelper.getHelperData(launcherId).mEditBox = new WeakReference<>(this);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            Cocos2dxHelperData data = Cocos2dxHelper.getHelperData(mLauncherId);
            if (data != null) {
                data.mStopHandleTouchAndKeyEvents = true;
            }
        }
    }

    /**
     * Hides the launcher's edit box and the soft keyboard, and lets game input through again.
     * Call it on the UI thread.
     */
    public static void dismiss(int launcherId) {
        Cocos2dxHelperData data = Cocos2dxHelper.getHelperData(launcherId);
        if (data == null) {
            return;
        }
        Cocos2dxEditBox editBox = data.mEditBox != null ? data.mEditBox.get() : null;
        if (editBox != null) {
            InputMethodManager imm = (InputMethodManager) editBox.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editBox.getWindowToken(), 0);
            editBox.setVisibility(View.INVISIBLE);
        }
        data.mStopHandleTouchAndKeyEvents = false;
    }
}
