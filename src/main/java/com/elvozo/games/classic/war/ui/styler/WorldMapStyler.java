/*
 * Supplies the colors, strokes, marker shapes and text images used to draw a world map, computing
 * each one on request from the GameState location details and the UIDriver highlight state. A
 * negative continent ID marks water and zero or above marks land, and most methods branch on that
 * test. Land color comes from the continent ID and fades toward white as the location's Y moves
 * away from 0.5. Border weight depends on whether the two sides are land or water, share a
 * continent, or are highlighted. The army count and country name overlays are drawn into new
 * transparent images sized with font metrics cached at construction.
 */
package com.elvozo.games.classic.war.ui.styler;

import com.elvozo.games.classic.war.UIDriver;
import com.elvozo.games.classic.war.structure.GameState;
import com.elvozo.games.classic.war.ui.MapStyler;
import com.elvozo.games.classic.war.ui.UIHelper;
import com.elvozo.util.map.BoundarySegment;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public class WorldMapStyler implements MapStyler{
	private final Color SHALLOW_WATER_COLOR = new Color(0,128,255);
	private final BufferedImage TEMPLATE = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
	/**
	 * Fonts and metrics come from the Graphics of a 1x1 off-screen image, so text can be measured
	 * before anything is drawn on screen.
	 */
	private final Font FONT = TEMPLATE.getGraphics().getFont().deriveFont(14f);
	private final FontMetrics FONT_METRICS = TEMPLATE.getGraphics().getFontMetrics(FONT);
	private final Font FONT_BOLD = FONT.deriveFont(Font.BOLD);
	private final FontMetrics FONT_METRICS_BOLD = TEMPLATE.getGraphics().getFontMetrics(FONT_BOLD);
	
	private GameState gameState;
	
	public WorldMapStyler(GameState gameState) {
		this.gameState = gameState;
	}
	
	@Override
	public Color getCountryColor(Point2D location) {
		// Warmness peaks at 1 for y=0.5 and falls to 0 at y=0 and y=1; for example, y=0.25 gives
		// about 0.71.
		double warmness = Math.sin(Math.PI*location.getY());
		int continentID = gameState.getLocationDetails(location).getContinent();
		Color color = getContinentColor(continentID,warmness);
		if(UIDriver.getUIDriver().isHighlitCountry(location))
			color = color.brighter();
		return color;
	}

	@Override
	public StrokeAndColor getBorderStrokeAndColor(BoundarySegment segment) {
		// A segment missing either neighboring location gets no border.
		if(segment.getDomainPoint1() == null || segment.getDomainPoint2() == null)
			return null;
		GameState.LocationDetails details1 = gameState.getLocationDetails(segment.getDomainPoint1());
		GameState.LocationDetails details2 = gameState.getLocationDetails(segment.getDomainPoint2());
		if(details1.getContinent() >= 0 && details2.getContinent() >= 0) {
			if(details1.getContinent() != details2.getContinent())
				return new StrokeAndColor(Color.BLACK, new BasicStroke(4f));
			else if(UIDriver.getUIDriver().isHighlitCountry(segment.getDomainPoint1()) || UIDriver.getUIDriver().isHighlitCountry(segment.getDomainPoint2()))
				return new StrokeAndColor(Color.BLACK, new BasicStroke(2f));
			else
				return new StrokeAndColor(Color.BLACK, new BasicStroke(0.5f));
		}
		else if(details1.getContinent() >= 0 || details2.getContinent() >= 0) {
			// Exactly one side is land here, so this is a coastline drawn in the shallow-water
			// color; when both sides are water, control reaches the final null.
			if(UIDriver.getUIDriver().isHighlitCountry(segment.getDomainPoint1()) || UIDriver.getUIDriver().isHighlitCountry(segment.getDomainPoint2()))
				return new StrokeAndColor(SHALLOW_WATER_COLOR, new BasicStroke(2f));
			else
				return new StrokeAndColor(SHALLOW_WATER_COLOR, new BasicStroke(1.5f));
		}
		return null;
	}

	@Override
	public StrokeAndColor[] getDomainConnectionStrokeAndColor(BoundarySegment segment) {
		// Returning null means no connection lines are drawn between neighboring locations.
		return null;
	}
	
	@Override
	public ShapeAndColor[] getDomainPointShapeAndColor(Point2D location, double area) {
		// Only locations with zero or negative area get a marker, a magenta dot 10 units wide
		// centered on the location.
		if(area > 0)
			return null;
		ShapeAndColor[] retval = new ShapeAndColor[] {
			new ShapeAndColor(Color.MAGENTA, new Ellipse2D.Double(location.getX()-5,location.getY()-5,10,10))
		};
		return retval;
	}

	@Override
	public StrokeAndColor[] getTunnelStrokeAndColor(GameState.LocationTunnelRoute route) {
		// The two strokes are layered: a 6-wide black base, then a 2-wide blue dash (4 on, 4 off)
		// over it, which reads as a bordered dashed line.
		StrokeAndColor[] retval = new StrokeAndColor[] {
			new StrokeAndColor(Color.BLACK, new BasicStroke(6f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,1f)),
			new StrokeAndColor(SHALLOW_WATER_COLOR, new BasicStroke(2f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,1f,new float[] {4f,4f},0f))
		};
		return retval;
	}

	@Override
	public Image getArmyCountOverlay(Point2D location) {
		GameState.LocationDetails details = gameState.getLocationDetails(location);
		if(details.getContinent() < 0)
			return null;
		String armyCount = ""+details.getArmies();
		int fontHeight = FONT_METRICS.getHeight();
		int armyCountWidth = FONT_METRICS.stringWidth(armyCount);
		// One pixel of padding on each side keeps the 1.5-wide outline inside the image; text 20
		// wide and 17 high gives a 22x19 image.
		int width = armyCountWidth + 2;
		int height = fontHeight + 2;
		BufferedImage retval = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D)retval.getGraphics();
		GlyphVector v = FONT.createGlyphVector(g.getFontMetrics(FONT).getFontRenderContext(),armyCount);
		Shape shape = v.getOutline();
		// Border
		Stroke borderStroke = new BasicStroke(1.5f);
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setStroke(borderStroke);
		// The glyph outline sits on a baseline at y=0, so it is shifted down by the ascent plus
		// the 1-pixel padding.
		g2.translate(1,FONT_METRICS.getAscent()+1);
		g2.setColor(Color.BLACK);
		g2.draw(shape);
		// Fill
		g2.setColor(UIHelper.getPlayerColor(details.getOwnerID()));
		g2.fill(shape);
		return retval;
	}
	
	@Override
	public Image getCountryNameOverlay(Point2D location) {
		GameState.LocationDetails details = gameState.getLocationDetails(location);
		if(details.getContinent() < 0)
			return null;
		String name = details.getName();
		int fontHeight = FONT_METRICS_BOLD.getHeight();
		int nameWidth = FONT_METRICS_BOLD.stringWidth(name);
		int width = nameWidth;
		int height = fontHeight;
		BufferedImage retval = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
		Graphics g = retval.getGraphics();
		g.setColor(Color.BLACK);
		g.setFont(FONT_BOLD);
		g.drawString(name, (width-nameWidth)/2, FONT_METRICS.getAscent());
		return retval;
	}
	
	/**
	 * Bits 0, 1 and 2 of the ID each add 64 to red, green or blue over a base of (128,128,0); IDs
	 * that differ only above bit 2 get the same color. Each channel then moves toward 255 by
	 * (1-warmness): ID 3 at warmness 0.5 gives 192+31=223 for red and green and 0+127=127 for
	 * blue.
	 */
	public static Color getContinentColor(int continentID,double warmness) {
		if(continentID>=0) {
			int rc = 128;
			int gc = 128;
			int bc = 0;
			rc += ((continentID&1)>0)?64:0;
			gc += ((continentID&2)>0)?64:0;
			bc += ((continentID&4)>0)?64:0;

			rc += (int)((255-rc)*(1-warmness));
			gc += (int)((255-gc)*(1-warmness));
			bc += (int)((255-bc)*(1-warmness));
			
			return new Color(rc,gc,bc);
		}
		return new Color(0,64,128);
	}
}
