/*
 * Holds a caller's boundary segments, its set of locations and the four locations owning the
 * unit-square corners, checking at construction that each corner owner is one of the locations.
 * Both collections are kept by reference, so later changes through the caller's own references
 * show through, while the getters return fresh copies. getSpecialPointsForLocation compares a
 * location with each owner and returns the matching corner labels.
 */
package com.elvozo.util.map;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A bounded locations map backed by the given segments and locations.
 */
public class BasicBoundedLocationsMap implements BoundedLocationsMap{
	private Collection<BoundarySegment> segments;
	private Set<Point2D> locations;
	private Point2D x0y0Owner;
	private Point2D x1y0Owner;
	private Point2D x0y1Owner;
	private Point2D x1y1Owner;
	
	/**
	 * @param segments
	 * @param locations
	 * @param x0y0Owner
	 * @param x1y0Owner
	 * @param x0y1Owner
	 * @param x1y1Owner
	 * @throws IllegalArgumentException if any owner is not one of the locations.
	 */
	public BasicBoundedLocationsMap(Collection<BoundarySegment> segments,Set<Point2D> locations,Point2D x0y0Owner,Point2D x1y0Owner,Point2D x0y1Owner,Point2D x1y1Owner){
		this.segments = segments;
		this.locations = locations;
		// contains uses Point2D equals, which compares coordinates, so an owner passes if it
		// matches a location's coordinates even when it is a different object.
		if((locations.contains(x0y0Owner))&&(locations.contains(x1y0Owner))&&(locations.contains(x0y1Owner))&&(locations.contains(x1y1Owner))) {
			this.x0y0Owner = x0y0Owner;
			this.x1y0Owner = x1y0Owner;
			this.x0y1Owner = x0y1Owner;
			this.x1y1Owner = x1y1Owner;
		}
		else
			throw new IllegalArgumentException("All owners must also be locations.");
	}

	@Override
	public Collection<BoundarySegment> getSegments() {
		return new ArrayList<>(segments);
	}

	@Override
	public Set<Point2D> getLocations() {
		return new HashSet<>(locations);
	}

	@Override
	public Point2D getX0Y0Owner() {
		return x0y0Owner;
	}

	@Override
	public Point2D getX1Y0Owner() {
		return x1y0Owner;
	}

	@Override
	public Point2D getX0Y1Owner() {
		return x0y1Owner;
	}

	@Override
	public Point2D getX1Y1Owner() {
		return x1y1Owner;
	}

	@Override
	public Set<IdentityPoint> getSpecialPointsForLocation(Point2D location) {
		HashSet<IdentityPoint> retval = new HashSet<>(4);
		
		// The four checks are independent, so one location owning all four corners yields all four
		// labels, and a non-owner yields an empty set.
		if(x0y0Owner.equals(location))
			retval.add(X0Y0);
		if(x1y0Owner.equals(location))
			retval.add(X1Y0);
		if(x0y1Owner.equals(location))
			retval.add(X0Y1);
		if(x1y1Owner.equals(location))
			retval.add(X1Y1);
		
		return retval;
	}
}
