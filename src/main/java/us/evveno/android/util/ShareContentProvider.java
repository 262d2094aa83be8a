/*
 * Shares in-memory attachments with other apps through content URIs. Callers register an
 * Attachment under a name, then send the intent from createShareIntent. The receiving app's calls
 * to getType, query and openFile look up the URI's last path segment in the static registry.
 * openFile streams the content through a pipe, writing on a single background thread while the
 * reader consumes the other end. Only reads are served: insert, update and delete change nothing.
 */
package us.evveno.android.util;

import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.license.Attachment;
import app.license.NamedThreadFactory;

public class ShareContentProvider extends ContentProvider {
    /**
     * Name-to-attachment registry shared by all callers. It is synchronized because app code and
     * provider binder calls reach it from different threads.
     */
    private static final Map<String, Attachment> items = Collections.synchronizedMap(new HashMap<>());
    /**
     * Default authority, replaced by the manifest's value in attachInfo.
     */
    private static String authority = "us.evveno.provider.Share";

    /**
     * A single thread runs all pipe writes, so concurrent opens are served one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("share"));

    /**
     * The grant flag and clip data give the receiver temporary read access to the URI. The name
     * only has to be registered by the time the receiver reads it, not when the intent is built.
     */
    public static Intent createShareIntent(String name, String type) {
        Uri contentUri = buildContentUri(name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);

        ClipData clipData = new ClipData(null, new String[] { type }, new ClipData.Item(contentUri));
        intent.setClipData(clipData);

        return intent;
    }

    /**
     * Writes the item's contents into the write end of the pipe, then closes it.
     */
    private static void writeItemToPipe(ParcelFileDescriptor[] pipe, Attachment item) {
        // Write failures are only logged. The pipe is still closed, so the reader reaches the end
        // of the stream instead of blocking.
        FileOutputStream fout = new FileOutputStream(pipe[1].getFileDescriptor());
        try {
            item.writeTo(fout);
        } catch (Exception e) {
            Log.w("ShareContentProvider", "Failure writing item into pipe", e);
        } finally {
            try {
                fout.close();
                pipe[1].close();
            } catch (IOException e) {
                // Ignore.
            }
        }
    }

    public static void registerItem(String name, Attachment item) {
        Log.i("ShareContentProvider", "Set item: " + name + ", " + item.getClass());

        final Attachment prev = items.put(name, item);
        if (prev != null) {
            // If an item was already registered under this name, invalidate it
            // so its resources can be released.
            prev.invalidate();
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Taken before super.attachInfo so buildContentUri uses the authority declared for this
        // provider.
        authority = info.authority;
        super.attachInfo(context, info);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Unregistered names yield a null type.
        String filename = uri.getLastPathSegment();
        Attachment value = items.get(filename);

        return value == null ? null : value.getType();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Log.i("ShareContentProvider", "Open file: " + uri);

        String filename = uri.getLastPathSegment();

        final Attachment item = items.get(filename);
        // Empty names and unregistered names are both reported as a missing file.
        if (TextUtils.isEmpty(filename) || item == null) {
            throw new FileNotFoundException();
        }

        Log.i("ShareContentProvider", "Open item: " + filename + ", " + item.getClass());

        try {
            final ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            // Writing runs off the calling thread because a pipe write blocks until the reader
            // drains it, while the read end is returned at once.
            executor.execute(() -> writeItemToPipe(pipe, item));
            return new ParcelFileDescriptor(pipe[0]);
        } catch(IOException e) {
            throw new FileNotFoundException("failure making pipe");
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
        // With no projection, both standard openable columns are returned.
        if (projection == null) {
            projection = new String[] {
                OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE
            };
        }

        // Position of each recognised column; unrequested or unknown columns stay null in the row.
        int titleIndex = -1, sizeIndex = -1;
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                titleIndex = i;
            } else if (OpenableColumns.SIZE.equals(projection[i])) {
                sizeIndex = i;
            }
        }
        String filename = uri.getLastPathSegment();

        final Attachment item = items.get(filename);

        final MatrixCursor cursor = new MatrixCursor(projection);
        // An unknown name gives an empty cursor with the requested columns rather than null.
        if (item == null) {
            return cursor;
        }

        Object[] rows = new Object[projection.length];
        if (titleIndex != -1) {
            rows[titleIndex] = item.getTitle();
        }
        if (sizeIndex != -1) {
            rows[sizeIndex] = item.getSize();
        }
        cursor.addRow(rows);
        return cursor;
    }

    public static Uri buildContentUri(String name) {
        return Uri.parse("content://" + authority + "/" + name);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
