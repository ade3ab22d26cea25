package com.ellarel.aliyun;
// SKELETON
import com.alibaba.sdk.android.oss.OSS;
import org.cocos2dx.lua.AppActivity;
public class PutObjectSamples {
    public PutObjectSamples(OSS oss, String bucket, String object, String localPath, int callback) {}
    public PutObjectSamples(OSS oss, String bucket, String Id, String object, String localPath, int callback) {}
    public static void setAppActivity(AppActivity activity) {}
    public void asyncPutObjectFromLocalFile() {}
    public void asyncPutObjectFromLocalFileEx() {}
}
