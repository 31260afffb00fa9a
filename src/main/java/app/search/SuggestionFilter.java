/*
 * Supplies suggestion cursors for a list adapter: performFiltering queries the owner for the typed
 * prefix and wraps the cursor in FilterResults, and publishResults swaps that cursor into the
 * owner. The owner must be a CursorListAdapter, because every method casts it.
 */
package app.search;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

public class SuggestionFilter extends Filter {

	public Owner owner;

	public SuggestionFilter(Owner owner) {
		this.owner = owner;
	}

	public interface Owner {

	}

	@Override
	public CharSequence convertResultToString(Object result) {
		return ((CursorListAdapter) owner).convertToString((Cursor) result);
	}

	@Override
	public FilterResults performFiltering(CharSequence constraint) {
		Cursor cur = null;
		CursorListAdapter owner = ((CursorListAdapter) this.owner);

		String prefix = (constraint == null) ? "" : constraint.toString();
		// Queries only while owner.anchor and its window are both VISIBLE; otherwise no results.
		if (owner.anchor.getVisibility() == View.VISIBLE && owner.anchor.getWindowVisibility() == View.VISIBLE) {
			try {
				cur = owner.query(owner.source, prefix, 50);
				if (cur != null) {
					// The count is read here, on the filter's worker thread, so any work a cursor
					// does on its first count is finished before the results reach the UI thread.
					cur.getCount();
				}
			} catch (RuntimeException e) {
				// A failing query is logged and treated as no results.
				Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.",
						e);
				cur = null;
			}
		} else {
			cur = null;
		}
		FilterResults filterResults = new FilterResults();
		if (cur != null) {
			filterResults.count = cur.getCount();
			filterResults.values = cur;
		} else {
			filterResults.count = 0;
			filterResults.values = null;
		}
		return filterResults;
	}

	@Override
	public void publishResults(CharSequence constraint, FilterResults results) {
		Cursor currentCursor = ((CursorListAdapter) owner).getCursor();
		Object values = results.values;
		// Null results keep the current cursor, and the same cursor is not swapped in again; only
		// a new, non-null cursor replaces it.
		if (values != null) {
			if (values != currentCursor) {
				Cursor newCursor = (Cursor) values;

				((CursorListAdapter) owner).changeCursor(newCursor);
			}
		}
	}
}
