/*
 * Checks VoiceHelper's record, playback, dialog, delete and recognition calls through Robolectric
 * shadows. Recording reads a generated tone from a ShadowAudioRecord source, and playback is
 * captured from ShadowAudioTrack. Results are checked as entries in the shared Lua CALLS list,
 * which setUp clears. Results arrive through the main looper or the GL queue, so await idles the
 * looper and sleeps until the expected line shows. It gives up after 500 tries of 10 ms.
 */
package com.ellarel.milaigame.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class VoiceHelperTest {
	private static final List<String> CALLS = org.cocos2dx.lib.Cocos2dxLuaJavaBridge.CALLS;
	private String mDir;

	@Before
	public void setUp() {
		CALLS.clear();
		mDir = Robolectric.buildActivity(AppActivity.class).setup().get().getCacheDir() + "/v/";
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper till Lua gets the line. */
	private static void await(String line) throws Exception {
		for (int i = 0; i < 500 && !CALLS.contains(line); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(line, CALLS.contains(line));
	}

	private static double rms(short[] s) {
		double sum = 0;
		for (short x : s) sum += x * x;
		return Math.sqrt(sum / s.length);
	}

	@Test
	public void recordsThenPlaysBackOnce() throws Exception {
		short[] tone = new short[8000]; // 1 s of 440 Hz
		// Amplitude 8000 gives an RMS of 8000/√2, about 5657, and a mean square of 3.2e7, which
		// the recorder's formula turns into about 75 dB.
		for (int i = 0; i < tone.length; i++) tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
		int[] pos = {0};
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] a, int off, int size, boolean blocking) {
				// After all 8000 samples are handed out this returns 0, a read the recorder skips
				// while still recording.
				int n = Math.min(size, tone.length - pos[0]);
				System.arraycopy(tone, pos[0], a, off, n);
				pos[0] += n;
				return n;
			}
		});
		VoiceHelper.showCustomAlert("hint");
		VoiceHelper.startRecordingWriteFile("u1", mDir, "a.spx", 7);
		idle();
		// Waits until the whole tone is read, then idles so the queued volume messages reach the
		// dialog.
		for (int i = 0; i < 500 && pos[0] < tone.length; i++) Thread.sleep(10);
		idle();
		CustomDialog dialog = (CustomDialog) ShadowAlertDialog.getLatestDialog();
		// The tone's roughly 75 clears 60, while silence would give 0.
		assertTrue(dialog.mVolume.getProgress() > 60);
		VoiceHelper.stopRecording();
		// The reply joins the user id and file name with a semicolon, and stopping also dismisses
		// the dialog.
		await("lua 7 <- u1;a.spx");
		assertFalse(dialog.isShowing());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> out.write(data, 0, data.length));
		VoiceHelper.playVoiceFile(mDir + "a.spx", 8);
		await("lua 8 <- " + mDir + "a.spx");
		short[] played = new short[out.size() / 2];
		ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(played);
		// 8000 samples are 50 frames of 160, and a tolerance of 320 allows two frames more or
		// fewer.
		assertEquals(tone.length, played.length, 320);
		// Speex is lossy, so only loudness is compared, within 20%, about 1131 of the 5657 RMS.
		assertEquals(rms(tone), rms(played), 0.2 * rms(tone));

		VoiceHelper.playVoiceFile(mDir + "a.spx", 9);
		// Two stops and a missing file must still give callback 9 exactly one reply and callback
		// 10 none, since SpeexDecoder rejects a path that is not a file.
		VoiceHelper.stopPlayRecording();
		VoiceHelper.stopPlayRecording();
		VoiceHelper.playVoiceFile(mDir + "missing.spx", 10);
		await("lua 9 released");
		assertEquals(1, CALLS.stream().filter(c -> c.startsWith("lua 9 <- ")).count());
		assertFalse(CALLS.stream().anyMatch(c -> c.startsWith("lua 10")));
	}

	@Test
	public void dialogsShowTextsAndVolume() {
		VoiceHelper.showCustomAlert("hint");
		VoiceHelper.showRecordAlert("record");
		// A volume of 42.0 sent straight to the helper's handler becomes progress 42.
		VoiceHelper.getInstance().getmHandler().obtainMessage(VoiceHelper.UPDATE_VOLUME_UI, 42.0).sendToTarget();
		idle();
		CustomDialog dialog = (CustomDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue("record".contentEquals(shadowOf(dialog).getMessage()) && dialog.mVolume.getProgress() == 42);
		// The return alert reuses the same dialog and only changes its text.
		VoiceHelper.showReturnAlert("return");
		idle();
		assertTrue(dialog == ShadowAlertDialog.getLatestDialog() && dialog.isShowing()
				&& "return".contentEquals(shadowOf(dialog).getMessage()));

		VoiceHelper.showTalkTimeShortAlert("short", "x");
		idle();
		DialogAutoClose auto = (DialogAutoClose) ShadowAlertDialog.getLatestDialog();
		assertTrue(auto.isShowing() && "short".contentEquals(shadowOf(auto).getMessage()));
		// Two seconds of looper time pass the 1.5 s auto-close delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(auto.isShowing());
	}

	@Test
	public void deletesAndRecognises() throws Exception {
		File pcm = File.createTempFile("bbb", ".pcm");
		VoiceHelper.speechRecognizer(pcm.getPath(), "u2", 3, 4);
		VoiceHelper.deleteVoiceFile(pcm.getPath());
		idle();
		assertFalse(pcm.exists());
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("hello")));
		// Results fired on the latest recognizer reach Lua's onSpeechRecognizer as the user id,
		// both numbers and the text.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		await("lua onSpeechRecognizer <- u2;3;4;hello");
	}
}
