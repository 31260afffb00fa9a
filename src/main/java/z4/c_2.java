package z4;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class c_2 extends d_2 {

  public static final <T> List<T> z(b_2<? extends T> sequence) {
    ArrayList arrayList = new ArrayList();
    Iterator<? extends T> it = sequence.iterator();
    // Drains the iterator fully, so an endless sequence never returns.
    while (it.hasNext()) {
      arrayList.add(it.next());
    }
    return b3.a_2.g(arrayList);
  }
}
