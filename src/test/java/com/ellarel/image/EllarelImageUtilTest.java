/*
 * Runs the camera and gallery flows of EllarelImageUtil through AppActivity under Robolectric and
 * checks picture sizes and Lua replies. ok answers the activity the util starts. crop then runs
 * the crop screen that follows with some button clicks. lua reads the calls once the GL queue has
 * drained. CALLS is cleared after setup, so the indexes below count only this test's calls, two
 * per reply.
 */
package com.ellarel.image;

import static android.app.Activity.RESULT_OK;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ellarel.youwangame.R;

import console.MediaStoreStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EllarelImageUtilTest {
    private AppActivity mApp;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the media provider class under the media authority, so getPath queries resolve
        // to rows it holds.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        mApp = Robolectric.buildActivity(AppActivity.class).setup().get();
        Cocos2dxLuaJavaBridge.CALLS.clear();
    }

    void picture(File file, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, out);
        }
    }

    List<Integer> size(Bitmap b) {
        return asList(b.getWidth(), b.getHeight());
    }

    /**
     * Takes, and so consumes, the next activity started for a result.
     */
    Intent next() {
        return shadowOf(mApp).getNextStartedActivityForResult().intent;
    }

    void ok(Uri data) {
        shadowOf(mApp).receiveResult(next(), RESULT_OK, new Intent().setData(data));
    }

    Bitmap crop(Uri data, int... ids) throws Exception {
        ok(data);
        Intent request = next();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        for (int id : ids) {
            crop.findViewById(id).performClick();
        }
        // save writes on another thread and posts finish back, so the main looper is pumped up to
        // 500 times, 10 ms apart, until the screen finishes.
        for (int i = 0; i < 500 && !crop.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(mApp).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The bitmap the crop view shows last, after the clicked turns.
        return ((BitmapDrawable) crop.<ImageView>findViewById(R.id.gl_modify_avatar_image).getDrawable()).getBitmap();
    }

    List<String> lua() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // Queues a marker behind pending GL events and waits for it, relying on in-order running
        // so earlier Lua calls are already in CALLS.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(done::countDown);
        done.await();
        return Cocos2dxLuaJavaBridge.CALLS;
    }

    @Test
    public void cameraPictureIsTurnedAndItsSquareSaved() throws Exception {
        EllarelImageUtil.openCamara(5);
        Uri output = shadowOf(mApp).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to EXTRA_OUTPUT, so a 300×200 picture is placed there and the result
        // carries no data URI.
        picture(new File(output.getPath()), 300, 200);
        assertEquals(asList(200, 300), size(crop(null, R.id.gl_modify_avatar_rotate_left, R.id.gl_modify_avatar_save)));
        // substring(9) drops lua 5 <- , nine characters, leaving the saved path; the square of
        // 200×300 is 200×200.
        assertEquals(asList(200, 200), size(BitmapFactory.decodeFile(lua().get(0).substring(9))));
    }

    @Test
    public void galleryGivesPickedPathOrCropsItCancelGivesEmpty() throws Exception {
        File tall = new File(mApp.getFilesDir(), "tall.jpg");
        picture(tall, 200, 300);
        Uri uri = MediaStoreStandIn.add(tall);
        EllarelImageUtil.openLocalPhoto(6, 0);
        ok(uri);
        // With a second argument of 0 the picked file's path comes back directly, with no crop
        // screen.
        assertEquals("lua 6 <- " + tall, lua().get(0));
        EllarelImageUtil.openLocalPhoto(9, 1);
        // A media document URI built from the provider row id takes getPath down its document
        // branch.
        uri = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:" + uri.getLastPathSegment());
        assertEquals(asList(300, 200), size(crop(uri, R.id.gl_modify_avatar_rotate_right, R.id.gl_modify_avatar_save)));
        // Index 2 because callback 6 left its value and its release at 0 and 1.
        assertEquals(asList(200, 200), size(BitmapFactory.decodeFile(lua().get(2).substring(9))));
        EllarelImageUtil.openLocalPhoto(7, 1);
        crop(Uri.fromFile(tall), R.id.gl_modify_avatar_cancel);
        // Cancel gives an empty value, and entries 4 and 5 follow callback 9's pair.
        assertEquals(asList("lua 7 <- ", "lua 7 released"), lua().subList(4, 6));
    }
}
