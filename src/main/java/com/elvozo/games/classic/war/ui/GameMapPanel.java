/*
 * Turns the game's location map into drawable cells once, in the constructor, then paints them in
 * a zoomable, pannable window and reports clicks on locations to registered listeners. The
 * constructor groups boundary segments by location and links their vertices into a directed trail
 * for each cell. It fills gaps with corner points, or by joining chains in angular order, then
 * walks the trail into a closed path while summing its area; it also bends each tunnel route into
 * a curve. Map coordinates are proportions of the panel. The zoom index and viewport are shared
 * state: the wheel handler writes them, and paint and the click handlers read them.
 */
package com.elvozo.games.classic.war.ui;

import com.elvozo.games.classic.war.Driver;
import com.elvozo.games.classic.war.UIDriver;
import com.elvozo.games.classic.war.structure.GameState;
import com.elvozo.games.classic.war.structure.GameState.LocationTunnelRoute;
import com.elvozo.util.map.BoundarySegment;
import com.elvozo.util.map.BoundedLocationsMap;
import com.elvozo.util.map.IdentityPoint;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class GameMapPanel extends JPanel {
	/**
	 * Zoom factors from most zoomed in (121) down to 1, the whole map. The wheel handler moves the
	 * index by the wheel rotation, and the viewport side is the reciprocal of the chosen factor,
	 * e.g. factor 2 shows a window half the map wide.
	 */
	private double[] zoomLevels = {121,110,100,90,82.5,77.5,65,60,55,50,45,40,36.6,33.3,30,27.5,25,22,20,17.7,16.1,14.6,13.3,12.1,11,10,9,8.25,7.75,7,6.5,6,5.5,5,4.5,4,3.66,3.33,3,2.75,2.5,2.2,2,1.77,1.61,1.46,1.33,1.21,1.1,1};
	/**
	 * Starts at the last entry, factor 1, which matches the full-map viewport below.
	 */
	private int currentZoomLevelIndex = zoomLevels.length-1;
	// Viewport is the window to the map as a proportion of overall size in both x and y directions.
	private Rectangle2D viewport = new Rectangle2D.Double(0,0,1,1);
	/**
	 * Recomputed on each wheel event as the map point under the cursor.
	 */
	private Point2D mapZoomPoint; // A point that should stay in relatively the same place as the viewport is zoomed in or out.
	
	/**
	 * Filled cell per location, in map units. A location with no boundary segments gets no entry,
	 * so it is never filled or labeled.
	 */
	private Map<Point2D,ShapeAndArea> locationShapes;
	/**
	 * Tunnel curves in map units, scaled to pixels at paint time.
	 */
	private Map<LocationTunnelRoute,GeneralPath> tunnelPaths;

	/**
	 * Guarded by synchronizing on the set itself in add, remove and notification, so listeners can
	 * change while events are delivered.
	 */
	private HashSet<MapListener> mapListeners = new HashSet<>();
	
	private MapStyler mapStyler;
	
	/**
	 * Reads the map from the current game state, so one must exist before the panel is built.
	 * Shapes and tunnel paths are computed here once and are not rebuilt if the map changes later.
	 */
	public GameMapPanel(MapStyler mapStyler) {
		this.mapStyler = mapStyler;
		BoundedLocationsMap map = UIDriver.getDriver().getGameState().getVoronoiMap();
		Collection<Point2D> locations = map.getLocations();
		locationShapes = new HashMap<>(locations.size());
		Collection<BoundarySegment> segments = map.getSegments();
		// Each location maps to every segment that names it as either domain point. Every domain
		// point must be among getLocations, or get returns null and the add throws
		// NullPointerException.
		HashMap<Point2D,HashSet<BoundarySegment>> locationBounds = new HashMap<>(locations.size());
		for(Point2D location:locations) {
			locationBounds.put(location, new HashSet<BoundarySegment>());
		}
		for(BoundarySegment segment:segments) {
			locationBounds.get(segment.getDomainPoint1()).add(segment);
			// A segment with no second domain point belongs to one cell only.
			if(segment.getDomainPoint2()!=null)
				locationBounds.get(segment.getDomainPoint2()).add(segment);
			else
				System.out.println("Testing: "+segment);
		}
		
		System.out.println("GameMapPanel() processing locations");
		Point2D startingPoint;
		for(Point2D location:locations) {
			System.out.println("A");
			HashSet<BoundarySegment> localSegments = locationBounds.get(location);
			Set<IdentityPoint> specialPoints = map.getSpecialPointsForLocation(location);
			// pointTrail maps each vertex to the next vertex around this cell, and
			// reversePointTrail holds the same links backwards, so chains can be walked either
			// way.
			HashMap<Point2D,Point2D> pointTrail = new HashMap<>(localSegments.size()+specialPoints.size());
			HashMap<Point2D,Point2D> reversePointTrail = new HashMap<>(localSegments.size()+specialPoints.size());
			startingPoint = null;
			System.out.println("B");
			for(BoundarySegment localSegment : localSegments) {
				if(localSegment.getDomainPoint2() == null) {
					System.out.println("Null domain point 2 found:");
					System.out.println(localSegment.getDomainPoint1());
				}
				// Set before the skip test, so after the loop it holds vertex1 of whichever
				// segment the set yields last; on a closed ring any vertex serves as the start.
				startingPoint = localSegment.getVertex1();
				// Skips zero-length segments and segments whose reverse link is already stored, so
				// a pair of vertices never links both ways.
				if(localSegment.getVertex1().equals(localSegment.getVertex2()) || localSegment.getVertex1().equals(pointTrail.get(localSegment.getVertex2())))
					continue;
				// The direction depends on which domain point is this location, so a shared
				// segment is stored in opposite directions for its two cells. A later segment from
				// the same start vertex overwrites the earlier link.
				if(localSegment.getDomainPoint1().equals(location)) {
					pointTrail.put(localSegment.getVertex1(), localSegment.getVertex2());
					reversePointTrail.put(localSegment.getVertex2(), localSegment.getVertex1());
				}
				else {
					pointTrail.put(localSegment.getVertex2(), localSegment.getVertex1());
					reversePointTrail.put(localSegment.getVertex1(), localSegment.getVertex2());
				}
			}
			
			System.out.println("C");	
			// Special points are added to the ring in angular order around the location and joined
			// to the existing chain at its first point. A trail that is already a closed ring meets
			// its corner in a single point, so it is drawn as it is.
			if(specialPoints.size()>0 && !pointTrail.keySet().containsAll(pointTrail.values())) {
				System.out.println("C1");
				// Walks back to the head of the chain, a point with no predecessor.
				while(reversePointTrail.containsKey(startingPoint)) {
					startingPoint = reversePointTrail.get(startingPoint);
				}
				// The chain start is sorted among the special points. A set, since a corner can also
				// be a vertex.
				HashSet<Point2D> boundaryPoints = new HashSet<>(specialPoints);
				boundaryPoints.add(startingPoint);
				// A cell that meets the map's edge in several places has more chains: their ends
				// and starts are sorted in too, so the edge between them is joined as well.
				Point2D chainEnd = startingPoint;
				// Follows successors to the tail of the chain that starts at startingPoint.
				while(pointTrail.containsKey(chainEnd))
					chainEnd = pointTrail.get(chainEnd);
				// Each successor that has no successor of its own, other than chainEnd, ends
				// another chain. Both its tail and its head are sorted in, so the open stretch
				// between chains gets linked.
				for(Point2D gapValue : pointTrail.values()) {
					if(pointTrail.containsKey(gapValue) || gapValue.equals(chainEnd))
						continue;
					boundaryPoints.add(gapValue);
					Point2D chainStart = gapValue;
					while(reversePointTrail.containsKey(chainStart))
						chainStart = reversePointTrail.get(chainStart);
					boundaryPoints.add(chainStart);
				}
				Point2D[] pointArray = boundaryPoints.toArray(new Point2D[boundaryPoints.size()]);
				// Sorting by angle around the location puts corners and chain ends in the order
				// they lie along the cell's rim.
				Arrays.sort(pointArray, new AngleComparater(location));
				System.out.println("C1-1");
				// Only links that stood before this loop count: a point that already leads on is not
				// linked again.
				Set<Point2D> linkedPoints = new HashSet<>(pointTrail.keySet());
				for(int i=0;i<pointArray.length;i++) {
					// Skips links out of the chain start, links repeating its first edge, points
					// that already had a successor, and the chain's end, which stays open so the
					// ring has a start.
					if(pointArray[i].equals(startingPoint) || pointArray[i].equals(pointTrail.get(startingPoint)) || linkedPoints.contains(pointArray[i]) || pointArray[i].equals(chainEnd))
						continue;
					// The modulo wraps the last sorted point back to the first. With sorted [P, Q,
					// R], the candidate links are P->Q, Q->R and R->P, each subject to the skip
					// test above.
					pointTrail.put(pointArray[i], pointArray[(i+1)%pointArray.length]);
					reversePointTrail.put(pointArray[(i+1)%pointArray.length], pointArray[i]);
				}
				System.out.println("C1-2");
				// Walks back to the new head of the ring. If the links form a cycle through
				// startingPoint the walk cannot end, so the step count caps it and throws a
				// RuntimeException after 100 steps.
				int steps = 0;
				while(reversePointTrail.containsKey(startingPoint)) {
					System.out.println(startingPoint);
					startingPoint = reversePointTrail.get(startingPoint);
					steps++;
					if(steps>100)
						throw new RuntimeException("Infinite loop created while fitting conrer point into shape");
				}
			}
			else {
				System.out.println("C2");
				// Collects chain tails, meaning successors that have no successor. A closed ring
				// yields none and keeps the startingPoint chosen above.
				LinkedList<Point2D> gapValues = new LinkedList<>();
				System.out.println("C2-1");
				for(Point2D key:pointTrail.keySet()) {
					if(!pointTrail.containsKey(pointTrail.get(key))) {
						gapValues.add(pointTrail.get(key));
					}
				}
				
				System.out.println("C2-2");
				if(gapValues.size()>0) {
					System.out.println("I1");
					ArrayList<Point2D> startingPoints = new ArrayList<>(gapValues.size());
					// Each head is stored at the same index as its tail, so indexOf on a head
					// later finds that chain's tail in gapValues.
					for(Point2D gapValue:gapValues) {
						startingPoint = gapValue;
						while(reversePointTrail.containsKey(startingPoint)) {
							System.out.println("I1 "+startingPoint+" - "+gapValue);
							startingPoint = reversePointTrail.get(startingPoint);
						}
						startingPoints.add(startingPoint);
					}
					System.out.println("I2");
					if(gapValues.size()>1) {
						Point2D[] pointArray = startingPoints.toArray(new Point2D[startingPoints.size()]);
						Arrays.sort(pointArray, new AngleComparater(location));
						// Links each chain's tail to the next head in angular order. The last
						// chain's tail stays open, and closePath later joins it to the first head.
						for(int i=1;i<pointArray.length;i++) {
							// No link is added when a chain's tail already is the next chain's
							// head.
							if(gapValues.get(startingPoints.indexOf(pointArray[i-1])).equals(pointArray[i]) || gapValues.get(startingPoints.indexOf(pointArray[i-1])).equals(pointTrail.get(gapValues.get(startingPoints.indexOf(pointArray[i-1])))))
								continue;
							pointTrail.put(gapValues.get(startingPoints.indexOf(pointArray[i-1])), pointArray[i]);
							reversePointTrail.put(pointArray[i], gapValues.get(startingPoints.indexOf(pointArray[i-1])));
						}
						// The head with the smallest angle starts the walk, which then runs
						// through every linked chain.
						startingPoint = pointArray[0];
					}
					else {
						startingPoint = startingPoints.get(0);
					}
				}
			}
			
			System.out.println("D");
			GeneralPath path = new GeneralPath();
			double areaSum = 0;
			Point2D lastPoint = startingPoint;
			// Null only when the location had no boundary segments; such a location gets no shape.
			if(lastPoint==null) {
				System.out.println(localSegments.size());
				System.out.println(segments.size());
				System.out.println(location);
				System.out.println(lastPoint);
				System.out.println("-------------------------");
				System.out.flush();
				continue;
			}
			path.moveTo(startingPoint.getX(), startingPoint.getY());
			Point2D point = startingPoint;
			System.out.println("E");
			// Stops at a point with no successor or when the next point is the start. An open
			// trail is still drawn, with its last edge added by closePath.
			while(pointTrail.containsKey(lastPoint)&&!pointTrail.get(lastPoint).equals(startingPoint)) {
				System.out.println("E1");
				point = pointTrail.get(lastPoint);
				System.out.println("E2");
				path.lineTo(point.getX(), point.getY());
				System.out.println("E3");
				// Area is summed as a fan of triangles from the location to each edge, which is
				// exact when every edge is seen from the location without overlap. For example, a
				// unit square cell around (0.5,0.5) gives four triangles of 0.25 each, total 1.
				areaSum += getTriangleArea(location, lastPoint, point);
				System.out.println("E4");
				lastPoint = point;
				System.out.println("E "+lastPoint+" - "+startingPoint+" - Total Points In Trail: "+pointTrail.size());
			}
			System.out.println("/E");
			// Adds the closing edge from the last point back to the start, which the walk itself
			// never draws a triangle for.
			areaSum += getTriangleArea(location, lastPoint, startingPoint);
			System.out.println("F");
			path.closePath();
			System.out.println("G");
			locationShapes.put(location,new ShapeAndArea(path, areaSum));
			System.out.println("H");
		}

		System.out.println("GameMapPanel() Calculate tunnel paths");
		System.out.flush();
		// A route needs at least two points, and its first and last points must be map locations,
		// since both are looked up in locationBounds.
		LocationTunnelRoute[] routes = UIDriver.getDriver().getGameState().getTunnels();
		tunnelPaths = new HashMap<>(routes.length);
		for(LocationTunnelRoute route:routes) {
			Point2D[] routePoints = route.getRoutePoints();
			GeneralPath path = new GeneralPath();
			HashSet<BoundarySegment> localSegments = locationBounds.get(routePoints[0]);
			boolean found = false;
			for(BoundarySegment segment:localSegments) {
				// otherPoint is null for a segment with no second location.
				Point2D otherPoint = segment.getDomainPoint1().equals(routePoints[0])?segment.getDomainPoint2():segment.getDomainPoint1();
				// equals on null is false, so segments with only one location never match.
				if(routePoints[1].equals(otherPoint)) {
					// The curve starts at the midpoint of the border shared by the first two
					// locations, so it appears to leave through that border. If several segments
					// match, Path2D replaces one moveTo with the next, so the last one wins.
					path.moveTo((segment.getVertex1().getX()+segment.getVertex2().getX())/2.0, (segment.getVertex1().getY()+segment.getVertex2().getY())/2.0);
					found = true;
				}
			}
			if(!found) {
				// Connect the route start point to the route so that is should look like a dead end.
				path.moveTo((routePoints[0].getX()+routePoints[1].getX())/2.0, (routePoints[0].getY()+routePoints[1].getY())/2.0);
			}
			// Each middle point becomes a quadratic control point, and each curve ends at the
			// midpoint to the next point. With points P0..P4, the curves are controlled by P1 and
			// P2, ending at mid(P1,P2) and mid(P2,P3), and the final curve below is controlled by
			// P3.
			for(int r = 2;r<routePoints.length-1;r++) {
				path.quadTo(routePoints[r-1].getX(), routePoints[r-1].getY(), (routePoints[r-1].getX()+routePoints[r].getX())/2.0, (routePoints[r-1].getY()+routePoints[r].getY())/2.0);
			}
			localSegments = locationBounds.get(routePoints[routePoints.length-1]);
			found = false;
			for(BoundarySegment segment:localSegments) {
				Point2D otherPoint = segment.getDomainPoint1().equals(routePoints[routePoints.length-1])?segment.getDomainPoint2():segment.getDomainPoint1();
				if(routePoints[routePoints.length-2].equals(otherPoint)) {
					// The final curve uses the second-to-last point as its control and ends on the
					// midpoint of the border with the last location.
					path.quadTo(routePoints[routePoints.length-2].getX(), routePoints[routePoints.length-2].getY(), (segment.getVertex1().getX()+segment.getVertex2().getX())/2.0, (segment.getVertex1().getY()+segment.getVertex2().getY())/2.0);
					found = true;
				}
			}
			if(!found) {
				// Connect the route end point to the route so that is should look like a dead end.
				path.quadTo(routePoints[routePoints.length-2].getX(), routePoints[routePoints.length-2].getY(), (routePoints[routePoints.length-1].getX()+routePoints[routePoints.length-2].getX())/2.0, (routePoints[routePoints.length-1].getY()+routePoints[routePoints.length-2].getY())/2.0);
			}
			tunnelPaths.put(route, path);
		}

		System.out.println("GameMapPanel() addMouseListener");
		System.out.flush();
		addMouseListener(new MouseListener() {
			// The nearest location and the button are recorded at press; release fires an event
			// only when both match.
			private Point2D pressedCountry;
			private int pressedActionType;
			@Override
			public void mouseReleased(MouseEvent e) {
				int actionType = -1;
				if(SwingUtilities.isLeftMouseButton(e)) {
					actionType = CountryClickEvent.INTERACTION_DIRECT; // left click
				}
				else if(SwingUtilities.isRightMouseButton(e)) {
					actionType = CountryClickEvent.INTERACTION_META; // right click
				}
				else {
					// Middle mouse button clicks, or other buttons are ignored.
					return;
				}
				// A left press followed by a right release, or the reverse, is ignored.
				if(actionType!=pressedActionType) {
					// Only click release events for a button that has been pressed should be handled.
					return;
				}
				// Converts the cursor into map units through the current zoom and viewport, the
				// inverse of paint's scaling.
				Point2D point = getViewPointTranslatedToMap(e.getPoint());
				Collection<Point2D> mapPoints = map.getLocations();
				Point2D closestMapPoint=null;
				// The starting bound of 2 exceeds the diagonal of the unit square the viewport
				// spans (about 1.41). With no locations, the result stays null.
				double closestDistance = 2;
				{
					Point2D mapPoint;
					for(Iterator<Point2D> mapPointIterator=mapPoints.iterator();mapPointIterator.hasNext();) {
						mapPoint = mapPointIterator.next();
						final double distance = point.distance(mapPoint);
						if(distance<closestDistance) {
							closestMapPoint = mapPoint;
							closestDistance = distance;
						}
					}
				}
				// Compared by reference, so the same location object must come back from both
				// searches. If both searches give null, an event still fires, with a null
				// location.
				if(closestMapPoint == pressedCountry) {
					// Only notify if the point of release matches the point of press for this button.
					final CountryClickEvent event = new CountryClickEvent(closestMapPoint,actionType);
					// Listeners are called later on the Swing event thread while holding the set's
					// lock, so add and remove wait until delivery finishes.
					SwingUtilities.invokeLater(()->{
						synchronized(mapListeners) {
							for(MapListener listener:mapListeners) {
								listener.countryClicked(event);
							}
						}
					});
				}
			}
			@Override
			public void mousePressed(MouseEvent e) {
				pressedActionType = -1;
				if(SwingUtilities.isLeftMouseButton(e)) {
					pressedActionType = CountryClickEvent.INTERACTION_DIRECT; // left click
				}
				else if(SwingUtilities.isRightMouseButton(e)) {
					pressedActionType = CountryClickEvent.INTERACTION_META; // right click
				}
				else {
					// Middle mouse button clicks, or other buttons are ignored.
					return;
				}
				Point2D point = getViewPointTranslatedToMap(e.getPoint());
				Collection<Point2D> mapPoints = map.getLocations();
				Point2D closestMapPoint=null;
				double closestDistance = 2;
				{
					for(Point2D mapPoint:mapPoints) {
						final double distance = point.distance(mapPoint);
						if(distance<closestDistance) {
							closestMapPoint = mapPoint;
							closestDistance = distance;
						}
					}
				}
				// If we pressed near a specific country, record which one. If no country was near, then set to null.
				pressedCountry = closestMapPoint;
			}
			@Override
			public void mouseExited(MouseEvent e) {
				// ignored
			}
			@Override
			public void mouseEntered(MouseEvent e) {
				// ignored
			}
			@Override
			public void mouseClicked(MouseEvent e) {
				// ignored
			}
		});
		addMouseWheelListener(new MouseWheelListener() {
			@Override
			public synchronized void mouseWheelMoved(MouseWheelEvent e) {
				// Positive rotation raises the index toward factor 1 and zooms out; negative
				// rotation zooms in. The result is clamped to the array's bounds.
				int newZoomLevel = currentZoomLevelIndex+e.getWheelRotation();
				if(newZoomLevel<0)
					newZoomLevel = 0;
				else if(newZoomLevel>=zoomLevels.length)
					newZoomLevel = zoomLevels.length-1;

				Point zoomPoint = e.getPoint();

				// Finds the map point under the cursor from the current viewport. For example,
				// cursor x 400 on an 800-pixel panel with viewport x 0 and width 1 gives 0.5.
				mapZoomPoint = new Point2D.Double((viewport.getX()+viewport.getWidth()*zoomPoint.getX()/getWidth()), (viewport.getY()+viewport.getHeight()*zoomPoint.getY()/getHeight()));

				double characteristicLength = 1/zoomLevels[newZoomLevel];
				// Places the new viewport so the same map point stays under the cursor. Continuing
				// the example with factor 2 and side 0.5, x = 0.5 - 0.5*400/800 = 0.25, a window
				// from 0.25 to 0.75.
				double x = mapZoomPoint.getX()-characteristicLength*zoomPoint.getX()/getWidth();
				double y = mapZoomPoint.getY()-characteristicLength*zoomPoint.getY()/getHeight();
				// If the viewport exceeds the bounds of the map, alter pan appropriately.
				if(x<0)
					x = 0;
				else if((x+characteristicLength)>1)
					x -= (x+characteristicLength-1);
				// The same clamp applies to y: a window starting at 0.8 with side 0.5 is moved
				// back to 0.5, so it ends at 1.
				if(y<0)
					y = 0;
				else if(y+characteristicLength>1)
					y -= (y+characteristicLength-1);
				// The viewport is square in map units; paint applies the panel's aspect through
				// its separate x and y scales.
				Rectangle2D newViewport = new Rectangle2D.Double(x, y, characteristicLength, characteristicLength);
				// Index and viewport are replaced together before repaint reads them.
				currentZoomLevelIndex = newZoomLevel;
				viewport = newViewport;

				repaint();
			}
		});
	}
	
	/**
	 * Synchronized on the listener set, the same lock held during event delivery.
	 */
	public void addMapListener(MapListener listener) {
		synchronized(mapListeners) {
			mapListeners.add(listener);
		}
	}

	public void removeMapListener(MapListener listener) {
		synchronized(mapListeners) {
			mapListeners.remove(listener);
		}
	}

	/*
	 * Draws the map.
	 * 
	 * The map is drawn in the following steps:
	 * 
	 * 1 - Country background colors and textures
	 * 2 - Country connector strokes (these don't necessarily match the country shapes)
	 * 3 - Country Domain Points (these match the location points)
	 * 4 - Country borders (these don't necessarily correspond to the Voronoi line segments)
	 * 5 - Country name overlays
	 * 6 - Army count overlays
	 */
	@Override
	public void paint(Graphics g) {
		// Segments for lines and borders are read from the current game state on each paint, while
		// cell shapes come from the constructor.
		GameState gameState = Driver.getDriver().getGameState();
		BoundedLocationsMap map = gameState.getVoronoiMap();
		
		// Background
		Graphics2D g2 = (Graphics2D)g.create();
		// Scale then translate maps a map point p to (p - viewport) * size * zoom pixels. Filling
		// uses no stroke, so the scaled transform can be used directly.
		g2.transform(AffineTransform.getScaleInstance((getWidth()*zoomLevels[currentZoomLevelIndex]),(getHeight()*zoomLevels[currentZoomLevelIndex])));
		g2.translate(-viewport.getX(), -viewport.getY());
		for(Iterator<Point2D> iter = locationShapes.keySet().iterator();iter.hasNext();) {
			Point2D location = iter.next();
			ShapeAndArea shape = locationShapes.get(location);
			g2.setPaint(mapStyler.getCountryColor(location));
			g2.fill(shape.getShape());
		}
		g2.dispose();
		
		// Domain lines (these are the lines TOWARD the location center)
		Graphics2D lineG2 = (Graphics2D)g.create();
		// Lines are converted to pixels by hand on an untransformed copy, so stroke widths stay in
		// pixels instead of growing with the zoom transform.
		for(BoundarySegment segment:map.getSegments()) {
			MapStyler.StrokeAndColor[] strokesAndColors = mapStyler.getDomainConnectionStrokeAndColor(segment);
			if(strokesAndColors == null)
				continue;
			for(MapStyler.StrokeAndColor strokeAndColor:strokesAndColors) {
				lineG2.setColor(strokeAndColor.getColor());
				lineG2.setStroke(strokeAndColor.getStroke());
				// Uses both domain points, so the styler has to return null for a segment whose
				// second domain point is null.
				lineG2.drawLine((int)((segment.getDomainPoint1().getX()-viewport.getX())*getWidth()*zoomLevels[currentZoomLevelIndex]), (int) ((segment.getDomainPoint1().getY()-viewport.getY())*getHeight()*zoomLevels[currentZoomLevelIndex]), (int) ((segment.getDomainPoint2().getX()-viewport.getX())*getWidth()*zoomLevels[currentZoomLevelIndex]), (int) ((segment.getDomainPoint2().getY()-viewport.getY())*getHeight()*zoomLevels[currentZoomLevelIndex]));
			}
		}
		lineG2.dispose();

		// Domain Points
		Graphics2D domainPointG2 = (Graphics2D)g.create();
		// The styler's domain point shapes are in map units and scale with the map. The styler
		// also receives the cell's area in map units.
		domainPointG2.transform(AffineTransform.getScaleInstance((getWidth()*zoomLevels[currentZoomLevelIndex]),(getHeight()*zoomLevels[currentZoomLevelIndex])));
		domainPointG2.translate(-viewport.getX(), -viewport.getY());
		for(Iterator<Point2D> iter = locationShapes.keySet().iterator();iter.hasNext();) {
			Point2D location = iter.next();
			ShapeAndArea shape = locationShapes.get(location);
			MapStyler.ShapeAndColor[] shapesAndColors = mapStyler.getDomainPointShapeAndColor(location, shape.getArea());
			if(shapesAndColors == null)
				continue;
			for(MapStyler.ShapeAndColor shapeAndColor:shapesAndColors) {
				domainPointG2.setPaint(shapeAndColor.getColor());
				domainPointG2.fill(shapeAndColor.getShape());
			}
		}
		domainPointG2.dispose();

		Graphics2D g3 = (Graphics2D)g.create();
		for(BoundarySegment segment:map.getSegments()) {
			MapStyler.StrokeAndColor strokeAndColor = mapStyler.getBorderStrokeAndColor(segment);
			if(strokeAndColor == null)
				continue;
			g3.setColor(strokeAndColor.getColor());
			g3.setStroke(strokeAndColor.getStroke());
			g3.drawLine((int)((segment.getVertex1().getX()-viewport.getX())*getWidth()*zoomLevels[currentZoomLevelIndex]), (int) ((segment.getVertex1().getY()-viewport.getY())*getHeight()*zoomLevels[currentZoomLevelIndex]), (int) ((segment.getVertex2().getX()-viewport.getX())*getWidth()*zoomLevels[currentZoomLevelIndex]), (int) ((segment.getVertex2().getY()-viewport.getY())*getHeight()*zoomLevels[currentZoomLevelIndex]));
		}

		// Paths
		for(LocationTunnelRoute route:tunnelPaths.keySet()) {
			// The path is translated by the viewport first, then scaled for each stroke, so the
			// curve follows the zoom while the stroke is drawn in pixels. The Path2D cast relies
			// on createTransformedShape of a path returning a path.
			Path2D path = (Path2D) tunnelPaths.get(route).createTransformedShape(AffineTransform.getTranslateInstance(-viewport.getX(), -viewport.getY()));
			for(MapStyler.StrokeAndColor strokeAndColor : mapStyler.getTunnelStrokeAndColor(route)) {
				g3.setColor(strokeAndColor.getColor());
				g3.setStroke(strokeAndColor.getStroke());
				g3.draw(path.createTransformedShape(AffineTransform.getScaleInstance((getWidth()*zoomLevels[currentZoomLevelIndex]),(getHeight()*zoomLevels[currentZoomLevelIndex]))));
			}
		}
		g3.dispose();
		
		// Text
		for(Iterator<Point2D> iter = locationShapes.keySet().iterator();iter.hasNext();) {
			Point2D location = iter.next();
			Image image = mapStyler.getCountryNameOverlay(location);
			if(image == null)
				continue;
			ShapeAndArea shapeAndArea = locationShapes.get(location);
			// Cell area in map units times both pixel scales gives its pixel area, and the name is
			// drawn only if that is at least twice the image's. For example, area 0.01 on an
			// 800x600 panel at factor 1 gives 4800, enough for a 100x20 image (4000).
			if(shapeAndArea.getArea()*getWidth()*zoomLevels[currentZoomLevelIndex]*getHeight()*zoomLevels[currentZoomLevelIndex]<(image.getWidth(null)*image.getHeight(null))*2) {
				// The image is too big for the shape.
				continue;
			}
			
			// Centered horizontally on the location, with its bottom half an image height above
			// it, so it sits over the army overlay drawn next.
			g.drawImage(image, (int)((location.getX()-viewport.getX())*getWidth()*zoomLevels[currentZoomLevelIndex])-image.getWidth(null)/2, (int)((location.getY()-viewport.getY())*getHeight()*zoomLevels[currentZoomLevelIndex])-image.getHeight(null)-image.getHeight(null)/2, null);
		}
		
		// Army Overlay
		for(Iterator<Point2D> iter = locationShapes.keySet().iterator();iter.hasNext();) {
			Point2D location = iter.next();
			Image image = mapStyler.getArmyCountOverlay(location);
			if(image == null)
				continue;
			// Centered on the location and drawn after the names, so it lies on top of them.
			g.drawImage(image, (int)((location.getX()-viewport.getX())*getWidth()*zoomLevels[currentZoomLevelIndex])-image.getWidth(null)/2, (int)((location.getY()-viewport.getY())*getHeight()*zoomLevels[currentZoomLevelIndex])-image.getHeight(null)/2, null);
		}
	}

	/**
	 * Inverse of paint's mapping. On an 800-pixel panel at factor 2 with viewport x 0.25, pixel
	 * 400 gives 400/1600 + 0.25 = 0.5.
	 */
	private Point2D getViewPointTranslatedToMap(Point2D point) {
		return new Point2D.Double((point.getX()/(getWidth()*zoomLevels[currentZoomLevelIndex])+viewport.getX()), (point.getY()/(getHeight()*zoomLevels[currentZoomLevelIndex])+viewport.getY()));
	}
	
	/**
	 * Marks a point with a one-pixel dot inside a 6-pixel circle centered on it.
	 */
	private void drawMapPoint(Point2D point, Graphics g) {
		point = getMapPointScaledToView(point);
		g.drawLine((int)point.getX(), (int)point.getY(), (int)point.getX(), (int)point.getY());
		g.drawOval((int)point.getX()-3, (int)point.getY()-3, 6, 6);
	}

	/**
	 * Scales by panel size only, with no zoom or viewport, so it agrees with paint's pixels only
	 * at factor 1, where the viewport is the whole map.
	 */
	private Point2D getMapPointScaledToView(Point2D point) {
		return new Point2D.Double(point.getX()*getWidth(), point.getY()*getHeight());
	}

	/**
	 * Half the cross product of the edges from a; e.g. (0,0),(4,1),(1,3) gives |4*3-1*1|/2 = 5.5.
	 */
	private static double getTriangleArea(Point2D a, Point2D b, Point2D c) {
		return Math.abs((b.getX()-a.getX())*(c.getY()-a.getY())-(c.getX()-a.getX())*(b.getY()-a.getY()))/2;
	}

	/**
	 * Pairs a cell's path with its fan area in map units, which paint passes to the domain point
	 * styler and uses for the label size test.
	 */
	private static class ShapeAndArea {
		private Shape shape;
		private double area;
		
		public ShapeAndArea(Shape shape, double area) {
			this.shape = shape;
			this.area = area;
		}

		public Shape getShape() {
			return shape;
		}

		public double getArea() {
			return area;
		}
		
		@Override
		public String toString() {
			return "ShapeAndArea [shape=" + shape + ", area=" + area + "]";
		}
	}

	/**
	 * Orders points by their direction from origin.
	 */
	private static class AngleComparater implements Comparator<Point2D>{
		private Point2D origin;
		
		public AngleComparater(Point2D origin) {
			this.origin = origin;
		}
		
		@Override
		public int compare(Point2D o1, Point2D o2) {
			// atan2 takes x before y here, so the angle is measured from the +y axis toward +x and
			// ranges from -π to π. Offsets (0,1) give 0 and (1,0) give π/2, so (0,1) sorts first;
			// points on the same ray compare equal.
			double rad1 = Math.atan2(o1.getX()-origin.getX(), o1.getY()-origin.getY());
			double rad2 = Math.atan2(o2.getX()-origin.getX(), o2.getY()-origin.getY());
			if(rad1>rad2)
				return 1;
			if(rad1<rad2)
				return -1;
			return 0;
		}
	}
}
