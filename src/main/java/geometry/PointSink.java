/*
 * Callback that takes one point at a time as two doubles.
 */
package geometry;

/**
 * Receives points as x and y pairs (PointCollection.fillInto).
 */
public interface PointSink {
  void add(double x, double y);
}
