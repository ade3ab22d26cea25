/*
 * Stand-in for the cocos2d-x engine's GL view (the engine is not served): a plain view, not a GL
 * surface. Events queued for the GL thread run in order on one thread of their own.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView extends View {
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor();
    private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
    private Cocos2dxEditText mCocos2dxEditText;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        mCocos2dxGLSurfaceView = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return mCocos2dxGLSurfaceView;
    }

    public void queueEvent(Runnable event) {
        GL_THREAD.execute(event);
    }

    public void setCocos2dxEditText(Cocos2dxEditText editText) {
        mCocos2dxEditText = editText;
    }

    /** The engine's call when a Lua edit box opens the keyboard: applies its model and focuses the field. */
    public static void openIMEKeyboard(final int inputMode, final int inputFlag, final int returnType) {
        final Cocos2dxEditText editText = mCocos2dxGLSurfaceView.mCocos2dxEditText;
        mCocos2dxGLSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                editText.setCocos2dxEditTextModel(inputMode, inputFlag, returnType);
                editText.requestFocus();
            }
        });
    }
}
