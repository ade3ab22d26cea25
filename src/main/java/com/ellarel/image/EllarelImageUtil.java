/*
 * Gets an image path for Lua, either from the camera or from the gallery, optionally through a
 * crop step, and returns it through a stored Lua callback. openCamara and openLocalPhoto record
 * the callback and start an activity with a request code; the activity's results must be passed to
 * onImageActivityResult, which either starts CropImageActivity or replies to Lua. State is static,
 * so init must have set _instance first, and a second request made before the first finishes
 * overwrites the stored callback. An empty string tells Lua that no image was obtained.
 */
package com.ellarel.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class EllarelImageUtil extends AppActivity {

    /**
     * Request codes that route onImageActivityResult; any result carrying one of them is treated
     * as belonging here.
     */
    private final static int FLAG_CHOOSE_IMG = 5;
    private final static int FLAG_TAKE_PHOTO = 6;
    private final static int FLAG_MODIFY_FINISH = 7;
    public static final String IMAGE_PATH = "qkagame";// 图片路径
    /**
     * Lua function id for the pending request, released right after its single reply.
     */
    public static int getPhotoCallback;
    /**
     * Static although set by the instance method init; every static entry point dereferences it.
     */
    public static AppActivity _instance;
    /**
     * 1 sends gallery picks through cropping, and any other value returns the picked path
     * directly; only openLocalPhoto sets it, so the value persists across calls.
     */
    private static int imageType = 1;

    /**
     * A fixed name, so each photo overwrites the previous one; the FLAG_TAKE_PHOTO branch rebuilds
     * the same File, so both places must stay in agreement.
     */
    private static String localTempImageFileName = "qka_temp_image";//相机返回的图片暂存文件名

    /**
     * Resolved once at class load.
     */
    public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
    public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");

    private String TAG = "QkaImageActivity";

    public void init(AppActivity activity) {
        _instance = activity;
    }

    public static void openCamara(int _callback) {
        getPhotoCallback = _callback;
        // 判断是否有SD卡
        // Without one, or without a camera app, Lua gets "" as for a cancelled photo
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getPhotoCallback, "");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(getPhotoCallback);
                }
            });
            return;
        }
        try {
            // mkdirs creates the whole directory chain so the camera has somewhere to write; its
            // return value is ignored.
            if (!FILE_PIC_SCREENSHOT.exists()) {
                FILE_PIC_SCREENSHOT.mkdirs();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 将拍取的照片保存到指定URI 创建File对象用于存储拍照后的图片
            File outputImage = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
            // With EXTRA_OUTPUT set, the camera writes the image to this file, which is why the
            // FLAG_TAKE_PHOTO branch reads the file and not the result intent.
            Uri uri = Uri.fromFile(outputImage);
            intent.putExtra("orientation",  0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            _instance.startActivityForResult(intent, FLAG_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getPhotoCallback, "");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(getPhotoCallback);
                }
            });
        }

    }

    /**
     * 选择本地照片包括头像获取
     */
    public static void openLocalPhoto(int _callback, int type) {
        getPhotoCallback = _callback;
        // 打开图库
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Read later by the result handler to decide between cropping and replying at once.
        imageType = type;
        _instance.startActivityForResult(intent,FLAG_CHOOSE_IMG);
    }

    /**
     * FileName is the file inserted into MediaStore and also its title and description, while path
     * is used only in the scan broadcast; the two arguments are independent.
     */
    public static void saveImg(String path,final String FileName) {
        try {
            File file = new File(FileName);
            // The existence check only logs; insertImage is attempted either way, and a missing
            // file ends in the catch, after which the broadcast still runs.
            if (file.exists()) {
                System.out.println("exist");
            }
            MediaStore.Images.Media.insertImage(_instance.getContentResolver(), FileName, FileName, null);
        } catch (FileNotFoundException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        // 最后通知图库更新
        _instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
    }

    /**
     * Returns true when it handled a result for one of its three request codes, false so the
     * caller can handle other codes. The RESULT_OK branches come first, so the last branch sees
     * only cancelled or failed results.
     */
    public boolean onImageActivityResult(int requestCode, int resultCode, Intent data) {
        if (FLAG_CHOOSE_IMG == requestCode && resultCode == Activity.RESULT_OK) {
            if(data != null){
                Uri newUri = data.getData();
                if (!TextUtils.isEmpty(newUri.getAuthority())) {
                    // 还原被编码的冒号
                    if(newUri.toString().contains("%3A")){
                        // Example: ".../document/image%3A12" becomes ".../document/image:12"
                        // before resolution.
                        String path = newUri.toString().replace("%3A",":");
                        System.out.println("-----requestCode path= " + path);
                        newUri =  Uri.parse(path);
                        System.out.println("uri   EncodedPath=" + newUri.getEncodedPath());
                        System.out.println("------------------uri=" + newUri.toString());
                    }

                    final String path = AppActivity.getPath(_instance, newUri);
                    // With imageType 1 the reply waits for the crop result under
                    // FLAG_MODIFY_FINISH; otherwise Lua gets the path now and the callback is
                    // released.
                    if (imageType == 1) {
                        Log.i(TAG, "path=" + path);
                        Intent intent = new Intent(_instance, CropImageActivity.class);
                        intent.putExtra("path", path);
                        _instance.startActivityForResult(intent, FLAG_MODIFY_FINISH);
                    } else {
                        Log.i(TAG, "截取到的图片路径是 = " + path);
                        // Activity results arrive on the Android main thread, so the Lua call is
                        // queued onto the GL thread.
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "call lua function back" + path);
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getPhotoCallback, path);
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(getPhotoCallback);
                            }
                        });
                    }
                    return true;
                } else {
                    if (imageType == 1) {
                        Log.i(TAG, "path=" + newUri.getPath());
                        Intent intent = new Intent(_instance, CropImageActivity.class);
                        intent.putExtra("path", newUri.getPath());
                        _instance.startActivityForResult(intent, FLAG_MODIFY_FINISH);
                    } else {
                        final String path = newUri.getPath();
                        Log.i(TAG, "截取到的图片路径是 = " + path);
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "call lua function back" + path);
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getPhotoCallback, path);
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(getPhotoCallback);
                            }
                        });
                    }
                    return true;
                }
            }
        } else if (FLAG_TAKE_PHOTO == requestCode && resultCode == Activity.RESULT_OK) {
            // The photo is at the file chosen as EXTRA_OUTPUT in openCamara.
            File outputImage = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
            Intent intent = new Intent(_instance, CropImageActivity.class);
            intent.putExtra("path", outputImage.getAbsolutePath());
            _instance.startActivityForResult(intent, FLAG_MODIFY_FINISH);
            return true;
        } else if (FLAG_MODIFY_FINISH == requestCode && resultCode == Activity.RESULT_OK) {
            final String path;
            if (data != null) {
                // Lua receives whatever the crop result holds under "path"; getStringExtra gives
                // null if that extra is absent.
                path = data.getStringExtra("path");
                Log.i(TAG, "截取到的图片路径是 = " + path);
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "call lua function back" + path);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getPhotoCallback, path);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(getPhotoCallback);
                    }
                });
                return true;
            }
        } else if (requestCode == FLAG_CHOOSE_IMG || requestCode == FLAG_TAKE_PHOTO || requestCode == FLAG_MODIFY_FINISH) {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getPhotoCallback, "");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(getPhotoCallback);
                }
            });
            return true;
        }
        // Results for any other request code are left to the caller.
        return false;
    }

}
