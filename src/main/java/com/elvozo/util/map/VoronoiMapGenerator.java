package com.elvozo.util.map;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

/**
 * Builds the Voronoi diagram of points in the unit square, clipped to the square. Each cell is cut
 * out of the square by the bisectors of the points near it; a vertex that several cells compute
 * is then given one value, so the borders of neighbouring cells meet exactly.
 */
public class VoronoiMapGenerator {
	/** Vertices closer than this are the same vertex, computed by different cells. */
	private static final double VERTEX_TOLERANCE = 1e-9;
	/** Label of a cell edge that lies on the square's own edge. */
	private static final int SQUARE_EDGE = -1;

	/**
	 * Generates a map of locationCount random points in the unit square.
	 */
	public static BoundedLocationsMap generateMap(int locationCount, VoronoiMapGenerationListener listener) {
		Random random = new Random();
		ArrayList<Point2D> points = new ArrayList<Point2D>(locationCount);
		for(int i=0;i<locationCount;i++)
			points.add(new Point2D.Double(random.nextDouble(), random.nextDouble()));
		return generateMap(points, listener);
	}

	/**
	 * Generates the map of the given points, which must lie in the unit square. The points
	 * themselves become the map's locations and the segments' domain points.
	 * @param points
	 * @param listener May be null. Only setPoints is called on it.
	 */
	public static BoundedLocationsMap generateMap(Collection<Point2D> points, VoronoiMapGenerationListener listener) {
		Point2D[] domainPoints = points.toArray(new Point2D[points.size()]);
		if(listener != null)
			listener.setPoints(domainPoints);

		// A grid of buckets about two points each, so every cell looks only at the points near it.
		int gridSize = Math.max(1, (int)Math.sqrt(domainPoints.length/2.));
		@SuppressWarnings("unchecked")
		ArrayList<Integer>[][] buckets = new ArrayList[gridSize][gridSize];
		for(int i=0;i<domainPoints.length;i++) {
			Point bucket = getBucket(domainPoints[i], gridSize);
			if(buckets[bucket.x][bucket.y] == null)
				buckets[bucket.x][bucket.y] = new ArrayList<Integer>();
			buckets[bucket.x][bucket.y].add(i);
		}

		// The corners are recorded first, so a vertex that falls on one takes its exact value.
		Point2D[] corners = {BoundedLocationsMap.X0Y0, BoundedLocationsMap.X1Y0, BoundedLocationsMap.X0Y1, BoundedLocationsMap.X1Y1};
		HashMap<Point,Point2D> vertices = new HashMap<Point,Point2D>();
		for(Point2D corner : corners)
			getSharedVertex(vertices, corner.getX(), corner.getY());
		// One segment for each pair of neighbouring cells, keyed by the pair of point indexes.
		HashMap<Long,BoundarySegment> segments = new HashMap<Long,BoundarySegment>();
		for(int i=0;i<domainPoints.length;i++) {
			Cell cell = new Cell(domainPoints[i]);
			Point bucket = getBucket(domainPoints[i], gridSize);
			// Points in ring r of buckets are more than (r-1) bucket widths away, and a point
			// further than twice the cell's radius cannot cut the cell.
			for(int r=0;r<=gridSize && (r-1)<=2*cell.getRadius()*gridSize;r++) {
				for(int bx=bucket.x-r;bx<=bucket.x+r;bx++) {
					for(int by=bucket.y-r;by<=bucket.y+r;by++) {
						// Only the ring itself; the inner buckets were done already.
						if(Math.max(Math.abs(bx-bucket.x), Math.abs(by-bucket.y)) != r)
							continue;
						if(bx<0 || by<0 || bx>=gridSize || by>=gridSize || buckets[bx][by] == null)
							continue;
						for(int j : buckets[bx][by]) {
							if(j != i)
								cell.clip(domainPoints[j], j);
						}
					}
				}
			}
			for(int k=0;k<cell.count;k++) {
				int j = cell.labels[k];
				if(j == SQUARE_EDGE)
					continue;
				long pairKey = (long)Math.min(i, j)*domainPoints.length+Math.max(i, j);
				if(segments.containsKey(pairKey))
					continue;
				// The cell runs counter-clockwise (y up), so its edges are reversed to run around
				// the first domain point in the direction in which atan2(dx, dy) grows.
				int next = (k+1)%cell.count;
				segments.put(pairKey, new BoundarySegment(domainPoints[i], domainPoints[j],
						getSharedVertex(vertices, cell.xs[next], cell.ys[next]),
						getSharedVertex(vertices, cell.xs[k], cell.ys[k])));
			}
		}

		// The owner of a corner is the point nearest to it, the first one on ties.
		Point2D[] owners = new Point2D[corners.length];
		for(int c=0;c<corners.length;c++) {
			for(Point2D point : domainPoints) {
				if(owners[c] == null || corners[c].distance(point) < corners[c].distance(owners[c]))
					owners[c] = point;
			}
		}
		return new BasicBoundedLocationsMap(new ArrayList<BoundarySegment>(segments.values()), new HashSet<Point2D>(Arrays.asList(domainPoints)), owners[0], owners[1], owners[2], owners[3]);
	}

