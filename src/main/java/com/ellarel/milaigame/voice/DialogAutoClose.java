package com.ellarel.milaigame.voice;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Shows a message and closes itself after 1.5 s. */
public class DialogAutoClose extends AlertDialog {
	public DialogAutoClose(Context context, String message) {
		super(context);
		setMessage(message);
		new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, 1500);
	}
}
