/*
 * Lets the user turn a picture in quarter turns and saves its largest centred square as a PNG,
 * returning the new path to the caller. onCreate decodes the picture once into mBitmap. Each
 * rotate replaces mBitmap and the view with a turned copy, so turns add up. save snapshots the
 * current bitmap, crops and writes it on the executor, then goes back to the UI thread to set the
 * result and finish. Cancel, a failed decode or a failed write all end with RESULT_CANCELED.
 */
package com.ellarel.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ellarel.youwangame.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The crop screen: shows the picture at the extra "path", turns it by 90 degrees, and saves its
 * centred square as a new file, whose path it finishes with in the extra "path".
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    private ImageView mImage;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        // A missing or undecodable path ends the screen before any layout or listener is set, so
        // no handler ever sees a null bitmap.
        if (mBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.gl_modify_avatar);
        mImage = findViewById(R.id.gl_modify_avatar_image);
        mImage.setImageBitmap(mBitmap);
        findViewById(R.id.gl_modify_avatar_rotate_left).setOnClickListener(this);
        findViewById(R.id.gl_modify_avatar_rotate_right).setOnClickListener(this);
        findViewById(R.id.gl_modify_avatar_cancel).setOnClickListener(this);
        findViewById(R.id.gl_modify_avatar_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gl_modify_avatar_rotate_left:
                rotate(-90);
                break;
            case R.id.gl_modify_avatar_rotate_right:
                rotate(90);
                break;
            case R.id.gl_modify_avatar_save:
                save();
                break;
            case R.id.gl_modify_avatar_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    private void rotate(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A quarter turn swaps width and height: turning 300×200 by -90 gives 200×300, and filter
        // true smooths the resampling.
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        mImage.setImageBitmap(mBitmap);
    }

    /** Writes the centred square off the UI thread, then finishes with its path. */
    private void save() {
        // Captured once, so a turn clicked while the write is running cannot change what gets
        // saved.
        final Bitmap bitmap = mBitmap;
        GLRequestExecutor.doAsync(new Runnable() {
            @Override
            public void run() {
                int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                // The side is the shorter edge and the offsets centre it: 200×300 gives side 200
                // at x 0, y 50.
                Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                        (bitmap.getHeight() - size) / 2, size, size);
                EllarelImageUtil.FILE_PIC_SCREENSHOT.mkdirs();
                File file = new File(EllarelImageUtil.FILE_PIC_SCREENSHOT, System.currentTimeMillis() + ".png");
                final Intent data = new Intent();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    square.compress(Bitmap.CompressFormat.PNG, 100, out);
                    // The path is added only after compress has run without an IOException, so its
                    // presence alone decides OK versus cancelled below.
                    data.putExtra("path", file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(data.hasExtra("path") ? RESULT_OK : RESULT_CANCELED, data);
                        finish();
                    }
                });
            }
        });
    }
}
