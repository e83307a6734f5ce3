package com.elvozo.util.map;

import java.awt.geom.Point2D;

/**
 * BoundarySegments contain a line segment within a bounded versonoi map. 
 * This element of the map is composed of the perpindicular bisector of domainPoint1 and domainPoint2, to the extent that this bisector is contained within the bounds of the voronoi map.
 * Note that if both vertex1 and vertex2 are the same, then the line segment for this boundary element is a point (an infinitesimally small line segment).
 */
public class BoundarySegment{
	/**
	 * The two vertices may be equal, which makes the segment a single point.
	 */
	private Point2D vertex1 = null;
	private Point2D vertex2 = null;
	private Point2D domainPoint1;
	/**
	 * The second domain point may be null; ImmutableBoundedLocationsMap leaves such segments out
	 * when copying.
	 */
	private Point2D domainPoint2;

	/**
	 * @param domainPoint1
	 * @param domainPoint2
	 * @param vertex1
	 * @param vertex2
	 */
	public BoundarySegment(Point2D domainPoint1,Point2D domainPoint2,Point2D vertex1,Point2D vertex2){
		// Values are stored as given, with no null checks. There are no setters, and equals and
		// hashCode are not overridden, so sets compare segments by identity.
		this.domainPoint1 = domainPoint1;
		this.domainPoint2 = domainPoint2;
		this.vertex1 = vertex1;
		this.vertex2 = vertex2;
	}

	public Point2D getVertex1(){
		return vertex1;
	}

	public Point2D getVertex2(){
		return vertex2;
	}

	public Point2D getDomainPoint1(){
		return domainPoint1;
	}

	public Point2D getDomainPoint2(){
		return domainPoint2;
	}

	@Override
	public String toString(){
		return "VoronoiMapSegment [vertex1="+vertex1+", vertex2="+vertex2+", domainPoint1="+domainPoint1+", domainPoint2="+domainPoint2+"]";
	}
}
