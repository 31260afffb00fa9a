package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.FrameLayout;
import app.search.CursorListAdapter;
import app.shadow.ShadowPainter;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.welnodex.user.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 16: the library pieces that need Android classes. */
@RunWith(RobolectricTestRunner.class)
public class AndroidPiecesTest {

  /** Suggestions source: words starting with selectionArgs[0], at most the "limit" parameter. */
  public static class Words extends ContentProvider {
    static final String[] WORDS = { "apple", "apricot", "banana", "avocado" };

    @Override public boolean onCreate() { return true; }

    @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
      int limit = Integer.parseInt(uri.getQueryParameter("limit"));
      MatrixCursor c = new MatrixCursor(new String[] { "_id", "suggest_text_1" });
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
    int[] got = { -1 };
    f.filter(q, n -> got[0] = n); // Robolectric filters synchronously
    return got[0];
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  @Test
  public void shadowPainterDerivesAlphasFromTheColor() {
    ShadowPainter p = new ShadowPainter();
    assertEquals(0x44000000, p.startColor);
    assertEquals(0x14000000, p.midColor);
    assertEquals(0, p.endColor);
    p.setShadowColor(0xFFFF0000);
    assertEquals(0x44FF0000, p.startColor);
    assertEquals(0x44FF0000, p.colorPaint.getColor());
  }

  @Test
  public void suggestionFilterSwapsInTheQueriedCursor() {
    Robolectric.setupContentProvider(Words.class, "test.suggest");
    View anchor = new View(ctx) {
      @Override public int getWindowVisibility() { return VISIBLE; }
    };
    CursorListAdapter adapter = new CursorListAdapter(ctx, anchor, Uri.parse("content://test.suggest/words"));
    Filter f = adapter.getFilter();
    assertEquals(2, filter(f, "ap"));
    Cursor shown = adapter.getCursor();
    assertEquals(2, shown.getCount());
    shown.moveToFirst();
    assertEquals("apple", f.convertResultToString(shown).toString());

    // Anchor gone: no query, no results, the adapter keeps its cursor.
    anchor.setVisibility(View.GONE);
    assertEquals(0, filter(f, "a"));
    assertSame(shown, adapter.getCursor());
    adapter.changeCursor(null);
  }

  @Test
  public void expandableTextViewReadsAttributesAndToggles() {
    ExpandableTextView attrs = new ExpandableTextView(ctx, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.maxCollapsedLines, "2").addAttribute(R.attr.animDuration, "100")
        .addAttribute(R.attr.animAlphaStart, "0.5").build());
    assertEquals(2, attrs.maxCollapsedLines);
    assertEquals(100, attrs.animationDuration);
    assertEquals(0.5f, attrs.collapsedAlpha, 0f);

    // As the support FAQ's rows build it.
    FrameLayout parent = new FrameLayout(ctx);
    View row = LayoutInflater.from(ctx).inflate(R.layout.recycler_exp, parent, false);
    ExpandableTextView v = row.findViewById(R.id.expand_text_view);
    assertEquals(View.GONE, v.getVisibility());
    StringBuilder text = new StringBuilder("line 0");
    for (int i = 1; i < 20; i++) text.append("\nline ").append(i);
    v.setText(text);
    assertEquals(View.VISIBLE, v.getVisibility());
    assertEquals(text.toString(), v.getText().toString());

    boolean[] expanded = { false };
    v.setOnExpandStateChangeListener((tv, isExpanded) -> expanded[0] = isExpanded);
    row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    row.layout(0, 0, 480, row.getMeasuredHeight());
    assertEquals(8, v.expandableText.getMaxLines());
    assertEquals(View.VISIBLE, v.expandCollapseButton.getVisibility());
    v.expandCollapseButton.performClick();
    assertFalse(v.collapsed);
    idle();
    assertTrue(expanded[0]);
    assertFalse(v.animating);
    assertSame(v.collapseDrawable, v.expandCollapseButton.getDrawable());
    v.expandCollapseButton.performClick();
    assertTrue(v.collapsed);
    assertSame(v.expandDrawable, v.expandCollapseButton.getDrawable());
    idle();
    assertFalse(expanded[0]);
    assertEquals(v.collapsedHeight, v.getLayoutParams().height);

    v.setText("");
    assertEquals(View.GONE, v.getVisibility());
  }
}
