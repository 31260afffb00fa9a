/*
 * Provides a single shared, serializable point source with no members of its own.
 */
package app.geometry.list;

import geometry.PointSource;

import java.io.Serializable;

public final class EmptyPointList implements PointSource, Serializable {
  public static EmptyPointList INSTANCE = new EmptyPointList();
}
