/*
 * Builds MediaStore content-resolver queries for images and videos, turns their rows into
 * MediaReference lists, looks up a file path by row id, and asks the media scanner to index new
 * files. A static map keyed by media type holds the URI, projection and sort order for each kind,
 * and query, findMediaReferences and getMediaPath all read from it, so a type missing from the map
 * yields null. findMediaReferencesAsync runs the same row conversion through Async.wrap. Content
 * access uses the context held in Dumbstruck.current.
 */
package util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;

import application.Dumbstruck;

import java.util.ArrayList;

import model.media.MediaReference;

import threading.Async;
import threading.Task;

public class MediaStoreUtil {

    private static final String TAG = "MediaStoreUtil";

    /**
     * Column order here does not matter to the reader below, which finds each column index by
     * name.
     */
    private static final String[] ImageProjection = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.MIME_TYPE };

    /**
     * Newest capture first; the video order is the same.
     */
    private static final String ImageSortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";

    private static final String[] VideoProjection = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.MIME_TYPE };

    private static final String VideoSortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";

    // Media type 1 is image, 0 is video
    private static SparseArray<QueryResolverArgs> MediaTypeQueryArgsMap = new SparseArray<>();

    static {
        // Neither entry sets a selection or selection args, so each query returns every row of its
        // collection.
        MediaTypeQueryArgsMap.put(1,
                new QueryResolverArgs()
                        .setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        .setProjection(ImageProjection)
                        .setSortOrder(ImageSortOrder)
        );

        MediaTypeQueryArgsMap.put(0,
                new QueryResolverArgs()
                        .setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                        .setProjection(VideoProjection)
                        .setSortOrder(VideoSortOrder)
        );
    }

    /**
     * Returns null for an unmapped type such as 2, and the resolver itself may also return null; a
     * non-null cursor belongs to the caller, who must close it.
     */
    public static Cursor query(int mediaType) {
        QueryResolverArgs queryArgs = MediaTypeQueryArgsMap.get(mediaType);
        return queryArgs == null ? null : Dumbstruck.current.getContentResolver().query(
                queryArgs.getUri(),
                queryArgs.getProjection(),
                queryArgs.getSelection(),
                queryArgs.getSelectionArgs(),
                queryArgs.getSortOrder() );
    }

    public static Task<ArrayList<MediaReference>> findMediaReferencesAsync(int mediaType) {
        return Async.wrap(() -> findMediaReferences(mediaType));
    }

    /**
     * Returns null rather than an empty list when there is no cursor or no rows, so callers must
     * check for null.
     */
    public static ArrayList<MediaReference> findMediaReferences(int mediaType) {
        ArrayList<MediaReference> mediaRefs;
        Cursor cursor = query(mediaType);
        if (cursor == null) {
            mediaRefs = null;
        } else if (cursor.getCount() == 0) {
            mediaRefs = null;
            if (!cursor.isClosed()) cursor.close();
        } else {
            // The Images column constants are the shared _id, _data, width and height names, so
            // these lookups also match a video cursor.
            final int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            final int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            final int widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
            final int heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
            // An image cursor has no duration column, so this index is -1 and images get a
            // duration of 0.
            final int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);

            mediaRefs = new ArrayList<>();
            // The count check above guarantees a first row here, so the do-while can read it
            // before moving on.
            cursor.moveToFirst();

            // Without an _ID column no row is read, and the method returns an empty, non-null
            // list.
            if (idColumn >= 0) {
                do {
                    long id = cursor.getLong(idColumn);
                    Size size;

                    // If either dimension column is missing, the size falls back to 0 by 0.
                    if (widthColumn >= 0 && heightColumn >= 0) {
                        size = new Size(
                                cursor.getInt(widthColumn),
                                cursor.getInt(heightColumn));
                    } else size = new Size(0, 0);

                    String path = "";
                    int orientation = 0;
                    if (pathColumn >= 0) {
                        path = cursor.getString(pathColumn);
                        // Only images get a rotation, read from the file at the path; videos keep
                        // 0.
                        if (mediaType == 1) {
                            orientation = MediaUtil.getImageMediaRotationDegrees(path);
                        }
                    }

                    int durationMillis = 0;
                    if (durationColumn >= 0) {
                        durationMillis = cursor.getInt(durationColumn);
                    }

                    mediaRefs.add(new MediaReference(
                            mediaType,
                            id,
                            path,
                            size,
                            durationMillis,
                            orientation));

                } while (cursor.moveToNext());
            }
            // Closed here on the non-empty path; the empty path closes it above, and a null cursor
            // needs no close.
            cursor.close();
        }
        return mediaRefs;
    }

    /**
     * Finds the _data value for one row id in the collection for mediaType; for example, id 42
     * binds as the string "42" against the selection "_id=?". Returns null for an unmapped type, a
     * null cursor or no match, and otherwise returns column 0 of the first row, the only projected
     * column.
     */
    public static String getMediaPath(long mediaId, int mediaType) {
        String mediaPath = null;
        QueryResolverArgs queryArgs = MediaTypeQueryArgsMap.get(mediaType);
        if (queryArgs != null) {
            Uri mediaUri = queryArgs.getUri();
            if (mediaUri != null) {
                final String[] projection = new String[] { MediaStore.Images.Media.DATA };
                final String selection = MediaStore.Images.Media._ID + "=?";
                final String[] args = new String[] { mediaId + "" };
                Cursor cursor = Dumbstruck.current.getContentResolver().query(mediaUri, projection, selection, args, null);
                if (cursor != null) {
                    if (cursor.getCount() == 0) {
                        if (!cursor.isClosed()) cursor.close();
                    } else {
                        cursor.moveToFirst();
                        mediaPath = cursor.getString(0);
                        cursor.close();
                    }
                }
            }
        }
        return mediaPath;
    }

    /**
     * Hands one path and its MIME type to the media scanner using the Dumbstruck.current context.
     * The scan completes later and the callback only logs, so returning from this method does not
     * mean the file is indexed. Any throwable is logged and not rethrown.
     */
    public static void add(String path, String mime, int type) {
        try {
            MediaScannerConnection.scanFile(Dumbstruck.current,
                    new String[]{path}, new String[]{mime},
                    (s, uri) -> Log.d(TAG, "Media added to media store: " + path));
        } catch (Throwable t) {
            Log.e(TAG, "Exception adding media to media store: " + path + "   " + mime, t);
        }
    }

    /**
     * Same as the other add, but uses the caller's context instead of Dumbstruck.current.
     */
    public static void add(Context context, String path, String mime) {
        try {
            MediaScannerConnection.scanFile(context,
                    new String[]{path}, new String[]{mime},
                    (s, uri) -> Log.d(TAG, "Media added to media store: " + path));
        } catch (Throwable t) {
            Log.e(TAG, "Exception adding media to media store: " + path + "   " + mime, t);
        }
    }

    /**
     * Mutable holder for the five ContentResolver.query arguments. Each setter returns this so the
     * static map entries can be built in a chain. Unset fields stay null, and query passes them to
     * the resolver unchanged.
     */
    public static class QueryResolverArgs {

        private Uri uri;
        private String[] projection;
        private String selection;
        private String[] selectionArgs;
        private String sortOrder;

        public QueryResolverArgs() {

        }

        /**
         * Keeps the given arrays by reference, so later changes to them affect queries built from
         * this object.
         */
        public QueryResolverArgs(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            this.uri = uri;
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
        }

        public Uri getUri() {
            return uri;
        }

        public QueryResolverArgs setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public String[] getProjection() {
            return projection;
        }

        public QueryResolverArgs setProjection(String[] projection) {
            this.projection = projection;
            return this;
        }

        public String getSelection() {
            return selection;
        }

        public QueryResolverArgs setSelection(String selection) {
            this.selection = selection;
            return this;
        }

        public String[] getSelectionArgs() {
            return selectionArgs;
        }

        public QueryResolverArgs setSelectionArgs(String[] selectionArgs) {
            this.selectionArgs = selectionArgs;
            return this;
        }

        public String getSortOrder() {
            return sortOrder;
        }

        public QueryResolverArgs setSortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }
    }
}
