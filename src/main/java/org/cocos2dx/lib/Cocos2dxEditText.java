/*
 * Wraps an Android EditText so that numeric codes for input mode, input flag and return key become
 * platform input types and IME options. setCocos2dxEditTextModel resets its stored constraints and
 * maps the mode code to class and variation bits. It then maps the flag code to extra bits,
 * applies their union with setInputType, and replaces the IME action while keeping the other
 * option bits. The back key hands focus to the attached GL surface view, which
 * setCocos2dxGLSurfaceView must supply before any key press arrives. The mode bits stay readable
 * afterwards through getInputContrnaint.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * This class is a wrapper class of Edittext.
 */
public class Cocos2dxEditText extends EditText {
	
	/**
	 * Input mode codes chosen by the caller; the first switch in setCocos2dxEditTextModel maps
	 * each to an InputType class and variation, and any other value leaves the mode bits at zero.
	 */
	private static final int kEditBoxInputModeAny = 0;
	private static final int kEditBoxInputModeEmailAddr = 1;
	private static final int kEditBoxInputModeNumeric = 2;
	private static final int kEditBoxInputModePhoneNumber = 3;
	private static final int kEditBoxInputModeUrl = 4;
	private static final int kEditBoxInputModeDecimal = 5;
	private static final int kEditBoxInputModeSingleLine = 6;
	
	/**
	 * Input flag codes for the second switch; each adds bits on top of the mode, and an unknown
	 * value adds none.
	 */
	private static final int kEditBoxInputFlagPassword = 0;
	private static final int kEditBoxInputFlagSensitive = 1;
	private static final int kEditBoxInputFlagInitialCapsWord = 2;
	private static final int kEditBoxInputFlagInitialCapsSentence = 3;
	private static final int kEditBoxInputFlagInitialCapsAllCharacters = 4;
	
	
	/**
	 * Return key codes for the third switch; each selects one EditorInfo action, and unknown
	 * values fall back to IME_ACTION_NONE.
	 */
	private static final int kKeyboardReturnTypeDefault = 0;
	private static final int kKeyboardReturnTypeDone = 1;
	private static final int kKeyboardReturnTypeSend = 2;
	private static final int kKeyboardReturnTypeSearch = 3;
	private static final int kKeyboardReturnTypeGo = 4;
	
	
	/**
	 * Bits from the flag code and from the mode code; both are rebuilt from zero on every call of
	 * setCocos2dxEditTextModel.
	 */
	private int mInputFlagConstraints = 0;
	private int mInputModeContraints = 0;
	private boolean mIsMultiline = false;
	/**
	 * IME options with the action field cleared, captured at the start of each model call.
	 */
	private int oldImeOptions = 0;
	private Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView = null;
	
