/*
 * Manages two OSS clients built from temporary STS credentials, one for uploads and one for
 * downloads, and starts transfers on them for Lua callers. init stores the activity and clears
 * both clients, so updateOSS must run after it to create or refresh a client before any transfer.
 * upload, download and downloadFileEx start a new thread per call and hand the work to
 * PutObjectSamples or GetObjectSamples, and the downloads first check that the object exists. The
 * failure paths in this class reply once to the Lua callback, with "0", or "0;id;path" for the Ex
 * variants.
 */
package com.ellarel.aliyun;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class AliYunClient {
    /**
     * Set by init and used as the Android context for new clients and for posting results; it
     * stays null until init runs.
     */
    public static AppActivity _appActivity = null;

    /**
     * Every transfer in this class targets this one bucket.
     */
    private final static String qkaBucket = "milaigamebucket";        //Bucket名
    /**
     * Default endpoint; a system property named oss.endpoint overrides it each time a client is
     * built.
     */
    private static final String endpoint = "oss-cn-beijing.aliyuncs.com";  //OSS Endpoint

    /**
     * Upload and download keep separate clients, so their credentials can differ; null means not
     * yet created, which is what getAliyunState reports.
     */
    private static OSS upOss = null;// 实例化上传用oss
    static OSS downOss = null;// 实例化下载用oss

    /**
     * Clearing both clients forces the next updateOSS to build fresh ones, so calling init again
     * drops existing clients and their credentials.
     */
    public static void init(AppActivity _instance){
        _appActivity=_instance;
        upOss = null;
        downOss = null;
        PutObjectSamples.setAppActivity(_instance);
        GetObjectSamples.setAppActivity(_instance);
    }

    //true 上传实例， false 下载实例
    public static boolean getAliyunState(boolean isUp){
        // Reports only whether the chosen client object exists, not whether its credentials are
        // still valid.
        boolean result = false;
        if (isUp){
            if (upOss != null){
                result = true;
            }
        }else {
            if (downOss != null){
                result = true;
            }
        }
        return result;
    }

    //创建实例
    public static void createOSS(final String accesskeyId,final String accessKeySecret,final String token ,boolean isUp) {
        // 创建OSSCredentialProvider，使用STS临时凭证（AccessKeyID、AccessKeySecret、SecurityToken）
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accesskeyId, accessKeySecret, token);
        //创建ClientConfiguration
        ClientConfiguration conf = new ClientConfiguration();
        // 15 * 1000 ms gives 15-second connect and socket timeouts; at most five requests run at
        // once, and a failed request is retried up to five times.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(5);
        // Enables SDK logging globally on every create call.
        OSSLog.enableLog();
        //初始化OSS资源
        if (isUp) {
            // Replaces any existing client of this direction rather than updating it.
            upOss = new OSSClient(_appActivity, System.getProperty("oss.endpoint", endpoint), credentialProvider, conf);
        } else {
            downOss = new OSSClient(_appActivity, System.getProperty("oss.endpoint", endpoint), credentialProvider, conf);
        }
    }
    //更新实例凭证
    public static void updateCredentialProvider(String accesskeyId,String accessKeySecret,String token ,boolean isUp){
        // Precondition: the chosen client must already exist, as updateOSS ensures; a direct call
        // before creation dereferences null.
        if(isUp){
            upOss.updateCredentialProvider(new OSSStsTokenCredentialProvider(accesskeyId, accessKeySecret, token));
        }else {
            downOss.updateCredentialProvider(new OSSStsTokenCredentialProvider(accesskeyId, accessKeySecret, token));
        }
    }
    //创建或者更新
    public static void updateOSS(String accesskeyId,String accessKeySecret,String token ,boolean isUp){
        // The first call per direction creates the client; later calls only swap credentials, so
        // the timeouts and endpoint chosen at creation stay in place.
        if(getAliyunState(isUp)){
            updateCredentialProvider(accesskeyId,accessKeySecret,token,isUp);
        }else {
            createOSS(accesskeyId,accessKeySecret,token,isUp);
        }
    }
    public static void upload(final String uploadObject, final String localPath, final int callback) {
        // 运行于异步线程
        Thread back = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("HJJ:","PutObjectSamples" + uploadObject +","+localPath+","+callback);
                // upOss is read when the thread runs, not when upload is called, so it is
                // whichever upload client is current at that moment.
                PutObjectSamples PutObject = new PutObjectSamples(upOss,qkaBucket, uploadObject, localPath, callback);
                PutObject.asyncPutObjectFromLocalFile();
            }
        });
        back.start();
    }

    /**
     * Lua hears the result through the callback, either from GetObjectSamples or from the failure
     * paths here.
     */
    public static void download(final String downloadObject, final String localPath, final int callback) {
        // 运行于异步线程
        Thread back = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("HJJ:","GetObjectSamples:" + downloadObject + "," + localPath + "," + callback);
                try {
                    // doesObjectExist is a blocking network call, which is why it runs off the
                    // calling thread; an exception here reports "0" to Lua.
                    if(downOss.doesObjectExist(qkaBucket, downloadObject)) {
                        Log.d("doesObjectExist", "object exist.");
                        GetObjectSamples GetObject = new GetObjectSamples(downOss, qkaBucket, downloadObject, localPath, callback);
                        GetObject.asyncGetObjectSample();
                    }else{
                        Log.e("doesObjectExist", "object does not exist: " + downloadObject);
                        // A missing object reports "0" to Lua on the GL thread, since Lua
                        // functions must be called there; the callback is released after use.
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("HJJ:", "call lua function back");
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "0");
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Same "0" reply as for a missing object, but routed through
                    // PutObjectSamples.answer with the activity.
                    PutObjectSamples.answer(_appActivity, callback, "0");
                }
            }
        });
        back.start();
    }

    /**
     * Unlike upload, this builds and starts the put on the calling thread, with no new thread.
     */
    public static void uploadFileEx(String Id, final String uploadObject, final String localPath, final int callback){
        PutObjectSamples PutObject = new PutObjectSamples(upOss,qkaBucket, Id, uploadObject, localPath, callback);
        PutObject.asyncPutObjectFromLocalFileEx();
    }

    /**
     * Same flow as download, but Id is carried through and failure replies include it and the
     * local path: Id "7" and path "/sdcard/a.png" give "0;7;/sdcard/a.png".
     */
    public static void downloadFileEx(final String Id,final String downloadObject, final String localPath, final int callback) {
        // 运行于异步线程
        Thread back = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("qka:","GetObjectSamples:" + downloadObject + "," + localPath + "," + callback);
                try {
                    if(downOss.doesObjectExist(qkaBucket, downloadObject)) {
                        Log.d("doesObjectExist", "object exist.");
                        GetObjectSamples GetObject = new GetObjectSamples(downOss, qkaBucket, Id, downloadObject, localPath, callback);
                        GetObject.asyncGetObjectSampleEx();
                    }else{
                        Log.e("doesObjectExist", "object does not exist: " + downloadObject);
                        // Posts the Lua call through the activity instead of the GL view's
                        // queueEvent used in download.
                        _appActivity.runOnGLThread(new Runnable(){
                            @Override
                            public void run(){
                                String ags = "0;" + Id + ";" + localPath;
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, ags);
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PutObjectSamples.answer(_appActivity, callback, "0;" + Id + ";" + localPath);
                }
            }
        });
        back.start();
    }
}
