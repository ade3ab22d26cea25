/*
 * The console: the start of the app, standing in for the Lua side and the phone. It runs the app
 * under Robolectric from LogoActivity, starts the OSS and TN stand-ins on loopback, and reads one
 * command a line from standard input (see README.md).
 */
package console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lua.LogoActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Console {
    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Request.method(Console.class, "run")).wasSuccessful() ? 0 : 1);
    }

    /** An activity of the app on the stack, and the request it was started by. */
    static class Screen {
        Activity activity;
        IntentForResult request;
    }

    private final Deque<Screen> screens = new ArrayDeque<Screen>();
    private final Map<Dialog, String> dialogs = new HashMap<Dialog, String>();
    private Screen shown;
    /** Another app's pending request, and the screen that asked. */
    private IntentForResult pending;
    private Screen asker;
    private byte[] mic = new byte[0];
    private long micStart;
    private long micRead;
    private OutputStream speaker;
    private int broadcasts;

    @Test
    public void run() throws Exception {
        if (System.getProperty("oss.endpoint") == null) {
            File objects = Files.createTempDirectory("oss").toFile();
            System.setProperty("oss.endpoint", OssServer.start(objects).endpoint());
            System.out.println("oss stand-in " + System.getProperty("oss.endpoint") + ", objects in " + objects);
        }
        if (System.getProperty("uupay.tn_url") == null) {
            System.setProperty("uupay.tn_url", TnServer.start());
        }
        System.out.println("tn url " + System.getProperty("uupay.tn_url"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(10));
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                byte[] bytes = new byte[size * 2];
                int n = hear(bytes, 0, bytes.length) / 2;
                for (int i = 0; i < n; i++) {
                    data[offset + i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
                }
                return n;
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            try {
                if (speaker != null) {
                    speaker.write(data);
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        });
        Screen logo = new Screen();
        logo.activity = Robolectric.buildActivity(LogoActivity.class).setup().get();
        screens.push(logo);
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                command(line);
            } catch (Throwable e) {
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
            settle();
        }
        if (speaker != null) {
            speaker.close();
        }
    }

    private void command(String line) throws Exception {
        List<String> words = new ArrayList<String>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        String arg = words.size() > 1 ? line.substring(line.indexOf(' ') + 1).trim() : null;
        switch (words.get(0)) {
            case "lua":
                lua(words.get(1), words.subList(2, words.size()));
                break;
            case "wait":
                for (long t = Long.parseLong(arg); t > 0; t -= 10) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                    follow();
                }
                break;
            case "mic":
                byte[] wav = Files.readAllBytes(new File(arg).toPath());
                synchronized (this) {
                    mic = Arrays.copyOfRange(wav, 44, wav.length);
                    micStart = System.nanoTime();
                    micRead = 0;
                }
                break;
            case "speaker":
                speaker = new FileOutputStream(arg, true);
                break;
            case "camera":
                Files.copy(new File(arg).toPath(), new File(((Uri) pending.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                answer(Activity.RESULT_OK, null);
                break;
            case "pick":
                answer(Activity.RESULT_OK, new Intent().setData(MediaStoreStandIn.add(new File(arg))));
                break;
            case "cancel":
                answer(Activity.RESULT_CANCELED, null);
                break;
            case "hear":
                Bundle results = new Bundle();
                results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(arg)));
                shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
                break;
            case "click":
                View view = find(top(), arg);
                if (view == null) {
                    throw new IllegalArgumentException("no view " + arg);
                }
                view.performClick();
                break;
            case "back":
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                    break;
                }
                for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
                    screens.peek().activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                }
                break;
            case "views":
                print(top(), "  ");
                break;
            case "shot":
                View root = top();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(arg)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown command " + words.get(0));
        }
    }

    /** Calls a public static method as the Lua bridge does. */
    private void lua(String target, List<String> args) throws Exception {
        int dot = target.lastIndexOf('.');
        Class<?> type = Class.forName(target.substring(0, dot), true, getClass().getClassLoader());
        for (Method method : type.getMethods()) {
            // Unlike the Lua bridge, which finds a method by an explicit signature and can also
            // pass floats, this picks the first public method with a matching name and argument
            // count. It converts only int and boolean, and passes anything else as a String.
            if (method.getName().equals(target.substring(dot + 1)) && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    Class<?> p = method.getParameterTypes()[i];
                    String a = args.get(i);
                    values[i] = p == int.class ? Integer.valueOf(a) : p == boolean.class ? Boolean.valueOf(a) : a;
                }
                method.invoke(null, values);
                return;
            }
        }
        throw new NoSuchMethodException(target);
    }

    /** The microphone: the WAV's samples at real pace, then silence. */
    private synchronized int hear(byte[] data, int offset, int size) {
        try {
            long due;
            while ((due = (System.nanoTime() - micStart) / 62500) < micRead + size) {
                wait(Math.max(1, (micRead + size - due) / 16));
            }
        } catch (InterruptedException e) {
            return 0;
        }
        for (int i = 0; i < size; i++, micRead++) {
            data[offset + i] = micRead < mic.length ? mic[(int) micRead] : 0;
        }
        return size;
    }

    /** Answers another app's pending request. */
    private void answer(int resultCode, Intent data) {
        if (pending == null) {
            throw new IllegalStateException("no request pending");
        }
        IntentForResult request = pending;
        pending = null;
        shadowOf(asker.activity).receiveResult(request.intent, resultCode, data);
    }

    /** Lets the app run for a frame, then follows its screens and dialogs. */
    private void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        follow();
        if (Cocos2dxGLSurfaceView.getInstance() != null) {
            CountDownLatch gl = new CountDownLatch(1);
            Cocos2dxGLSurfaceView.getInstance().queueEvent(gl::countDown);
            gl.await(5, TimeUnit.SECONDS);
        }
        follow();
    }

    private void follow() {
        for (boolean moved = true; moved;) {
            moved = false;
            IntentForResult started = shadowOf(screens.peek().activity).getNextStartedActivityForResult();
            if (started != null) {
                moved = true;
                Class<?> type = null;
                try {
                    type = Class.forName(started.intent.getComponent().getClassName(), true, getClass().getClassLoader());
                } catch (Exception e) {
                    // another app's
                }
                if (type != null && Activity.class.isAssignableFrom(type)) {
                    Screen screen = new Screen();
                    screen.request = started;
                    screen.activity = (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), started.intent).setup().get();
                    screens.push(screen);
                } else {
                    pending = started;
                    asker = screens.peek();
                    System.out.println("start " + started.intent + " " + started.intent.getExtras());
                }
            } else if (screens.peek().activity.isFinishing() && screens.size() > 1) {
                moved = true;
                Screen done = screens.pop();
                if (done.request.requestCode >= 0) {
                    shadowOf(screens.peek().activity).receiveResult(done.request.intent,
                            shadowOf(done.activity).getResultCode(), shadowOf(done.activity).getResultIntent());
                }
            }
        }
        final Screen top = screens.peek();
        screens.removeIf(screen -> screen != top && screen.activity.isFinishing());
        if (shown != screens.peek()) {
            shown = screens.peek();
            System.out.println("screen " + shown.activity.getClass().getSimpleName());
        }
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (; this.broadcasts < broadcasts.size(); this.broadcasts++) {
            System.out.println("broadcast " + broadcasts.get(this.broadcasts));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            String text = dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : null;
            String before = dialogs.get(dialog);
            if (text != null && before == null) {
                System.out.println("dialog: " + text);
            } else if (text == null && before != null) {
                System.out.println("dialog closed: " + before);
            }
            dialogs.put(dialog, text);
        }
    }

    private Dialog topDialog() {
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (int i = shownDialogs.size() - 1; i >= 0; i--) {
            if (shownDialogs.get(i).isShowing()) {
                return shownDialogs.get(i);
            }
        }
        return null;
    }

    private View top() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : screens.peek().activity.getWindow().getDecorView();
    }

    private static String name(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private static View find(View view, String name) {
        if (view.isShown() && (name.equals(name(view)) || view instanceof TextView && view.isClickable()
                && name.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            all.append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            all.append(all.length() > 0 && !text.isEmpty() ? " | " : "").append(text);
        }
        return all.toString();
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        StringBuilder line = new StringBuilder(indent + view.getClass().getSimpleName() + " " + name(view));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line.append(" \"").append(text.getText()).append('"');
            if (text.onCheckIsTextEditor()) {
                line.append(String.format(" inputType=0x%x imeOptions=0x%x", text.getInputType(), text.getImeOptions()));
            }
        }
        if (view instanceof ProgressBar) {
            line.append(" progress=").append(((ProgressBar) view).getProgress());
        }
        System.out.println(line);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
