/*
 * Checks under Robolectric how Cocos2dxEditText maps the three integers of its edit-box model to
 * an input type and IME options, and how the back key moves focus. Going by these tests, a second
 * argument of 0 masks input as a password, a third argument of 1 gives the DONE action, and 9 in
 * either place adds nothing.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxEditTextTest {
    @Test
    public void keyboardAppliesTheEditBoxModelAndBackHandsFocusToTheGLView() {
        // setup() runs the activity through create, start and resume. The two casts below assume
        // the engine's layout is the first child of the content view and that the edit text is
        // that layout's first child.
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        ViewGroup engine = (ViewGroup) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
        Cocos2dxEditText edit = (Cocos2dxEditText) engine.getChildAt(0);
        Cocos2dxGLSurfaceView.openIMEKeyboard(1, 0, 1);
        // Idling the main looper runs whatever openIMEKeyboard queued there, so the assertions
        // below see the keyboard's state and not the state before it.
        shadowOf(Looper.getMainLooper()).idle();
        // With the arguments (1, 0, 1), the expected result is a text-class password with the DONE
        // action, and the edit text holds focus.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
        assertEquals(EditorInfo.IME_ACTION_DONE, edit.getImeOptions());
        assertTrue(edit.hasFocus());

        // Only ACTION_DOWN is sent, so the next assertion shows that the down event alone gives
        // focus back to the GL view.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Cocos2dxGLSurfaceView.getInstance().hasFocus());
    }

    @Test
    public void passwordMasksANumberModeAndKeepsItsClass() {
        Cocos2dxEditText edit = new Cocos2dxEditText(Robolectric.buildActivity(AppActivity.class).setup().get());
        edit.setCocos2dxEditTextModel(5, 0, 1);
        // With the arguments (5, 0, 1), the number class keeps its signed and decimal flags and
        // gains the number password variation rather than the text one. The transformation method
        // masks the shown characters as well.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD, edit.getInputType());
        assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void unknownFlagAddsNoBitsAndUnknownReturnTypeGivesNoAction() {
        Cocos2dxEditText edit = new Cocos2dxEditText(Robolectric.buildActivity(AppActivity.class).setup().get());
        edit.setCocos2dxEditTextModel(2, 9, 9);
        // An unknown flag (9) leaves only the mode's bits: a signed number with no decimal flag.
        // An unknown return type (9) gives IME_ACTION_NONE.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, edit.getInputType());
        assertEquals(EditorInfo.IME_ACTION_NONE, edit.getImeOptions());
    }
}
