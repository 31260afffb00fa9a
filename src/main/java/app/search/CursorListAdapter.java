/*
 * Binds each suggestion row to one text line, turns a chosen row back into its text, and fetches
 * rows for a prefix. It starts without a cursor until a filter swaps one in.
 */
package app.search;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

/**
 * List of search suggestions over a cursor, one text row each (column suggest_text_1). A
 * SuggestionFilter over it queries the suggestions source for the typed prefix and swaps in the cursor.
 */
public class CursorListAdapter extends SimpleCursorAdapter implements SuggestionFilter.Owner {

	/** Suggestions are queried only while this view and its window are visible. */
	public View anchor;
	/** Content Uri the suggestions are queried from. */
	public Uri source;

	public CursorListAdapter(Context context, View anchor, Uri source) {
		super(context, android.R.layout.simple_list_item_1, null,
				new String[] { SearchManager.SUGGEST_COLUMN_TEXT_1 }, new int[] { android.R.id.text1 }, 0);
		this.anchor = anchor;
		this.source = source;
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the
		// suggest_text_1 column.
		return cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1));
	}

	/**
	 * Queries source through the ContentResolver: the prefix is the selection argument, the row
	 * limit the "limit" query parameter.
	 */
	public Cursor query(Uri source, String prefix, int limit) {
		Uri uri = source.buildUpon().appendQueryParameter("limit", String.valueOf(limit)).build();
		// Uses the source parameter rather than the field, and with a null selection, how the
		// prefix argument is matched is left to the provider.
		return mContext.getContentResolver().query(uri, null, null, new String[] { prefix }, null);
	}
}
