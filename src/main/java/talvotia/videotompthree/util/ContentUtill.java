/*
 * Cursor helper that turns a row id into a uri path segment.
 */
package talvotia.videotompthree.util;

import android.database.Cursor;
import android.provider.BaseColumns;

public class ContentUtill {

    /**
     * The current row's _ID, as the path segment that Uri.withAppendedPath takes.
     */
    public static String getLong(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no _ID column.
        return String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
    }
}
