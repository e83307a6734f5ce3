/*
 * Builds a map of three locations with two borders, wraps it in BorderMassagingLocationsMap with
 * threshold .01, and checks that the short border is removed.
 */
package com.elvozo.games.classic.war.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elvozo.util.map.BasicBoundedLocationsMap;
import com.elvozo.util.map.BoundarySegment;
import com.elvozo.util.map.BoundedLocationsMap;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * A short border is removed and its ends are joined, keeping the end that lies on the map's edge.
 */
public class BorderMassagingLocationsMapTest {
	@Test
	void shortBorderIsJoinedToItsEndOnTheMapEdge() {
		Point2D a = new Point2D.Double(.25, .75);
		Point2D b = new Point2D.Double(.75, .75);
		Point2D c = new Point2D.Double(.5, .25);
		Point2D top = new Point2D.Double(.5, 1);
		// The a-b border runs from top to near, .005 long, so it is under the .01 threshold; the
		// a-c border runs from near to middle, .495 long.
		Point2D near = new Point2D.Double(.5, .995);
		Point2D middle = new Point2D.Double(.5, .5);
		BoundedLocationsMap map = new BasicBoundedLocationsMap(List.of(
				new BoundarySegment(a, b, top, near),
				new BoundarySegment(a, c, near, middle)), Set.of(a, b, c), c, c, a, b);
		BoundedLocationsMap massaged = new BorderMassagingLocationsMap(map, .01);
		assertEquals(1, massaged.getSegments().size());
		BoundarySegment kept = massaged.getSegments().iterator().next();
		// The a-c border keeps its domain points and its middle vertex, but its end at near
		// becomes top, which lies on the edge y = 1.
		assertEquals(List.of(a, c, top, middle), List.of(kept.getDomainPoint1(), kept.getDomainPoint2(), kept.getVertex1(), kept.getVertex2()));
	}
}
