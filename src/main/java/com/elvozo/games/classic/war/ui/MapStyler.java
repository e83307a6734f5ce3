package com.elvozo.games.classic.war.ui;

import com.elvozo.games.classic.war.structure.GameState;
import com.elvozo.util.map.BoundarySegment;

import java.awt.Color;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Point2D;

/**
 * Decides how GameMapPanel paints each part of the map. A null result draws nothing for that part.
 */
public interface MapStyler {
	public Color getCountryColor(Point2D location);

	public StrokeAndColor getBorderStrokeAndColor(BoundarySegment segment);

	public StrokeAndColor[] getTunnelStrokeAndColor(GameState.LocationTunnelRoute route);

	public Image getArmyCountOverlay(Point2D location);

	public Image getCountryNameOverlay(Point2D location);

	public StrokeAndColor[] getDomainConnectionStrokeAndColor(BoundarySegment segment);

	/**
	 * @param area The area of the location's cell, as a fraction of the whole map.
	 */
	public ShapeAndColor[] getDomainPointShapeAndColor(Point2D location, double area);

	public static class StrokeAndColor {
		private Color color;
		private Stroke stroke;

		public StrokeAndColor(Color color, Stroke stroke) {
			this.color = color;
			this.stroke = stroke;
		}

		public Color getColor() {
			return color;
		}

		public Stroke getStroke() {
			return stroke;
		}
	}

	public static class ShapeAndColor {
		private Color color;
		private Shape shape;

		public ShapeAndColor(Color color, Shape shape) {
			this.color = color;
			this.shape = shape;
		}

		public Color getColor() {
			return color;
		}

		public Shape getShape() {
			return shape;
		}
	}
}
