/*
 * Paints a splash background of randomly placed, randomly shaped colored polygons beneath a
 * slanted title and two small lines of text near the lower right. The polygons, their relative
 * positions and the text outlines are built lazily during the first paint and cached in fields, so
 * later paints redraw the same picture. Positions are stored as fractions of the panel size and
 * follow resizes, while polygon and font sizes stay fixed at what the panel measured on that first
 * paint.
 */
package com.elvozo.games.classic.war.ui;

import com.elvozo.games.classic.war.ui.styler.WorldMapStyler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Random;

import javax.swing.JPanel;

public class SplashScreen extends JPanel{
	private static final Color BACKGROUND_COLOR = new Color(94,32,0);
	private static final Color TEXT_COLOR = new Color(161,223,255);
	private Random random = new Random();
	private Shape titleShape;
	private Shape authShape;
	private Shape versionShape;
	private Font authFont;
	/**
	 * Both arrays are created together on first paint; shapeLocations holds x and y fractions in
	 * [0, 1) that are multiplied by the current width and height.
	 */
	private Shape[] shapes;
	private Point2D[] shapeLocations;
	
	public SplashScreen(){
		
	}
	
	@Override
	public void paint(Graphics g){
		// Draw background
		g.setColor(BACKGROUND_COLOR);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// Fill the background with random shapes.
		if(shapes == null){
			shapes = new Shape[30];
			shapeLocations = new Point2D[shapes.length];
			for(int i=0;i<shapes.length;i++){
				// The vertex radius scales with the panel: an 800x600 panel gives (800+600)/20 =
				// 70.
				shapes[i] = getRandomShape((getWidth()+getHeight())/20);
				shapeLocations[i] = new Point2D.Double(random.nextDouble(), random.nextDouble());
			}
		}
		Stroke borderStroke = new BasicStroke(2f);
		for(int i=0;i<shapes.length;i++){
			Shape shape = shapes[i];
			// Each shape gets its own graphics copy so translations do not build up from one shape
			// to the next.
			Graphics2D g2 = (Graphics2D)g.create();
			g2.translate(getWidth()*shapeLocations[i].getX(), getHeight()*shapeLocations[i].getY());
			// i%8 cycles through continent colors 0 to 7, so shapes 0, 8, 16 and 24 share a color.
			g2.setColor(WorldMapStyler.getContinentColor(i%8, 0.8));
			g2.fill(shape);
			g2.setColor(Color.BLACK);
			g2.setStroke(borderStroke);
			g2.draw(shape);
			g2.dispose();
		}
		
		// Draw the main (top) title text.
		if(titleShape == null){
			// For positive widths the /1024 term is always the smaller, so the size is
			// 100*width/1024 in integer math, e.g. 78 for an 800-pixel panel.
			Font f = getFont().deriveFont(Font.BOLD, Math.min(100*getWidth()/768, 100*getWidth()/1024));
			GlyphVector v = f.createGlyphVector(getFontMetrics(f).getFontRenderContext(), "Conquestination");
			titleShape = v.getOutline();
		}
		Graphics2D g2 = (Graphics2D)g.create();
		// w is the left margin that centers the title; it is also subtracted vertically, so a
		// wider margin lifts the title.
		double w = (getWidth()-titleShape.getBounds().getWidth())/2;
		g2.translate(w, (getHeight()-titleShape.getBounds().getMinY()-w)/2);
		// A shear with shy 0.2 adds 0.2*x to each y, so the title slopes downward toward its right
		// end.
		g2.transform(AffineTransform.getShearInstance(0, 0.2));
		g2.setColor(Color.BLACK);
		g2.fill(titleShape);
		g2.setStroke(new BasicStroke(2f));
		g2.setColor(TEXT_COLOR);
		g2.draw(titleShape);
		g2.dispose();
		
		// Draw the lower version/copyright text.
		if(authShape == null) {
			// Follows the same sizing rule as the title: 28*width/1024, e.g. 21 for an 800-pixel
			// panel.
			authFont = getFont().deriveFont(Font.BOLD, Math.min(28*getWidth()/768, 28*getWidth()/1024));
			GlyphVector v = authFont.createGlyphVector(getFontMetrics(authFont).getFontRenderContext(), "Alex Q. Example");
			authShape = v.getOutline();
			v = authFont.createGlyphVector(getFontMetrics(authFont).getFontRenderContext(), "2017");
			versionShape = v.getOutline();
		}
		Graphics2D authGraphics = (Graphics2D)g.create();
		// Right-aligns the block on its wider line with a margin of one text height, and puts the
		// first baseline three text heights above the bottom.
		authGraphics.translate(getWidth()-Math.max(authShape.getBounds().getWidth(), versionShape.getBounds().getWidth())-authShape.getBounds().getHeight(), getHeight()-authShape.getBounds().getHeight()*3);
		authGraphics.setColor(Color.BLACK);
		authGraphics.fill(authShape);
		authGraphics.setStroke(new BasicStroke(1f));
		authGraphics.setColor(TEXT_COLOR);
		authGraphics.draw(authShape);
		// Steps down 1.3 text heights for the second line of text.
		authGraphics.translate(0, authShape.getBounds().getHeight()*1.3);
		authGraphics.setColor(Color.BLACK);
		authGraphics.fill(versionShape);
		authGraphics.setStroke(new BasicStroke(1f));
		authGraphics.setColor(TEXT_COLOR);
		authGraphics.draw(versionShape);
		authGraphics.dispose();
	}
	
	/**
	 * 
	 * @param scale The maximum distance of a vertex from the shape's origin.
	 * @return Return a random abstract shape scaled by the input value.
	 */
	private Shape getRandomShape(double scale){
		// Between 3 and 8 vertices, spaced evenly around a full turn after a random start angle in
		// [0, π).
		int pointCount = random.nextInt(6)+3;
		double unit = 2*Math.PI/pointCount;
		double phase = random.nextDouble()*Math.PI;
		
		GeneralPath path = new GeneralPath();
		
		for(int i=0;i<pointCount;i++){
			double angle = unit*i+phase;
			// The radius is drawn from [1, scale), e.g. 1 to just under 70 for scale 70; because
			// the angles increase around the circle, the outline never crosses itself.
			double scalingFactor = (random.nextDouble()*(scale-1))+1;
			if(i==0)
				path.moveTo(Math.cos(angle)*scalingFactor, Math.sin(angle)*scalingFactor);
			else
				path.lineTo(Math.cos(angle)*scalingFactor, Math.sin(angle)*scalingFactor);
		}
		path.closePath();
		return path;
	}
}