	public Cocos2dxEditText(Context context) {
		super(context);
		}
	public Cocos2dxEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Cocos2dxEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		}

	
	public void setCocos2dxGLSurfaceView(Cocos2dxGLSurfaceView pCocos2dxGLSurfaceView) {
		this.mCocos2dxGLSurfaceView = pCocos2dxGLSurfaceView;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
		// Super runs for every key, yet true is returned in all cases, so the press is reported as
		// handled. Back moves focus to the GL view, so that view must be set beforehand or this
		// throws NullPointerException.
		super.onKeyDown(pKeyCode, pKeyEvent);
		if (pKeyCode == KeyEvent.KEYCODE_BACK) {
			this.mCocos2dxGLSurfaceView.requestFocus();
		}
		return true;
	}
	
    /**
     * Returning false keeps the input method out of fullscreen extract mode.
     */
    public boolean onEvaluateFullscreenMode() {
        return false;
    }

	// ===========================================================
	// Methods
	// ===========================================================
	
	public void setCocos2dxEditTextModel(int inputMode, final int InputFlag, final int KeyboardReturnType)
	{
		// The reset is needed because the flag switch uses |=; without it, bits from an earlier
		// call such as CAP_WORDS would carry over.
		this.mInputFlagConstraints = 0;
		this.mInputModeContraints = 0;
		this.mIsMultiline = false;
		// The chosen return action is ORed onto the options present at call time, less their action.
		this.oldImeOptions = getImeOptions() & ~EditorInfo.IME_MASK_ACTION;
		System.out.println("-----setCocos2dxEditTextModel-------");
		switch (inputMode) {
		case kEditBoxInputModeAny:
			// TYPE_TEXT_FLAG_MULTI_LINE|TYPE_TEXT_VARIATION_NORMAL
			this.mInputModeContraints = InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_MULTI_LINE
					| InputType.TYPE_TEXT_VARIATION_NORMAL;
			break;
		case kEditBoxInputModeEmailAddr:
			//	TYPE_TEXT_VARIATION_EMAIL_ADDRESS
			this.mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case kEditBoxInputModeNumeric:
			//TYPE_NUMBER_FLAG_SIGNED
			this.mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case kEditBoxInputModePhoneNumber:
			//TYPE_CLASS_PHONE
			this.mInputModeContraints = InputType.TYPE_CLASS_PHONE;
			break;
		case kEditBoxInputModeUrl:
			//TYPE_TEXT_VARIATION_URI
			this.mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case kEditBoxInputModeDecimal:
			//TYPE_NUMBER_FLAG_SIGNED|TYPE_NUMBER_FLAG_DECIMAL
			this.mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			break;
		case kEditBoxInputModeSingleLine:
			//TYPE_TEXT_VARIATION_NORMAL_
			this.mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL;
			break;
		}
		
		if (mIsMultiline) {
			this.mInputModeContraints |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			this.setInputType(this.mInputModeContraints | this.mInputFlagConstraints);
		}
		else {
			this.setInputType(this.mInputModeContraints | this.mInputFlagConstraints);
		}
		
		// Flag bits are collected after the mode bits were applied; the call below applies the combined
		// type.
		switch (InputFlag) {
		// For example, Numeric plus Password gives
		// CLASS_NUMBER|NUMBER_FLAG_SIGNED|NUMBER_VARIATION_PASSWORD, while EmailAddr plus Password
		// drops the email variation and ends as CLASS_TEXT|TEXT_VARIATION_PASSWORD.
		case kEditBoxInputFlagPassword:
			//TYPE_TEXT_VARIATION_PASSWORD, in place of the mode's variation; a number keeps its class
			this.mInputModeContraints &= ~InputType.TYPE_MASK_VARIATION;
			this.mInputFlagConstraints |= (this.mInputModeContraints & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
					? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			break;
		case kEditBoxInputFlagSensitive:
			//TYPE_TEXT_FLAG_NO_SUGGESTIONS
			this.mInputFlagConstraints |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			break;
		case kEditBoxInputFlagInitialCapsWord:
			//TYPE_TEXT_FLAG_CAP_WORDS
			this.mInputFlagConstraints |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			break;
		case kEditBoxInputFlagInitialCapsSentence:
			//TYPE_TEXT_FLAG_CAP_SENTENCES
			this.mInputFlagConstraints |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			break;
		case kEditBoxInputFlagInitialCapsAllCharacters:
			//TYPE_TEXT_FLAG_CAP_CHARACTERS
			this.mInputFlagConstraints |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			break;
		}
		this.setInputType(this.mInputFlagConstraints | this.mInputModeContraints);
		
		
		// The action bits are ORed onto oldImeOptions, so other option flags set before the call
		// survive while any earlier action is replaced.
		switch (KeyboardReturnType) {
		case kKeyboardReturnTypeDefault:
			//	IME_ACTION_NONE
			this.setImeOptions(this.oldImeOptions|EditorInfo.IME_ACTION_NONE );
			break;
		case kKeyboardReturnTypeDone:
			//	IME_ACTION_DONE
			this.setImeOptions(this.oldImeOptions|EditorInfo.IME_ACTION_DONE );			
			break;
		case kKeyboardReturnTypeSend:
			//	IME_ACTION_SEND
			this.setImeOptions(oldImeOptions|EditorInfo.IME_ACTION_SEND );
			break;
		case kKeyboardReturnTypeSearch:
			//	IME_ACTION_SEARCH
			this.setImeOptions(this.oldImeOptions|EditorInfo.IME_ACTION_SEARCH );
			break;
		case kKeyboardReturnTypeGo:
			//	IME_ACTION_GO
			this.setImeOptions(oldImeOptions|EditorInfo.IME_ACTION_GO );
			break;
		default:
			this.setImeOptions(this.oldImeOptions|EditorInfo.IME_ACTION_NONE );
			break;
		}
	}
	
	/**
	 * 获取当前输入法约束类型
	 */
	public int getInputContrnaint()
	{
		// Returns the mode bits only, without the flag bits; after the password flag this value
		// has its variation cleared.
		return this.mInputModeContraints;
	}
	
	
	public void setCursorPos(int indexPos)
	{
		try {
			// setSelection throws IndexOutOfBoundsException for a position past the text length;
			// the exception is caught and printed, so a bad index never reaches the caller.
			setSelection(indexPos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
