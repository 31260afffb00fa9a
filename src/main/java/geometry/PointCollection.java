/*
 * Read-only view of points by index, plus a way to stream them into a PointSink.
 */
package geometry;

/**
 * An indexed sequence of points (app.geometry.list.PointList).
 */
public interface PointCollection {
  int size();

  double getX(int index);

  double getY(int index);

  Point getItem(int index);

  Point[] getItems();

  /** Adds every point's x and y to sink, in order, and returns sink. */
  PointSink fillInto(PointSink sink);
}
