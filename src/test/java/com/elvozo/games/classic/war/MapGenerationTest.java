package com.elvozo.games.classic.war;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvozo.games.classic.war.structure.GameState;
import com.elvozo.games.classic.war.structure.MainDriver;
import com.elvozo.games.classic.war.ui.GameMapPanel;
import com.elvozo.games.classic.war.ui.MapStyler;
import com.elvozo.games.classic.war.ui.UIHelper;
import com.elvozo.util.map.BoundarySegment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Generating a game: MainDriver.newGame builds the GameState as the Start button does, and
 * GameMapPanel draws its map. Runs in a JVM of its own, since it holds the process's Driver.
 */
public class MapGenerationTest {
	private static final int SIZE = 300;
	private static final String[] NAMES = {"A", "B"};
	private static final String[] TYPES = {"Simple", "Dumb"};
	private static MainDriver driver;

	@BeforeAll
	static void createDriver() {
		driver = new MainDriver();
	}

	/**
	 * Every pixel is painted, in the colour of the location nearest to it, away from the borders.
	 * A cell left undrawn, or an outline left open, paints pixels wrongly or not at all. The cells'
	 * areas, as the panel hands them to its styler, add up to the whole map.
	 */
	@Test
	void everyCellIsDrawnOnBothMapKinds() {
		for(boolean eliminateMicroborders : new boolean[] {false, true}) {
			for(int locations = 2; locations <= 5; locations++) {
				for(int i = 0; i < 100; i++)
					checkDrawing(1, locations, locations, eliminateMicroborders);
			}
			checkDrawing(6, 42, 126, eliminateMicroborders);
			checkDrawing(6, 42, 2000, eliminateMicroborders);
		}
	}

	private void checkDrawing(int continents, int countries, int locations, boolean eliminateMicroborders) {
		driver.newGame(NAMES, TYPES, continents, countries, locations, eliminateMicroborders);
		GameState state = driver.getGameState();
		Point2D[] points = state.getVoronoiMap().getLocations().toArray(new Point2D[0]);
		assertEquals(locations, points.length);
		IdStyler styler = new IdStyler(state);
		GameMapPanel panel = new GameMapPanel(styler);
		panel.setSize(SIZE, SIZE);
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		panel.paint(g);
		g.dispose();
		assertEquals(1, styler.areaSum, 1e-9, locations+" locations, microborders "+eliminateMicroborders);
		// Massaged borders move by up to a tenth of a grid cell.
		double margin = 3./SIZE + (eliminateMicroborders ? 2*1.2/Math.ceil(3*Math.sqrt(locations))/10 : 0);
		for(int x = 0; x < SIZE; x++) {
			for(int y = 0; y < SIZE; y++) {
				int rgb = image.getRGB(x, y) & 0xffffff;
				String where = locations+" locations, microborders "+eliminateMicroborders+", pixel "+x+","+y;
				assertTrue(rgb != 0, "unpainted: "+where);
				Point2D pixel = new Point2D.Double((x+.5)/SIZE, (y+.5)/SIZE);
				Point2D nearest = null;
				double d1 = 2, d2 = 2;
				for(Point2D point : points) {
					double d = pixel.distance(point);
					if(d < d1) {
						d2 = d1;
						d1 = d;
						nearest = point;
					}
					else if(d < d2)
						d2 = d;
				}
				if(d2-d1 > margin)
					assertEquals(state.getLocationDetails(nearest).getId()+1, rgb, "wrong cell: "+where);
			}
		}
	}

	/**
	 * The tunnels and the land borders join every country of the default map.
	 */
	@Test
	void tunnelsJoinEveryContinent() {
		driver.newGame(NAMES, TYPES, 6, 42, 126, false);
		GameState state = driver.getGameState();
		HashSet<Point2D> reached = new HashSet<Point2D>();
		ArrayDeque<Point2D> queue = new ArrayDeque<Point2D>();
		queue.add(state.getAllCountryLocationDetails().iterator().next().getPoint());
		while(!queue.isEmpty()) {
			Point2D point = queue.poll();
			if(!reached.add(point))
				continue;
			for(Point2D neighbor : state.getNeighborsLiberal(point)) {
				if(state.getLocationDetails(neighbor).getContinent() >= 0)
					queue.add(neighbor);
			}
		}
		assertEquals(42, reached.size());
		assertEquals(6, state.getContinentSizes().length);
	}

	@Test
	void refusesMoreCountriesThanNames() {
		int names = UIHelper.COUNTRY_NAMES_2017.size();
		assertThrows(RuntimeException.class, () -> driver.newGame(NAMES, TYPES, 6, names+1, names+1, false));
	}

	/**
	 * Paints each location in a colour made from its ID plus one, and nothing else.
	 */
	private static class IdStyler implements MapStyler {
		private GameState state;
		private double areaSum;

		IdStyler(GameState state) {
			this.state = state;
		}

		@Override
		public Color getCountryColor(Point2D location) {
			return new Color(state.getLocationDetails(location).getId()+1);
		}

		@Override
		public StrokeAndColor getBorderStrokeAndColor(BoundarySegment segment) {
			return null;
		}

		@Override
		public StrokeAndColor[] getTunnelStrokeAndColor(GameState.LocationTunnelRoute route) {
			return new StrokeAndColor[0];
		}

		@Override
		public Image getArmyCountOverlay(Point2D location) {
			return null;
		}

		@Override
		public Image getCountryNameOverlay(Point2D location) {
			return null;
		}

		@Override
		public StrokeAndColor[] getDomainConnectionStrokeAndColor(BoundarySegment segment) {
			return null;
		}

		@Override
		public ShapeAndColor[] getDomainPointShapeAndColor(Point2D location, double area) {
			areaSum += area;
			return null;
		}
	}
}
