package geometry;

/**
 * Marker type of a point source (app.geometry.list.EmptyPointList); its callers use no members.
 */
public interface PointSource {
}
