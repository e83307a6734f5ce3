/*
 * Builds a snapshot of another bounded locations map in which every segment point, location and
 * corner owner is wrapped in an IdentityPoint. A source that is already an
 * ImmutableBoundedLocationsMap is not rewrapped; its getter copies and owners are taken over with
 * casts. The getters return fresh HashSet copies, so callers never hold the stored collections.
 */
package com.elvozo.util.map;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * An immutable bounded locations map.
 */
public class ImmutableBoundedLocationsMap implements BoundedLocationsMap{
	private Collection<BoundarySegment> segments;
	private Set<IdentityPoint> locations;
	private IdentityPoint x0y0Owner;
	private IdentityPoint x1y0Owner;
	private IdentityPoint x0y1Owner;
	private IdentityPoint x1y1Owner;
	
	/**
	 * Copies the given map, wrapping its points as identity points.
	 * Segments without a second domain point are left out.
	 * @param voronoiMap
	 */
	public ImmutableBoundedLocationsMap(BoundedLocationsMap voronoiMap){
		if(!(voronoiMap instanceof ImmutableBoundedLocationsMap)){
			Collection<BoundarySegment> mutableSegments = voronoiMap.getSegments();
			// BoundarySegment does not override equals, so this HashSet keeps every distinct
			// segment object.
			segments = new HashSet<>(mutableSegments.size());
			for(BoundarySegment segment : mutableSegments) {
				// Only a null second domain point drops a segment; the first domain point and both
				// vertices are wrapped without any check.
				if(segment.getDomainPoint2()!=null) {
					segments.add(new BoundarySegment(
						new IdentityPoint(segment.getDomainPoint1()),
						new IdentityPoint(segment.getDomainPoint2()),
						new IdentityPoint(segment.getVertex1()),
						new IdentityPoint(segment.getVertex2()))
					);
				}
			}
			Collection<Point2D> mutableLocations = voronoiMap.getLocations();
			locations = new HashSet<>(mutableLocations.size());
			for(Point2D point : mutableLocations)
				locations.add(new IdentityPoint(point));
			x0y0Owner = new IdentityPoint(voronoiMap.getX0Y0Owner());
			x1y0Owner = new IdentityPoint(voronoiMap.getX1Y0Owner());
			x0y1Owner = new IdentityPoint(voronoiMap.getX0Y1Owner());
			x1y1Owner = new IdentityPoint(voronoiMap.getX1Y1Owner());
		}
		else{
			// getSegments on the source returns a new HashSet, so no collection is shared with it.
			segments = voronoiMap.getSegments();
			// The source's getLocations copies a set that holds only IdentityPoints, so this
			// unchecked double cast matches the real element type.
			locations = (Set<IdentityPoint>)(Set) voronoiMap.getLocations();
			// The source's owners were stored as IdentityPoints, so these casts succeed.
			this.x0y0Owner = (IdentityPoint) voronoiMap.getX0Y0Owner();
			this.x1y0Owner = (IdentityPoint) voronoiMap.getX1Y0Owner();
			this.x0y1Owner = (IdentityPoint) voronoiMap.getX0Y1Owner();
			this.x1y1Owner = (IdentityPoint) voronoiMap.getX1Y1Owner();
		}
	}

	@Override
	public Collection<BoundarySegment> getSegments() {
		return new HashSet<>(segments);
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
		
		// The checks are independent, so a location owning several corners gets several labels.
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
