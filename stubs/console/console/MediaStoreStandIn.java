/*
 * Stand-in for the phone's media store, for the console and tests: a content provider for the
 * authority "media" that keeps image rows in memory. add(file) registers a picture as the gallery
 * holds it; insertImage's pictures go to files in its own folder. It prints each insert.
 */
package console;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaStoreStandIn extends ContentProvider {
    private static final Map<Long, ContentValues> ROWS = new ConcurrentHashMap<>();
    private static long sLastId;

    /** Registers an existing file; returns its URI, content://media/external/images/media/N. */
    public static synchronized Uri add(File file) {
        ContentValues row = new ContentValues();
        row.put(Media._ID, ++sLastId);
        row.put(Media.DATA, file.getAbsolutePath());
        ROWS.put(sLastId, row);
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, sLastId);
    }

    private static ContentValues row(Uri uri) {
        return ROWS.get(ContentUris.parseId(uri));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = add(new File(getContext().getDir("media", 0), System.nanoTime() + ".jpg"));
        row(row).putAll(values);
        System.out.println("media insert " + row + " " + values.getAsString(Media.DISPLAY_NAME));
        return row;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        return ParcelFileDescriptor.open(new File(row(uri).getAsString(Media.DATA)), ParcelFileDescriptor.parseMode(mode));
    }

    /** For a row's URI, or the table's with "_id=?". */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        ContentValues row = args != null ? ROWS.get(Long.valueOf(args[0])) : row(uri);
        if (row != null) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : projection) {
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        row(uri).putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        ROWS.remove(ContentUris.parseId(uri));
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
