/*
 * An EditText that adds itself, hidden and wrap-content, to the given FrameLayout. open makes it
 * visible, focusable and focused, and close clears its focus, hides it and hands focus to the
 * Cocos2dxGLSurfaceView instance. The engine's numeric codes for input mode, input flag, return
 * key and alignment are mapped to Android input types, IME actions and gravities. Input mode and
 * input flag live in two separate fields that are OR-ed together on every change, so setting one
 * never drops the other.
 */
package org.cocos2dx.lib.lua;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The shared native edit box: an EditText overlaid on the game container. It stays hidden until
 * open() and gives focus back to the GL view on close().
 */
public class Cocos2dxEditBox extends EditText {
    // Input modes, as numbered by the engine
    private static final int kEditBoxInputModeAny = 0;
    private static final int kEditBoxInputModeEmailAddr = 1;
    private static final int kEditBoxInputModeNumeric = 2;
    private static final int kEditBoxInputModePhoneNumber = 3;
    private static final int kEditBoxInputModeUrl = 4;
    private static final int kEditBoxInputModeDecimal = 5;
    private static final int kEditBoxInputModeSingleLine = 6;

    // Input flags, as numbered by the engine
    private static final int kEditBoxInputFlagPassword = 0;
    private static final int kEditBoxInputFlagSensitive = 1;
    private static final int kEditBoxInputFlagInitialCapsWord = 2;
    private static final int kEditBoxInputFlagInitialCapsSentence = 3;
    private static final int kEditBoxInputFlagInitialCapsAllCharacters = 4;
    private static final int kEditBoxInputFlagLowercaseAllCharacters = 5;

    // Return key types, as numbered by the engine
    private static final int kKeyboardReturnTypeDefault = 0;
    private static final int kKeyboardReturnTypeDone = 1;
    private static final int kKeyboardReturnTypeSend = 2;
    private static final int kKeyboardReturnTypeSearch = 3;
    private static final int kKeyboardReturnTypeGo = 4;
    private static final int kKeyboardReturnTypeNext = 5;

    // Horizontal alignments, as numbered by the engine
    private static final int kTextHorizontalAlignmentLeft = 0;
    private static final int kTextHorizontalAlignmentCenter = 1;
    private static final int kTextHorizontalAlignmentRight = 2;

    /**
     * True while the box takes input for the engine.
     */
    public boolean mIsResponseInput = false;

    /**
     * The reason passed with the next editBoxEditingDidEnd: 0 unknown, 1 next, 3 return.
     */
    public int endAction = 0;

    /**
     * Last input type bits chosen by setInputFlag; 0 until a flag is set.
     */
    private int mInputFlagConstraints = 0;
    /**
     * Last input type bits chosen by setInputMode; 0 until a mode is set.
     */
    private int mInputModeConstraints = 0;
    /**
     * Only stored and read here, through the getter and setter below.
     */
    private boolean mChangedTextProgrammatically = false;

