package z4;

import a4.e_2;

import java.util.Iterator;

import k2.j1_2;

public class d_2 extends j1_2 {

  public static final <T> b_2<T> y(Iterator<? extends T> iterator) {
    e_2.h(iterator, "<this>");
    b_2<T> sequence = new b_2<T>() {

      @Override
      public Iterator<T> iterator() {
        // Every call hands back the same iterator, so the elements can be walked only once.
        return (Iterator<T>) iterator;
      }
    };
    e_2.h(sequence, "<this>");
    if (!(sequence instanceof a_2)) {
      return new a_2<>(sequence);
    }
    return sequence;
  }
}
