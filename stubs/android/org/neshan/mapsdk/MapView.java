// Stand-in for the Neshan map SDK's MapView (not the real library), written from the app's calls.
// A plain View: it draws nothing, keeps the camera, the markers and the polygons, and calls its
// listeners as a map does when the camera moves.
package org.neshan.mapsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.model.Marker;
import org.neshan.mapsdk.model.Polygon;

public class MapView extends View {
    /** Reason passed to the move listeners: the move was asked for through this API. */
    private static final int REASON_API = 0;

    public interface OnCameraMoveStartListener {
        void onCameraMoveStart(int reason);
    }

    public interface OnCameraMoveFinishedListener {
        void onCameraMoveFinished(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        void OnMarkerClicked(Marker marker);
    }

    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private OnCameraMoveStartListener moveStartListener;
    private OnCameraMoveFinishedListener moveFinishedListener;
    private OnCameraIdleListener idleListener;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored in this stub, unlike Neshan's MapView, which switches the map style.
     */
    public void setMapStyle(int mapStyle) { }

    public void setPoiEnabled(boolean poiEnabled) { }

    /** Moves at once (the duration is not animated): move-start, move-finished, then idle. */
    public void moveCamera(LatLng target, float duration) {
        notifyMoveStart();
        cameraTarget = target;
        notifyMoveFinished();
    }

    /** Changes the zoom at once; the camera only moves (and tells its listeners) when it differs. */
    public void setZoom(float zoom, float duration) {
        if (zoom == this.zoom) return;
        notifyMoveStart();
        this.zoom = zoom;
        notifyMoveFinished();
    }

    public LatLng getCameraTargetPosition() {
        return cameraTarget;
    }

    public void setOnCameraMoveStartListener(OnCameraMoveStartListener listener) {
        moveStartListener = listener;
    }

    public void setOnCameraMoveFinishedListener(OnCameraMoveFinishedListener listener) {
        moveFinishedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    /**
     * The listener is dropped here, so marker taps never reach the app, unlike Neshan's map, which
     * calls it when a marker is tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void addMarker(Marker marker) {
        markers.add(marker);
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    public void addPolygon(Polygon polygon) {
        polygons.add(polygon);
    }

    public void removePolygon(Polygon polygon) {
        polygons.remove(polygon);
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The polygons on the map, in the order they were added. */
    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(polygons);
    }

    private void notifyMoveStart() {
        if (moveStartListener != null) moveStartListener.onCameraMoveStart(REASON_API);
    }

    private void notifyMoveFinished() {
        if (moveFinishedListener != null) moveFinishedListener.onCameraMoveFinished(REASON_API);
        if (idleListener != null) idleListener.onCameraIdle();
    }
}
