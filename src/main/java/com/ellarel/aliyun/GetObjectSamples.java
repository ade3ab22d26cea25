package com.ellarel.aliyun;
// SKELETON
import com.alibaba.sdk.android.oss.OSS;
import org.cocos2dx.lua.AppActivity;
public class GetObjectSamples {
    public GetObjectSamples(OSS oss, String bucket, String object, String localPath, int callback) {}
    public GetObjectSamples(OSS oss, String bucket, String Id, String object, String localPath, int callback) {}
    public static void setAppActivity(AppActivity activity) {}
    public void asyncGetObjectSample() {}
    public void asyncGetObjectSampleEx() {}
}