	private static Point getBucket(Point2D point, int gridSize) {
		return new Point(Math.min(gridSize-1, (int)(point.getX()*gridSize)), Math.min(gridSize-1, (int)(point.getY()*gridSize)));
	}

	/**
	 * Returns the vertex already recorded within the tolerance of (x, y), or records a new one.
	 */
	private static Point2D getSharedVertex(HashMap<Point,Point2D> vertices, double x, double y) {
		int kx = (int)Math.floor(x/VERTEX_TOLERANCE);
		int ky = (int)Math.floor(y/VERTEX_TOLERANCE);
		for(int dx=-1;dx<=1;dx++) {
			for(int dy=-1;dy<=1;dy++) {
				Point2D retval = vertices.get(new Point(kx+dx, ky+dy));
				if(retval != null)
					return retval;
			}
		}
		Point2D retval = new Point2D.Double(x, y);
		vertices.put(new Point(kx, ky), retval);
		return retval;
	}

	/**
	 * The convex cell of one point, counter-clockwise with y up. labels[k] names the point whose
	 * bisector holds the edge from vertex k to vertex k+1, or SQUARE_EDGE.
	 */
	private static class Cell {
		private Point2D site;
		private double[] xs = {0, 1, 1, 0};
		private double[] ys = {0, 0, 1, 1};
		private int[] labels = {SQUARE_EDGE, SQUARE_EDGE, SQUARE_EDGE, SQUARE_EDGE};
		private int count = 4;

		private Cell(Point2D site) {
			this.site = site;
		}

		private double getRadius() {
			double retval = 0;
			for(int k=0;k<count;k++)
				retval = Math.max(retval, site.distance(xs[k], ys[k]));
			return retval;
		}

		/**
		 * Keeps the part of the cell on the site's side of the bisector between the site and other.
		 */
		private void clip(Point2D other, int label) {
			double nx = other.getX()-site.getX();
			double ny = other.getY()-site.getY();
			double mx = (other.getX()+site.getX())/2;
			double my = (other.getY()+site.getY())/2;
			double[] d = new double[count];
			boolean cut = false;
			for(int k=0;k<count;k++) {
				d[k] = (xs[k]-mx)*nx+(ys[k]-my)*ny;
				cut |= d[k] > 0;
			}
			if(!cut)
				return;
			// A convex cell gains one vertex at most; the room to spare is for rounding.
			double[] newXs = new double[2*count];
			double[] newYs = new double[2*count];
			int[] newLabels = new int[2*count];
			int newCount = 0;
			for(int a=0;a<count;a++) {
				int b = (a+1)%count;
				if(d[a] <= 0) {
					newXs[newCount] = xs[a];
					newYs[newCount] = ys[a];
					newLabels[newCount++] = labels[a];
				}
				// Where the edge crosses the bisector, a vertex is added. Leaving the site's side,
				// the edge after it runs along the bisector.
				if((d[a] <= 0) != (d[b] <= 0)) {
					double t = d[a]/(d[a]-d[b]);
					newXs[newCount] = xs[a]+t*(xs[b]-xs[a]);
					newYs[newCount] = ys[a]+t*(ys[b]-ys[a]);
					newLabels[newCount++] = d[a] <= 0 ? label : labels[a];
				}
			}
			xs = newXs;
			ys = newYs;
			labels = newLabels;
			count = newCount;
		}
	}
}
