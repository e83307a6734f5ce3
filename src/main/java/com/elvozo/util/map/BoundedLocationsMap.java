package com.elvozo.util.map;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Set;

/**
 * A map of domain points to nearest neighbor domain points such that the nearest neighbor relationship is quantized to a collection of line segments.
 * Line segments are only included if they represent a boundary between two mapped regions.
 * Annotations are also provided to indicate what the mapped region is at the map bounds (corners at [0,0],[1,0],[0,1],[1,1]).
 *
 */
public interface BoundedLocationsMap {

	/**
	 * Labels for the four corners of the unit square that bounds the map.
	 * getSpecialPointsForLocation returns these same instances.
	 */
	public static final IdentityPoint X0Y0 = new IdentityPoint(new Point2D.Double(0,0));
	public static final IdentityPoint X1Y0 = new IdentityPoint(new Point2D.Double(1,0));
	public static final IdentityPoint X0Y1 = new IdentityPoint(new Point2D.Double(0,1));
	public static final IdentityPoint X1Y1 = new IdentityPoint(new Point2D.Double(1,1));

	/**
	 * The set of line segments (or points if both vertex1 and vertex2 of the segment are equal).
	 * Line segments are only included if they represent a boundary between two mapped regions.
	 * @return
	 */
	public Collection<BoundarySegment> getSegments();
	
	/**
	 * The set of locations.
	 * @return
	 */
	public Set<Point2D> getLocations();

	/**
	 * Each owner is the location whose region holds that corner. BasicBoundedLocationsMap requires
	 * it to be one of the locations.
	 */
	public Point2D getX0Y0Owner();
	
	public Point2D getX1Y0Owner();

	public Point2D getX0Y1Owner();

	public Point2D getX1Y1Owner();
	
	/**
	 * Finds any of the special points {@link BoundedLocationsMap#X0Y0}, {@link BoundedLocationsMap#X1Y0}, {@link BoundedLocationsMap#X0Y1}, {@link BoundedLocationsMap#X1Y1} that belong to this location.
	 * @param location
	 * @return A set of zero to four special point labels.
	 */
	public Set<IdentityPoint> getSpecialPointsForLocation(Point2D location);
	
}
