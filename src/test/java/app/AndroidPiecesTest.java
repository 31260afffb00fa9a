/*
 * Robolectric tests of the shadow painter's colors, the suggestion filter over a content provider,
 * and the expandable text view's XML attributes. An in-test ContentProvider serves fixed words,
 * and a helper turns the filter's callback into a return value.
 */
package app;

import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.Filter;
import app.search.CursorListAdapter;
import app.search.SuggestionFilter;
import app.shadow.ShadowPainter;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.welnodex.user.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library pieces that need Android classes. */
@RunWith(RobolectricTestRunner.class)
public class AndroidPiecesTest {

  /** Suggestions source: words starting with selectionArgs[0], at most the "limit" parameter. */
  public static class Words extends ContentProvider {
    static final String[] WORDS = { "apple", "apricot", "banana", "avocado" };

    @Override public boolean onCreate() { return true; }

    @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
      // The adapter's query puts the row limit in the "limit" parameter; parseInt throws if it is
      // absent.
      int limit = Integer.parseInt(uri.getQueryParameter("limit"));
      MatrixCursor c = new MatrixCursor(new String[] { "_id", "suggest_text_1" });
      // Keeps words in array order and counts rows with the cursor itself. For "ap" that yields
      // apple and apricot, while avocado fails the prefix.
      for (String w : WORDS) if (w.startsWith(args[0]) && c.getCount() < limit) c.addRow(new Object[] { c.getCount(), w });
      return c;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  private final Context ctx = RuntimeEnvironment.getApplication();

  private static int filter(Filter f, String q) {
    // A one-element array lets the lambda write the count; -1 stays when the callback never runs.
    int[] got = { -1 };
    f.filter(q, n -> got[0] = n); // Robolectric filters synchronously
    return got[0];
  }

  @Test
  public void shadowPainterDerivesAlphasFromTheColor() {
    ShadowPainter p = new ShadowPainter();
    assertEquals(0x44000000, p.startColor);
    assertEquals(0x14000000, p.midColor);
    assertEquals(0, p.endColor);
    // Per the asserts, a new color keeps startColor's alpha byte and takes the new RGB, and
    // colorPaint follows it.
    p.setShadowColor(0xFFFF0000);
    assertEquals(0x44FF0000, p.startColor);
    assertEquals(0x44FF0000, p.colorPaint.getColor());
  }

  @Test
  public void suggestionFilterSwapsInTheQueriedCursor() {
    Robolectric.setupContentProvider(Words.class, "test.suggest");
    View anchor = new View(ctx) {
      // Overriding getWindowVisibility makes the unattached view count as in a visible window,
      // which leaves setVisibility as the only switch.
      @Override public int getWindowVisibility() { return VISIBLE; }
    };
    CursorListAdapter adapter = new CursorListAdapter(ctx, anchor, Uri.parse("content://test.suggest/words"));
    Filter f = new SuggestionFilter(adapter);
    // Two words match "ap", and the adapter then holds a cursor with those rows.
    assertEquals(2, filter(f, "ap"));
    Cursor shown = adapter.getCursor();
    assertEquals(2, shown.getCount());
    shown.moveToFirst();
    assertEquals("apple", f.convertResultToString(shown).toString());

    // Anchor gone: no query, no results, the adapter keeps its cursor.
    anchor.setVisibility(View.GONE);
    // Although the provider has words starting with "a", the hidden anchor yields 0 results.
    assertEquals(0, filter(f, "a"));
    assertSame(shown, adapter.getCursor());
    // changeCursor(null) closes the MatrixCursor the adapter still held.
    adapter.changeCursor(null);
  }

  @Test
  public void expandableTextViewReadsItsAttributes() {
    ExpandableTextView attrs = new ExpandableTextView(ctx, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.maxCollapsedLines, "2").addAttribute(R.attr.animDuration, "100")
        .addAttribute(R.attr.animAlphaStart, "0.5").build());
    // Each field holds its parsed attribute; the float compare has zero tolerance, so 0.5 must
    // come through exactly.
    assertEquals(2, attrs.maxCollapsedLines);
    assertEquals(100, attrs.animationDuration);
    assertEquals(0.5f, attrs.collapsedAlpha, 0f);
  }
}
