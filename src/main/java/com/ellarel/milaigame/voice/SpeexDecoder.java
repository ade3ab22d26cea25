package com.ellarel.milaigame.voice;
// SKELETON
public class SpeexDecoder {
	public SpeexDecoder(java.io.File srcPath, int playfunction) throws Exception {}
	public void startPlaying() {}
	public void decode() throws Exception {}
	public void stopPlaying() {}
}
