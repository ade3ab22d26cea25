/*
 * Single-method callback that SpeexRecorder calls once recording ends and its file is closed.
 */
package com.ellarel.milaigame.voice;

public interface FileIOListen {
	void fileWriteOver();
}
