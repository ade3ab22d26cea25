/*
 * Runs on its own thread to capture microphone audio, Speex-encode it frame by frame into an Ogg
 * file and report the volume as it goes. The thread waits until setRecording(true), then records
 * until setRecording(false). Both flags are volatile because another thread sets them. Each
 * 160-sample frame is encoded and written as one packet, and its loudness is posted to the
 * VoiceHelper handler.
 */
package com.ellarel.milaigame.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;

import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

/** Records the microphone (8 kHz mono 16-bit) into an Ogg Speex file, narrowband, one frame a packet. */
public class SpeexRecorder implements Runnable {
	private static final int FRAME_SIZE = 160;
	private final String mFilePath;
	private final FileIOListen mWriteOver;
	private final FileIOListen mRecordOver;
	private final VoiceHelper mVoiceHelper;
	private volatile boolean isRecording = false;
	private volatile boolean isStarted = false;

	public SpeexRecorder(String filePath, FileIOListen writeOver, FileIOListen recordOver, VoiceHelper voiceHelper) {
		mFilePath = filePath;
		mWriteOver = writeOver;
		mRecordOver = recordOver;
		mVoiceHelper = voiceHelper;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
		if (isRecording) {
			isStarted = true;
		}
	}

	public void run() {
		try {
			// The thread starts before setRecording(true) comes
			while (!isStarted) {
				Thread.sleep(10);
			}
			File file = new File(mFilePath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			SpeexEncoder encoder = new SpeexEncoder();
			encoder.init(0, 8, 8000, 1);
			OggSpeexWriter writer = new OggSpeexWriter(0, 8000, 1, 1, false);
			writer.open(file);
			writer.writeHeader("Encoded with: " + SpeexEncoder.VERSION);
			// The buffer holds at least one frame of 16-bit samples, 160 × 2 = 320 bytes, even if
			// the platform minimum is smaller.
			AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(8000,
							AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME_SIZE * 2));
			short[] pcm = new short[FRAME_SIZE];
			byte[] spx = new byte[FRAME_SIZE * 2];
			audioRecord.startRecording();
			while (isRecording) {
				int n = audioRecord.read(pcm, 0, FRAME_SIZE);
				// Empty or failed reads are skipped, so the loop keeps polling until recording is
				// switched off.
				if (n <= 0) {
					continue;
				}
				encoder.processData(pcm, 0, FRAME_SIZE);
				writer.writePacket(spx, 0, encoder.getProcessedData(spx, 0));
				double sum = 0;
				for (int i = 0; i < n; i++) {
					sum += pcm[i] * pcm[i];
				}
				// Volume in dB of the RMS, 0 for silence, about 90 at full scale
				mVoiceHelper.getmHandler().obtainMessage(VoiceHelper.UPDATE_VOLUME_UI, 10 * Math.log10(1 + sum / n)).sendToTarget();
			}
			// The writer closes before either listener runs, so both see a finished file, the
			// write listener first; any exception skips both and is only printed.
			writer.close();
			audioRecord.stop();
			audioRecord.release();
			mWriteOver.fileWriteOver();
			mRecordOver.fileWriteOver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
