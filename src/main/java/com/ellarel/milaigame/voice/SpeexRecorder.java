package com.ellarel.milaigame.voice;
// SKELETON
public class SpeexRecorder implements Runnable {
	public SpeexRecorder(String filePath, FileIOListen writeOver, FileIOListen recordOver, VoiceHelper voiceHelper) {}
	public void setRecording(boolean isRecording) {}
	public void run() {}
}
