package com.elvozo.util.map;

import java.awt.geom.Point2D;

/**
 * A point whose coordinates are fixed when it is built. Equality and hashing are Point2D's, so it
 * matches any Point2D with the same coordinates in a hash map.
 */
public class IdentityPoint extends Point2D {
	private final double x;
	private final double y;

	public IdentityPoint(Point2D point) {
		this.x = point.getX();
		this.y = point.getY();
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	/**
	 * The coordinates never change, so moving the point is refused.
	 */
	@Override
	public void setLocation(double x, double y) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		return "IdentityPoint[" + x + ", " + y + "]";
	}
}
