/*
 * Mutable 2D point with public fields.
 */
package geometry;

import java.io.Serializable;

/**
 * A point in the plane; PointList holds these and reads x and y directly.
 */
public class Point implements Cloneable, Serializable {
  public double x;
  public double y;

  public Point(double x, double y) {
    this.x = x;
    this.y = y;
  }

  @Override
  public Object clone() {
    // Builds a fresh Point instead of calling super.clone, so no CloneNotSupportedException can
    // arise.
    return new Point(x, y);
  }

  @Override
  public String toString() {
    return "(" + x + ", " + y + ")";
  }
}
