package com.elvozo.games.classic.war.util;

import com.elvozo.util.map.BoundarySegment;
import com.elvozo.util.map.BoundedLocationsMap;
import com.elvozo.util.map.IdentityPoint;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * This implementation of BoundedLocationsMap wraps a provided instance and removes
 * small segments from it.
 */
public class BorderMassagingLocationsMap implements BoundedLocationsMap {
	private Collection<BoundarySegment> segments;
	private Set<IdentityPoint> locations;
	private IdentityPoint x0y0Owner;
	private IdentityPoint x1y0Owner;
	private IdentityPoint x0y1Owner;
	private IdentityPoint x1y1Owner;

	/**
	 * This constructor will modify the generated map by removing edges that are too short.
	 * The end points of each removed edge are joined, and the remaining edges are rebuilt
	 * using the joined vertices.
	 * @param voronoiMap The wrapped BoundedLocationsMap. If it is already a BorderMassagingLocationsMap,
	 * its data is used as is.
	 * @param filterLength A minimum edge length.  Smaller edges will be removed.
	 */
	public BorderMassagingLocationsMap(BoundedLocationsMap voronoiMap, double filterLength) {
		// An already massaged map is reused as is, and filterLength is then ignored.
		if(!(voronoiMap instanceof BorderMassagingLocationsMap)) {
			Collection<BoundarySegment> mutableSegments = voronoiMap.getSegments();
			segments = new HashSet<BoundarySegment>(mutableSegments.size());
			HashMap<Point2D,Collection<BoundarySegment>> pointSegments = new HashMap<Point2D,Collection<BoundarySegment>>(mutableSegments.size());
			// Remove short edges
			LinkedList<BoundarySegment> shortSegments = new LinkedList<BoundarySegment>();
			HashSet<BoundarySegment> interSegments = new HashSet<BoundarySegment>(mutableSegments.size());
			for(BoundarySegment segment : mutableSegments) {
				// These segments are left out of the result entirely, not just skipped for
				// shortening.
				if(segment.getDomainPoint2() == null) {
					// Edges to or from the map edge or empty space are not included.
					continue;
				}
				else if(segment.getVertex1().distance(segment.getVertex2()) < filterLength)
					shortSegments.add(segment);
				if(!pointSegments.containsKey(segment.getVertex1()))
					pointSegments.put(segment.getVertex1(), new LinkedList<BoundarySegment>());
				if(!pointSegments.containsKey(segment.getVertex2()))
					pointSegments.put(segment.getVertex2(), new LinkedList<BoundarySegment>());
				pointSegments.get(segment.getVertex1()).add(segment);
				pointSegments.get(segment.getVertex2()).add(segment);
				interSegments.add(segment);
			}
			HashMap<Point2D,Point2D> joinedPoints = new HashMap<Point2D,Point2D>(shortSegments.size());
			for(BoundarySegment shortSegment : shortSegments) {
				// Short segments never reach the output. Only their end points are merged.
				interSegments.remove(shortSegment);
				if(shortSegment.getVertex1().equals(shortSegment.getVertex2()))
					continue;
				// A vertex on an edge of the map is kept as the join target
				Point2D[] joiner;
				if(shortSegment.getVertex1().getX() == 0 || shortSegment.getVertex1().getY() == 0 || shortSegment.getVertex1().getX() == 1 || shortSegment.getVertex1().getY() == 1)
					joiner = new Point2D[]{shortSegment.getVertex2(),shortSegment.getVertex1()};
				else
					joiner = new Point2D[]{shortSegment.getVertex1(),shortSegment.getVertex2()};
				// A source joined before hands the join on from where its chain ends, so the ends
				// of both its short segments stay merged.
				while(joinedPoints.containsKey(joiner[0]))
					joiner[0] = joinedPoints.get(joiner[0]);
				// This keeps the join map free of cycles: a target is never already a source when
				// added. Without it, the while loops below could run forever.
				if(joiner[0].equals(joiner[1]) || joinedPoints.containsKey(joiner[1]))
					continue; // The target is already joined to another point.
				joinedPoints.put(joiner[0], joiner[1]);
			}
			// Rebuild the remaining edges using the joined vertices
			for(BoundarySegment segment : interSegments) {
				Point2D v1 = segment.getVertex1();
				Point2D v2 = segment.getVertex2();
				// Follows the chain to its final target, for example A→B→C gives C.
				while(joinedPoints.containsKey(v1))
					v1 = joinedPoints.get(v1);
				while(joinedPoints.containsKey(v2))
					v2 = joinedPoints.get(v2);
				segments.add(new BoundarySegment(new IdentityPoint(segment.getDomainPoint1()),new IdentityPoint(segment.getDomainPoint2()),new IdentityPoint(v1),new IdentityPoint(v2)));
			}
			Collection<Point2D> mutableLocations = voronoiMap.getLocations();
			locations = new HashSet<IdentityPoint>(mutableLocations.size());
			for(Point2D point:mutableLocations) {
				locations.add(new IdentityPoint(point));
			}
			x0y0Owner = new IdentityPoint(voronoiMap.getX0Y0Owner());
			x1y0Owner = new IdentityPoint(voronoiMap.getX1Y0Owner());
			x0y1Owner = new IdentityPoint(voronoiMap.getX0Y1Owner());
			x1y1Owner = new IdentityPoint(voronoiMap.getX1Y1Owner());
		}
		else {
			// The provided map has already been massaged, so its data is reused.
			segments = voronoiMap.getSegments();
			// The raw cast holds because the massaged map's locations are always built as
			// IdentityPoints in this constructor.
			locations = (Set<IdentityPoint>)(Set)voronoiMap.getLocations();
			x0y0Owner = (IdentityPoint)voronoiMap.getX0Y0Owner();
			x1y0Owner = (IdentityPoint)voronoiMap.getX1Y0Owner();
			x0y1Owner = (IdentityPoint)voronoiMap.getX0Y1Owner();
			x1y1Owner = (IdentityPoint)voronoiMap.getX1Y1Owner();
		}
	}

	@Override
	public Collection<BoundarySegment> getSegments() {
		// Returns a copy so callers cannot change the stored set.
		return new HashSet<BoundarySegment>(segments);
	}

	@Override
	public Set<Point2D> getLocations() {
		return new HashSet<Point2D>(locations);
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
		HashSet<IdentityPoint> retval = new HashSet<IdentityPoint>(4);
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
