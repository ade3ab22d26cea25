package com.ellarel.milaigame.voice;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

/** The voice dialog: its text is the message (setMessage), the volume a bar under it. */
public class CustomDialog extends AlertDialog {
	final ProgressBar mVolume;

	public CustomDialog(Context context) {
		super(context);
		mVolume = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mVolume.setMax(100);
		setView(mVolume);
	}

	/** Volume in dB, 0 to 100. */
	public void setVolume(double volume) {
		mVolume.setProgress((int) volume);
	}
}
