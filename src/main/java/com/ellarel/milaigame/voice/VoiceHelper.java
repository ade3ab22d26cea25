/*
 * Turns static calls into Messages for the singleton's Handler, which runs the matching handler
 * method on its own thread: Speex recording with a Lua completion callback, Speex playback, file
 * deletion, speech recognition of a PCM file, and dialogs. Arguments travel as a String, a Double,
 * or a Map of Strings parsed back in handleMessage. Playback keeps a reference to the last player
 * started, so a new play or a stop request can stop it first. init must supply the Context before
 * any dialog or recognition message is handled.
 */
package com.ellarel.milaigame.voice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class VoiceHelper {
    private static final String TAG = VoiceHelper.class.getName();
    private static VoiceHelper mVoiceHelper = null;
    private SpeexRecorder mSpeexRecorder = null;
    /**
     * Codes for msg.what; each static sender sets one and the switch in handleMessage routes it.
     */
    private static final int START_RECORDING = 0;
    private static final int STOP_RECORDING = 1;
    private static final int PLAY_RECORDING = 2;
    private static final int DELETE_RECORDING_FILE = 3;
    public static final int UPDATE_VOLUME_UI = 4;
    public static final int SPEECH_RECOGNIZER = 5;  
    public static final int STOP_PLAYING_RECORDING = 6;
    public static final int SHOW_CUSTOM_ALERT = 7; 
    public static final int SHOW_RETURN_ALERT = 8; 
    public static final int SHOW_RECORD_ALERT  = 9;
    public static final int SHOW_TALK_TIME_SHORT_ALERT = 10;
    /**
     * mOldSpeexPlayer points at the most recently started player, so the next play or stop can
     * reach it.
     */
    private SpeexPlayer mNewSpeexPlayer;
	private SpeexPlayer mOldSpeexPlayer;
	private Context mContext = null;
	private CustomDialog mCustomDialog = null;
	private MediaRecorder mMediaRecorder =null;
	/**
	 * new Handler() binds to the Looper of the thread that first calls getInstance, so that call
	 * needs a thread with a Looper, and every handler method then runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case START_RECORDING: {
				// All values are Strings, so finishCallback is parsed back to int; a missing or
				// non-numeric value makes Integer.valueOf throw here.
				Map<String, String> recording_map = (Map<String, String>) msg.obj;
				String uuid = recording_map.get("uuid");
				String directory = recording_map.get("directory");
				String spxfilePath = recording_map.get("spxfilePath");
				int finishCallback = Integer.valueOf(recording_map.get("finishCallback"));
				handlerStartRecording(uuid, directory, spxfilePath,finishCallback);
				break;
			}
			case STOP_RECORDING:
				handlerStopRecording();
				break;
			case PLAY_RECORDING:
				Map<String, String> playing_map = (Map<String, String>) msg.obj;
				String playing_path = playing_map.get("path");
				int playfunction = Integer.valueOf(playing_map.get("playfunction"));
				handlerPlayVoiceFile(playing_path,playfunction);
				break;
			case DELETE_RECORDING_FILE:
				String path_delete = (String) msg.obj;
				handlerDeleteVoiceFile(path_delete);
				break;
			case UPDATE_VOLUME_UI:
				// The sender must put a Double in obj; any other type fails this cast.
				double volume = (Double) msg.obj;
				updateDisplay(volume);
				break;
			case SPEECH_RECOGNIZER:
				Map<String, String> speech_map = (Map<String, String>) msg.obj;
				String speech_path = speech_map.get("path");
				String speech_uuid = speech_map.get("uuid");
				int role_id = Integer.valueOf(speech_map.get("role_id"));
				int channel_id = Integer.valueOf(speech_map.get("channel_id"));
				handlerSpeechRecognizer(speech_path, speech_uuid, role_id, channel_id);
				break;
			case STOP_PLAYING_RECORDING:
				// The flag is set before stopping; playVoiceFile clears it as soon as a new
				// playback is requested.
				isStopPlayRecorder =true;
				handlerStopPlayingRecording();
				break;
			case SHOW_CUSTOM_ALERT:
				String show_custom_hint = (String) msg.obj;
				handlerShowCustomAlert(show_custom_hint);
				break;
			case SHOW_RETURN_ALERT:
				String show_return_message = (String)msg.obj;
				handlerShowReturnAlert(show_return_message);	
				break;
			case SHOW_RECORD_ALERT:
				String show_record_message=(String) msg.obj;
				handlerShowRecordAlert(show_record_message);	
				break;
			case SHOW_TALK_TIME_SHORT_ALERT:
				Map<String, String> show_talk_time_map = (Map<String, String>) msg.obj;
				String show_talk_timemessage = show_talk_time_map.get("message");
				String show_talk_time_hint = show_talk_time_map.get("hint");
				handlerShowTalkTimeShortAlert(show_talk_timemessage,show_talk_time_hint);	
				break;
			default:
				break;
			}
		};
	};
	public static boolean isStopPlayRecorder=false;

	private VoiceHelper() {
	}

	/**
	 * Creates the single instance on first use.
	 */
	public static VoiceHelper getInstance() {
		if (mVoiceHelper == null) {
			mVoiceHelper = new VoiceHelper();
		}
		return mVoiceHelper;
	}

	/**
	 * The Context is later used for dialogs and the speech recognizer.
	 */
	public void init(Context context) {
		this.mContext = context;
		mMediaRecorder = new MediaRecorder();
	}

	/**
	 * Lets code outside this class post messages such as UPDATE_VOLUME_UI to the same handler.
	 */
	public Handler getmHandler() {
		return mHandler;
	}

	public static void startRecordingWriteFile(String uuid, String directory,
			String spxfilePath,int finishCallback) {
		Message msg = new Message();
		msg.what = START_RECORDING;
		Map<String, String> map = new HashMap<String, String>();
		map.put("uuid", uuid);
		map.put("directory", directory);
		map.put("spxfilePath", spxfilePath);
		// finishCallback is stored as a String because the map holds only Strings.
		map.put("finishCallback", String.valueOf(finishCallback));
		msg.obj = map;
		// sendMessage only queues the request, so this returns before recording starts.
		getInstance().mHandler.sendMessage(msg);
	}

	public void handlerStartRecording(final String uuid, String directory,
			final String spxFilePath,final int finishCallback) {
		// The path is plain concatenation, so directory needs a trailing separator:
		// "/sdcard/voice/" + "a.spx" gives "/sdcard/voice/a.spx".
		final String filePath = directory + spxFilePath;
		// The first listener's fileWriteOver reports the finished file to Lua; the second
		// listener's is empty.
		mSpeexRecorder = new SpeexRecorder(filePath, new FileIOListen() {

			@Override
			public void fileWriteOver() {
				// Pass "uuid;spxFilePath" to the Lua callback on the GL thread, then release it
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					public void run() {
						// Only the name as given is sent, not the full path: uuid "u1" and "a.spx"
						// give "u1;a.spx".
						String agrs = uuid + ";" + spxFilePath;
						Log.i(TAG, "spx原始的数据文件filePath=" + spxFilePath);
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(finishCallback, agrs);
						Log.d("finishCallback", finishCallback+"");
						// Releasing after the call makes each callback id one-shot, so every
						// recording needs a fresh function.
						Cocos2dxLuaJavaBridge.releaseLuaFunction(finishCallback);
					}
				});

			}
		}, new FileIOListen() {

			@Override
			public void fileWriteOver() {

			}
		},this);

		// The recorder runs on its own thread; its recording flag is set true here and set false
		// by handlerStopRecording.
		Thread thread = new Thread(mSpeexRecorder);
		thread.start();
		mSpeexRecorder.setRecording(true);
		
	}

	public static void stopRecording() {
		Message msg = new Message();
		msg.what = STOP_RECORDING;
		getInstance().mHandler.sendMessage(msg);
	}

	/**
	 * Also closes the dialog opened by the alert methods.
	 */
	public void handlerStopRecording() {
		if (mSpeexRecorder != null) {
			Log.i("speex", "---停止录音-------");
			mSpeexRecorder.setRecording(false);
		}
		if (mCustomDialog != null) {
			mCustomDialog.dismiss();
		}
	}

	public static void playVoiceFile(String spxFilePath,int playfunction) {
		// The flag is cleared on the caller's thread, before the play message is handled.
		isStopPlayRecorder =false;
		Message msg = new Message();
		msg.what = PLAY_RECORDING;
		Map<String, String> map = new HashMap<String, String>();
		map.put("path", spxFilePath);
		map.put("playfunction", String.valueOf(playfunction));
		msg.obj = map;
		getInstance().mHandler.sendMessage(msg);
	}
	
	public static void speechRecognizer(String pcmFilePath,String uuid,int role_id,int channel_id) {
		Message msg = new Message();
		msg.what = SPEECH_RECOGNIZER;
		Map<String, String> map = new HashMap<String, String>();
		map.put("path", pcmFilePath);
		map.put("uuid", uuid);
		map.put("role_id", String.valueOf(role_id));
		map.put("channel_id",String.valueOf(channel_id));
		msg.obj = map;
		getInstance().mHandler.sendMessage(msg);
	}
	
	
	public static void stopPlayRecording() {
		Message msg = new Message();
		msg.what = STOP_PLAYING_RECORDING;
		getInstance().mHandler.sendMessage(msg);
	}
	
	public static void showCustomAlert(String hint){
		Message msg = new Message();
		msg.what = SHOW_CUSTOM_ALERT;
		msg.obj = hint;
		getInstance().mHandler.sendMessage(msg);
	}
	
	public static void showReturnAlert(String message){
		Message msg =new  Message();
		msg.what = SHOW_RETURN_ALERT;
		msg.obj = message;
		getInstance().mHandler.sendMessage(msg);
	}
	
	public static void showRecordAlert(String message){
		Message msg =new  Message();
		msg.what = SHOW_RECORD_ALERT;
		msg.obj = message;
		getInstance().mHandler.sendMessage(msg);
		
	}
	
	public static void showTalkTimeShortAlert(String message,String hint){
		Message msg =new  Message();
		msg.what = SHOW_TALK_TIME_SHORT_ALERT;
		Map<String, String> map = new HashMap<String, String>();
		map.put("message", message);
		map.put("hint", hint);
		msg.obj = map;
		getInstance().mHandler.sendMessage(msg);
		
	}

	public void handlerPlayVoiceFile(String spxFilePath,int playfunction) {
		// Stopping the previous player first means only the latest request keeps playing.
		if (mOldSpeexPlayer != null) {
			mOldSpeexPlayer.stopPlay();
		}
		Log.i("qka", "spxFilePath="+spxFilePath);
		mNewSpeexPlayer = new SpeexPlayer(spxFilePath,playfunction);
		mNewSpeexPlayer.startPlay();
		// The new player becomes the one that the next play or stop request will stop.
		mOldSpeexPlayer = mNewSpeexPlayer;
	}

	public static void deleteVoiceFile(String spxFilePath) {
		Message msg = new Message();
		msg.what = DELETE_RECORDING_FILE;
		msg.obj = spxFilePath;
		getInstance().mHandler.sendMessage(msg);
	}

	public void handlerDeleteVoiceFile(String spxFilePath) {
		// The boolean result is ignored, so a missing file is not reported.
		new File(spxFilePath).delete();
	}
	
	public void handlerSpeechRecognizer(String pcmFilePath,final String uuid,final int role_id,final int channel_id) {
		// A new recognizer is made per request and destroyed in onResults or onError.
		final SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
		recognizer.setRecognitionListener(new RecognitionListener() {
			public void onResults(Bundle results) {
				recognizer.destroy();
				// Lua's global onSpeechRecognizer gets "uuid;role_id;channel_id;text"
				final String agrs = uuid + ";" + role_id + ";" + channel_id + ";"
						+ results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0);
				// Lua is called through queueEvent, on the GL thread rather than the handler
				// thread.
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSpeechRecognizer", agrs);
					}
				});
			}
			public void onError(int error) {
				Log.e(TAG, "speech recognizer error " + error);
				recognizer.destroy();
			}
			public void onReadyForSpeech(Bundle params) {}
			public void onBeginningOfSpeech() {}
			public void onRmsChanged(float rmsdB) {}
			public void onBufferReceived(byte[] buffer) {}
			public void onEndOfSpeech() {}
			public void onPartialResults(Bundle partialResults) {}
			public void onEvent(int eventType, Bundle params) {}
		});
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// These extras declare the file's format as 16-bit PCM, 8000 Hz, mono, so the file must be
		// recorded that way.
		intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
		intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_SAMPLING_RATE, 8000);
		intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_CHANNEL_COUNT, 1);
		try {
			intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, ParcelFileDescriptor.open(new File(pcmFilePath), ParcelFileDescriptor.MODE_READ_ONLY));
		} catch (FileNotFoundException e) {
			// Without the file the recognizer listens to the microphone
			e.printStackTrace();
		}
		recognizer.startListening(intent);
	}

	public void handlerStopPlayingRecording() {
		// Does nothing if no playback has been started.
		if (mOldSpeexPlayer != null) {
			mOldSpeexPlayer.stopPlay();
		}
	}

	public void handlerShowCustomAlert(String hint) {
		showCustomDialog(hint);
	}
	
	public void handlerShowReturnAlert(String message) {
		showCustomDialog(message);
	}
	
	public void handlerShowRecordAlert(String message) {
		showCustomDialog(message);
	}

	/**
	 * One dialog is created lazily and reused by all three alert types, its text replaced each
	 * time; handlerStopRecording dismisses it and updateDisplay sends volume to it.
	 */
	private void showCustomDialog(String text) {
		if (mCustomDialog == null) {
			mCustomDialog = new CustomDialog(mContext);
		}
		mCustomDialog.setMessage(text);
		mCustomDialog.show();
	}

	public void handlerShowTalkTimeShortAlert(String message,String hint) {
		
		// Unlike the shared dialog, a new auto-closing dialog is created for each request.
		DialogAutoClose dialogAutoClose =new DialogAutoClose(mContext, message);
		dialogAutoClose.show();
	}
	
	private  void updateDisplay(double v) {
		// Volume updates that arrive before any dialog exists are dropped.
		if (mCustomDialog != null) {
			mCustomDialog.setVolume(v);
		}
	}
	
}
