/*
 * Uploads a local file as an object and reports 1 or 0 to a Lua callback, optionally followed by
 * the Id and path. Both public methods feed put, whose completion callback chooses the status.
 * answer then hands the value to Lua on the GL thread and frees the function. GetObjectSamples
 * reuses answer, and each class keeps its own static activity.
 */
package com.ellarel.aliyun;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

/** Puts localPath as the object (SDK async put); Lua gets "1"/"0", Ex "1;Id;localPath"/"0;Id;localPath". */
public class PutObjectSamples {
    private static AppActivity _appActivity;
    private OSS oss;
    private String bucket, Id, object, localPath;
    private int callback;

    public PutObjectSamples(OSS oss, String bucket, String object, String localPath, int callback) {
        this(oss, bucket, null, object, localPath, callback);
    }

    public PutObjectSamples(OSS oss, String bucket, String Id, String object, String localPath, int callback) {
        this.oss = oss;
        this.bucket = bucket;
        this.Id = Id;
        this.object = object;
        this.localPath = localPath;
        this.callback = callback;
    }

    public static void setAppActivity(AppActivity activity) {
        _appActivity = activity;
    }

    public void asyncPutObjectFromLocalFile() {
        put("");
    }

    /**
     * With the five-argument constructor Id is null, which string concatenation turns into the
     * text null in this tail.
     */
    public void asyncPutObjectFromLocalFileEx() {
        put(";" + Id + ";" + localPath);
    }

    private void put(final String tail) {
        oss.asyncPutObject(new PutObjectRequest(bucket, object, localPath), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                answer(_appActivity, callback, "1" + tail);
            }

            public void onFailure(PutObjectRequest request, ClientException ce, ServiceException se) {
                answer(_appActivity, callback, "0" + tail);
            }
        });
    }

    // on the GL thread: Lua gets value, then the callback is released
    static void answer(AppActivity activity, final int callback, final String value) {
        // Lua is only called from the GL thread, and the function is released right after its one
        // call, so the same callback id cannot take a second reply.
        activity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, value);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
            }
        });
    }
}
