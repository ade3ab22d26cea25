/*
 * The Lua activity of the game wires up the voice, object storage, payment and image helpers and
 * routes activity results between them. onCreate hands this activity to each helper.
 * onActivityResult offers a result to the image helper first and passes it to UUPay only when the
 * image helper returns false. getPath turns picked-image URIs into file paths.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.ellarel.aliyun.AliYunClient;
import com.ellarel.image.EllarelImageUtil;
import com.ellarel.milaigame.voice.VoiceHelper;
import com.ellarel.uupay.UUPay;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    private EllarelImageUtil mImageUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VoiceHelper.getInstance().init(this);
        AliYunClient.init(this);
        UUPay.init(this);
        // Created here, not in a field: EllarelImageUtil extends AppActivity
        mImageUtil = new EllarelImageUtil();
        mImageUtil.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!mImageUtil.onImageActivityResult(requestCode, resultCode, data)) {
            UUPay.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The file path behind a file URI, or behind a content URI as the media store holds it. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            // A media document id is "image:ID"
            selection = MediaStore.Images.Media._ID + "=?";
            // split gives for example {image, 42}, so index 1 is the row id; an id without a colon
            // throws here.
            selectionArgs = new String[] { DocumentsContract.getDocumentId(uri).split(":")[1] };
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        String[] projection = { MediaStore.Images.Media.DATA };
        // Any other content URI is queried as it is, for its DATA column, with no selection.
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Null when the query finds no row; the finally block closes the cursor either way.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
