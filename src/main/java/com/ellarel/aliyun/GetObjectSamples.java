/*
 * Downloads one object from a bucket into a local file and reports the outcome to a Lua callback.
 * The caller builds an instance with the client, bucket, object key, target path and Lua function
 * id, then calls one of the two async methods. Both go through get and differ only in the tail
 * appended to the status. The static activity set by setAppActivity is what the shared answer uses
 * to reach the GL thread, so it must be set before any download completes.
 */
package com.ellarel.aliyun;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;

import org.cocos2dx.lua.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Gets the object into localPath (SDK async get); Lua gets as from PutObjectSamples. */
public class GetObjectSamples {
    private static AppActivity _appActivity;
    private OSS oss;
    private String bucket, Id, object, localPath;
    private int callback;

    public GetObjectSamples(OSS oss, String bucket, String object, String localPath, int callback) {
        this(oss, bucket, null, object, localPath, callback);
    }

    public GetObjectSamples(OSS oss, String bucket, String Id, String object, String localPath, int callback) {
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

    public void asyncGetObjectSample() {
        get("");
    }

    /**
     * The tail is ;Id;localPath, so Id 8 and path /d/b2.png give 1;8;/d/b2.png on success.
     */
    public void asyncGetObjectSampleEx() {
        get(";" + Id + ";" + localPath);
    }

    private void get(final String tail) {
        oss.asyncGetObject(new GetObjectRequest(bucket, object), new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                String ok = "1";
                // getAbsoluteFile gives even a relative path a parent, so folders such as a
                // missing /o are created before the output stream opens.
                new File(localPath).getAbsoluteFile().getParentFile().mkdirs();
                try (InputStream in = result.getObjectContent(); OutputStream out = new FileOutputStream(localPath)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    // A failure in reading or writing turns the status to 0, but the callback is
                    // still answered once, below.
                    ok = "0";
                }
                PutObjectSamples.answer(_appActivity, callback, ok + tail);
            }

            public void onFailure(GetObjectRequest request, ClientException ce, ServiceException se) {
                PutObjectSamples.answer(_appActivity, callback, "0" + tail);
            }
        });
    }
}
