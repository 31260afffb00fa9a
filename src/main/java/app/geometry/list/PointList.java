/*
 * Wraps an array of points as a point collection: the indexed getters read straight from the
 * array, clone builds a new list of cloned points, fillInto streams coordinate pairs into a sink,
 * and toString prints a bracketed list.
 */
package app.geometry.list;

import geometry.Point;
import geometry.PointCollection;
import geometry.PointSink;

import java.io.Serializable;

public class PointList implements PointCollection, Serializable {
  public Point[] items;
  
  /**
   * A null array becomes an empty one, so size, fillInto and toString see length 0 instead of
   * throwing.
   */
  public PointList(Point[] points) {
    this.items = points;
    if (points == null)
      this.items = new Point[0]; 
  }
  
  @Override
  public double getX(int index) {
    return (this.items[index]).x;
  }
  
  @Override
  public double getY(int index) {
    return (this.items[index]).y;
  }
  
  @Override
  public Object clone() {
    // Deep copy: every point is cloned, so changing a copied point leaves this list's point alone;
    // a null entry throws here.
    Point[] copies = new Point[this.items.length];
    for (int i = 0;; i++) {
      if (i < this.items.length) {
        copies[i] = (Point)this.items[i].clone();
      } else {
        return new PointList(copies);
      } 
    } 
  }
  
  @Override
  public Point getItem(int index) {
    return this.items[index];
  }
  
  @Override
  public Point[] getItems() {
    return this.items;
  }
  
  @Override
  public PointSink fillInto(PointSink sink) {
    // Adds each point's x and y in array order, then returns the same sink it was given.
    for (int i = 0;; i++) {
      if (i < this.items.length) {
        Point point = this.items[i];
        sink.add(point.x, point.y);
      } else {
        return sink;
      } 
    } 
  }
  
  @Override
  public int size() {
    return this.items.length;
  }
  
  @Override
  public String toString() {
    Point[] points = this.items;
    // Two points print as "(p0, p1)" and an empty list as "()".
    if (points.length > 0) {
      StringBuffer stringBuffer = new StringBuffer(17 * points.length);
      stringBuffer.append('(');
      stringBuffer.append(this.items[0]);
      for (int i = 1;; i++) {
        if (i < points.length) {
          stringBuffer.append(", ");
          stringBuffer.append(this.items[i]);
        } else {
          return stringBuffer.append(')').toString();
        } 
      } 
    } 
    return "()";
  }
}
