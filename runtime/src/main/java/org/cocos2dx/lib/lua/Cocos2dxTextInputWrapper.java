package org.cocos2dx.lib.lua;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * IME text input for the engine's own text fields, through the GL view's edit text. Each edit is
 * sent to the engine as deletes and inserts through the GL view.
 */
public class Cocos2dxTextInputWrapper implements TextWatcher, OnEditorActionListener {
    public static final String TAG = "Cocos2dxTextInputWrapper";

    private final Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
    private String mText = "";

    public Cocos2dxTextInputWrapper(final Cocos2dxGLSurfaceView cocos2dxGLSurfaceView) {
        this.mCocos2dxGLSurfaceView = cocos2dxGLSurfaceView;
    }

    /**
     * The engine's current text is read on the calling thread; the edit text is filled with it and
     * the soft input shown on the UI thread. Nothing happens without an edit text.
     */
    public void open() {
        final String text = this.mCocos2dxGLSurfaceView.getContentText();
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Cocos2dxEditBox editText = mCocos2dxGLSurfaceView.getCocos2dxEditText();
                if (null != editText) {
                    // The box is GONE until its open(), and a GONE view takes no focus.
                    editText.open();
                }
                if (null != editText && editText.isFocused()) {
                    // The watcher is removed while the text is filled in, so the engine is not told
                    // about its own text.
                    editText.removeTextChangedListener(Cocos2dxTextInputWrapper.this);
                    editText.setText("");
                    editText.append(text);
                    editText.addTextChangedListener(Cocos2dxTextInputWrapper.this);
                    final InputMethodManager imm = (InputMethodManager) mCocos2dxGLSurfaceView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }
        });
    }

    public void close() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Cocos2dxEditBox editText = mCocos2dxGLSurfaceView.getCocos2dxEditText();
                if (null != editText) {
                    editText.removeTextChangedListener(Cocos2dxTextInputWrapper.this);
                    final InputMethodManager imm = (InputMethodManager) mCocos2dxGLSurfaceView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    editText.close();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        this.mText = s.toString();
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    /**
     * The common prefix of the old and new text is kept; the rest of the old text is deleted and
     * the rest of the new text inserted. E.g. "abc" to "abXY" gives one delete and insert "XY".
     */
    @Override
    public void afterTextChanged(final Editable s) {
        int i = 0;
        while (i < this.mText.length() && i < s.length() && this.mText.charAt(i) == s.charAt(i)) {
            i++;
        }

        for (int j = i; j < this.mText.length(); j++) {
            this.mCocos2dxGLSurfaceView.deleteBackward();
        }

        if (s.length() > i) {
            this.mCocos2dxGLSurfaceView.insertText(s.subSequence(i, s.length()).toString());
        }
        this.mText = s.toString();
    }

    /**
     * DONE gives focus back to the GL view; returning false lets the edit text hide the keyboard.
     */
    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.mCocos2dxGLSurfaceView.requestFocus();
        }
        return false;
    }
}
