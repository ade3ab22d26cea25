/*
 * Plays one Speex file on a background thread: the constructor builds a SpeexDecoder for the file,
 * startPlay runs startPlaying then decode on a new thread, and stopPlay interrupts that thread and
 * calls stopPlaying.
 */
package com.ellarel.milaigame.voice;

import java.io.File;

public class SpeexPlayer {

	// 文件名
	private String fileName = null;
	// 线程
	private RecordPlayThread mRecordPlayThread;
	// SpeexDecoder
	private SpeexDecoder speexdec = null;
	// 是否在播放
	boolean isPlay = true;

	public SpeexPlayer(String name, int playfunction) {
		this.fileName = name;
		try {
			// On failure the error is only printed and speexdec stays null.
			speexdec = new SpeexDecoder(new File(this.fileName), playfunction);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始播放
	 */
	public void startPlay() {

		mRecordPlayThread = new RecordPlayThread();
		mRecordPlayThread.start();

	}

	/**
	 * 停止播放
	 */
	public void stopPlay() {
		if (mRecordPlayThread != null) {
			try {
				mRecordPlayThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The decoder is null when the file could not be opened
		if (speexdec != null) {
			speexdec.stopPlaying();
		}
	}

	/**
	 * 播放线程
	 */

	class RecordPlayThread extends Thread {

		public void run() {
			try {

				// A null decoder makes the thread end at once without playing.
				if (speexdec != null) {
					speexdec.startPlaying();
					speexdec.decode();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