    public Cocos2dxEditBox(Context context, FrameLayout frameLayout) {
        super(context);
        // GONE rather than INVISIBLE, so the box takes no layout space until open is called.
        this.setVisibility(View.GONE);
        frameLayout.addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void open() {
        this.setVisibility(View.VISIBLE);
        // Focusability is set before requestFocus, which would not take focus on a view that
        // cannot be focused.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
    }

    public void close() {
        this.clearFocus();
        this.setVisibility(View.GONE);
        // Focus goes back to the GL view so the hidden box no longer holds it.
        Cocos2dxGLSurfaceView.getInstance().requestFocus();
    }

    public boolean getChangedTextProgrammatically() {
        return this.mChangedTextProgrammatically;
    }

    public void setChangedTextProgrammatically(boolean changedTextProgrammatically) {
        this.mChangedTextProgrammatically = changedTextProgrammatically;
    }

    public void setMaxLength(int maxLength) {
        // setFilters replaces every filter the box had with this single one; with maxLength 10,
        // text beyond ten characters is cut off.
        this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setReturnType(int returnType) {
        int action;
        switch (returnType) {
            case kKeyboardReturnTypeDone:
                action = EditorInfo.IME_ACTION_DONE;
                break;
            case kKeyboardReturnTypeSend:
                action = EditorInfo.IME_ACTION_SEND;
                break;
            case kKeyboardReturnTypeSearch:
                action = EditorInfo.IME_ACTION_SEARCH;
                break;
            case kKeyboardReturnTypeGo:
                action = EditorInfo.IME_ACTION_GO;
                break;
            case kKeyboardReturnTypeNext:
                action = EditorInfo.IME_ACTION_NEXT;
                break;
            // kKeyboardReturnTypeDefault and any unknown code both end here.
            default:
                action = EditorInfo.IME_ACTION_NONE;
                break;
        }
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening its full-screen extract editor,
        // which in landscape would cover the game.
        this.setImeOptions(action | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    public void setTextHorizontalAlignment(int alignment) {
        switch (alignment) {
            case kTextHorizontalAlignmentCenter:
                // CENTER centres both ways; the other two cases also centre only vertically.
                this.setGravity(Gravity.CENTER);
                break;
            case kTextHorizontalAlignmentRight:
                this.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                break;
            default:
                // Left alignment is also the fallback for any unknown code.
                this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                break;
        }
    }

    /**
     * Only kEditBoxInputModeAny is multi-line; the input flag set last is kept.
     */
    public void setInputMode(int inputMode) {
        // For example, mode Numeric (2) after flag Sensitive (1) sets TYPE_CLASS_NUMBER |
        // TYPE_NUMBER_FLAG_SIGNED | TYPE_TEXT_FLAG_NO_SUGGESTIONS.
        switch (inputMode) {
            case kEditBoxInputModeAny:
                this.mInputModeConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                break;
            case kEditBoxInputModeEmailAddr:
                this.mInputModeConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case kEditBoxInputModeNumeric:
                this.mInputModeConstraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
                break;
            case kEditBoxInputModePhoneNumber:
                this.mInputModeConstraints = InputType.TYPE_CLASS_PHONE;
                break;
            case kEditBoxInputModeUrl:
                this.mInputModeConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
            case kEditBoxInputModeDecimal:
                // Decimal input also allows a sign, as Numeric does.
                this.mInputModeConstraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
                break;
            case kEditBoxInputModeSingleLine:
                this.mInputModeConstraints = InputType.TYPE_CLASS_TEXT;
                break;
            // An unknown mode keeps the previous mode bits, yet the combined type is still applied
            // again below.
            default:
                break;
        }
        // The stored flag bits are OR-ed back in, so a flag set earlier survives the mode change.
        this.setInputType(this.mInputModeConstraints | this.mInputFlagConstraints);
    }

    /**
     * The input mode set last is kept.
     */
    public void setInputFlag(int inputFlag) {
        switch (inputFlag) {
            case kEditBoxInputFlagPassword:
                // Password carries its own text class as well as the variation, unlike the other
                // flags.
                this.mInputFlagConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case kEditBoxInputFlagSensitive:
                this.mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                break;
            case kEditBoxInputFlagInitialCapsWord:
                this.mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                break;
            case kEditBoxInputFlagInitialCapsSentence:
                this.mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                break;
            case kEditBoxInputFlagInitialCapsAllCharacters:
                this.mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                break;
            case kEditBoxInputFlagLowercaseAllCharacters:
                // Lowercase maps to plain text, which replaces any caps flag set before, since
                // only one flag value is stored.
                this.mInputFlagConstraints = InputType.TYPE_CLASS_TEXT;
                break;
            // An unknown flag keeps the previous flag bits; the combined type is reapplied anyway.
            default:
                break;
        }
        this.setInputType(this.mInputFlagConstraints | this.mInputModeConstraints);
        // This tests the engine code passed in, not the stored bits, so the password look is
        // applied only on the call that sets Password.
        if (inputFlag == kEditBoxInputFlagPassword) {
            // setInputType changes the typeface and transformation, so the password look is set after it.
            this.setTypeface(Typeface.DEFAULT);
            this.setTransformationMethod(new PasswordTransformationMethod());
        }
    }
}
