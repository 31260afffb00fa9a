/*
 * Wraps an iterator as a Kotlin Sequence that can be iterated only once.
 */
package app.sequences;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public class IteratorSequences {

  public static final <T> Sequence<T> asSequence(Iterator<? extends T> iterator) {
    Intrinsics.checkNotNullParameter(iterator, "<this>");
    Sequence<T> sequence = new Sequence<T>() {

      @Override
      public Iterator<T> iterator() {
        // Every call hands back the same iterator, so the elements can be walked only once.
        return (Iterator<T>) iterator;
      }
    };
    Intrinsics.checkNotNullParameter(sequence, "<this>");
    // constrainOnce makes a second iterator() call throw IllegalStateException instead of handing
    // back the already drained iterator.
    return SequencesKt.constrainOnce(sequence);
  }
}
