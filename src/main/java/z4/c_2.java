package z4;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;

public final class c_2 extends d_2 {

  public static final <T> List<T> z(Sequence<? extends T> sequence) {
    ArrayList arrayList = new ArrayList();
    Iterator<? extends T> it = sequence.iterator();
    // Drains the iterator fully, so an endless sequence never returns.
    while (it.hasNext()) {
      arrayList.add(it.next());
    }
    return CollectionsKt.optimizeReadOnlyList(arrayList);
  }
}
