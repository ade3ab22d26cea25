package com.ellarel.milaigame.voice;
// SKELETON
public class DialogAutoClose extends android.app.Dialog {
	public DialogAutoClose(android.content.Context context, String message) { super(context); }
}
