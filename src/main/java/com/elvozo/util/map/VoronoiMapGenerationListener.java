package com.elvozo.util.map;

import java.awt.geom.Point2D;

/**
 * A listener that can be injected into a {@link VoronoiMapGenerator} to receive callbacks as the map is generated.
 * This listener can be used to update UI representations or log process status.
 */
public interface VoronoiMapGenerationListener {
	/**
	 * A call is made to this listener method prior to any other listener method calls.
	 * This method is called once with all of the initial (non-bounds point) domain points.
	 * @param domainPoints
	 */
	public void setPoints(Point2D[] domainPoints);
	/**
	 * Called when a domain point is added.
	 * @param point
	 * @param elementId
	 */
	public void pointAdded(Point2D point,String elementId);
	/**
	 * Called when a parabolic arc is consolidated to zero length and no longer exists as a parabola segment.
	 * @param point The center domain point.
	 * @param sweepLineY
	 */
	public void arcConsolidated(Point2D point, double sweepLineY);
	/**
	 * Called when a consolidation event creates a new finite length line segment.
	 * @param segment
	 * @param sweepLineY
	 * @param breakpointStartDomainPoint
	 * @param breakpointEndDomainPoint
	 * @param intermediateArcDomainPoint
	 * @param breakpointStartId
	 * @param breakpointEndId
	 */
	public void lineSegmentAdded(BoundarySegment segment, double sweepLineY, Point2D breakpointStartDomainPoint, Point2D breakpointEndDomainPoint, Point2D intermediateArcDomainPoint, String breakpointStartId, String breakpointEndId);
}
