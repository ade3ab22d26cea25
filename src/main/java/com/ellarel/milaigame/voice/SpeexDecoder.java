/*
 * Plays an Ogg Speex recording and then hands its path to a Lua function. The constructor rejects
 * anything that is not a regular file. startPlaying must run before decode, because decode writes
 * to the AudioTrack it opens and releases it at the end. decode is the blocking loop; stopPlaying
 * or the shared VoiceHelper.isStopPlayRecorder flag ends it at the next page. Its finally block
 * queues the Lua call and release whether playback ends, is stopped or fails.
 */
package com.ellarel.milaigame.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/** Plays an Ogg Speex file (narrowband, 8 kHz mono) through AudioTrack, then tells Lua once. */
public class SpeexDecoder {
	private final File mFile;
	private final int mPlayfunction;
	private AudioTrack mAudioTrack;
	private volatile boolean isStopped = false;

	public SpeexDecoder(File srcPath, int playfunction) throws Exception {
		if (!srcPath.isFile()) {
			throw new FileNotFoundException(srcPath.getPath());
		}
		mFile = srcPath;
		mPlayfunction = playfunction;
	}

	public void startPlaying() {
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
		mAudioTrack.play();
	}

	/** Reads the Ogg pages and plays their packets, the Speex header and comment skipped. */
	public void decode() throws Exception {
		org.xiph.speex.SpeexDecoder decoder = new org.xiph.speex.SpeexDecoder();
		decoder.init(0, 8000, 1, false);
		DataInputStream in = new DataInputStream(new FileInputStream(mFile));
		byte[] header = new byte[27];
		byte[] packet = new byte[65536];
		byte[] pcm = new byte[640];
		int length = 0;
		int packets = 0;
		try {
			while (!isStopped && !VoiceHelper.isStopPlayRecorder && in.available() > 0) {
				in.readFully(header);
				// Byte 26 of the 27-byte Ogg page header is the segment count, and each lacing
				// byte that follows is one segment's length.
				byte[] lacing = new byte[header[26] & 0xff];
				in.readFully(lacing);
				for (byte lace : lacing) {
					in.readFully(packet, length, lace & 0xff);
					// length carries over between pages, so a packet whose last lace is 255
					// continues on the next page; laces 255 then 40 make one 295-byte packet.
					length += lace & 0xff;
					// A lacing value under 255 ends the packet
					if ((lace & 0xff) < 255) {
						// packets++ >= 2 holds from the third packet on, so packets 0 and 1 are
						// counted but never decoded.
						if (packets++ >= 2) {
							decoder.processData(packet, 0, length);
							mAudioTrack.write(pcm, 0, decoder.getProcessedData(pcm, 0));
						}
						length = 0;
					}
				}
			}
		} finally {
			in.close();
			mAudioTrack.stop();
			mAudioTrack.release();
			Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mPlayfunction, mFile.getPath());
				Cocos2dxLuaJavaBridge.releaseLuaFunction(mPlayfunction);
			});
		}
	}

	public void stopPlaying() {
		isStopped = true;
	}
}
