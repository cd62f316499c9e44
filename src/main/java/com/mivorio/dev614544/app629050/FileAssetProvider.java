/*
 * Read-only content provider that serves files from the app's bundled assets. The URI path, minus
 * its leading slash, is the asset name. onCreate caches the AssetManager. Both open methods pass
 * the asset name to openFd, and query reports the name, the size when it can be read, and a type.
 * Every URI is reported as image/jpeg, and insert, update and delete change nothing.
 */
package com.mivorio.dev614544.app629050;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Provides access to a bundled asset file as a content URI.
 */
public class FileAssetProvider extends ContentProvider {

    private static String buildErrorMessage(Uri uri) {
        // Formats a localized message with the URI as its argument, using the application context
        // rather than this provider's.
        return MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
    }

    private AssetManager assets;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Same type for every URI, whatever the asset's real format.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Drops the leading slash: a path of "/images/a.jpg" becomes the asset name
        // "images/a.jpg".
        final String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            // openFd only works for assets stored uncompressed in the APK. Otherwise it throws,
            // and the caller sees a FileNotFoundException carrying the localized message.
            return assets.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        final String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return assets.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays 0 when the asset cannot be opened, because any IOException below is swallowed.
        long fileSize = 0;
        final String path = uri.getPath().substring(1);
        try {
            if (path != null) {
                final AssetFileDescriptor fd = assets.openFd(path);
                if (fd != null) {
                    fileSize = fd.getLength();
                    // The descriptor is only opened to read the length, so it is closed at once.
                    fd.close();
                }
            }
        } catch (IOException e) {
            // Ignore
        }
        final MatrixCursor cursor;
        // With no known size the _size column is left out rather than reported as 0. _data holds
        // the last path segment, not a filesystem path. The projection and selection arguments are
        // ignored, and the cursor always has exactly one row.
        if (fileSize == 0) {
            cursor = new MatrixCursor(new String[] {"_display_name", "mime_type", "_data" });
            cursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
        } else {
            cursor = new MatrixCursor(new String[] {"_display_name", "_size", "mime_type", "_data"});
            cursor.addRow(new Object[] { uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() });
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
