package app.search;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import androidx.appcompat.widget.w0_2;

public class SuggestionFilter extends Filter {

	public Owner owner;

	public SuggestionFilter(Owner owner) {
		this.owner = owner;
	}

	public interface Owner {

	}

	@Override
	public CharSequence convertResultToString(Object result) {
		return ((w0_2) owner).c((Cursor) result);
	}

	@Override
	public FilterResults performFiltering(CharSequence constraint) {
		Cursor cur = null;
		w0_2 owner = ((w0_2) this.owner);

		// A null constraint is queried as an empty prefix.
		String prefix = (constraint == null) ? "" : constraint.toString();
		// Queries only while owner.p and its window are both VISIBLE; otherwise no results.
		if (owner.p.getVisibility() == View.VISIBLE && owner.p.getWindowVisibility() == View.VISIBLE) {
			try {
				cur = owner.g(owner.q, prefix, 50);
				if (cur != null) {
					// Touches the cursor inside the try so its exceptions are caught below.
					cur.getCount();
				}
			} catch (RuntimeException e) {
				Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.",
						e);
				// A failing query is logged and handled as no results.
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
		Cursor currentCursor = ((CursorListAdapter) owner).cursor;
		Object values = results.values;
		// Null results and the cursor already shown leave the adapter unchanged.
		if (values != null) {
			if (values != currentCursor) {
				Cursor newCursor = (Cursor) values;

				((w0_2) owner).b(newCursor);
			}
		}
	}
}
