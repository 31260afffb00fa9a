/*
 * Collects a sequence into a read-only list, and exposes asSequence as well by extending
 * IteratorSequences.
 */
package app.sequences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;

public final class Sequences extends IteratorSequences {

  public static final <T> List<T> toList(Sequence<? extends T> sequence) {
    ArrayList<T> list = new ArrayList<>();
    Iterator<? extends T> it = sequence.iterator();
    // Drains the iterator fully, so an endless sequence never returns.
    while (it.hasNext()) {
      list.add(it.next());
    }
    // optimizeReadOnlyList turns zero or one element into Kotlin's empty or singleton list.
    return CollectionsKt.optimizeReadOnlyList(list);
  }
}
