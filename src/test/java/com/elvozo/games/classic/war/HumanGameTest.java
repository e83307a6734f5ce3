package com.elvozo.games.classic.war;

import static com.elvozo.games.classic.war.Ui.click;
import static com.elvozo.games.classic.war.Ui.find;
import static com.elvozo.games.classic.war.Ui.listening;
import static com.elvozo.games.classic.war.Ui.onEdt;
import static com.elvozo.games.classic.war.Ui.render;
import static com.elvozo.games.classic.war.Ui.waitFor;
import static com.elvozo.games.classic.war.Ui.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvozo.games.classic.war.structure.GameState;
import com.elvozo.games.classic.war.structure.GameState.Phase;
import com.elvozo.games.classic.war.structure.MainDriver;
import com.elvozo.games.classic.war.ui.CountryClickEvent;
import com.elvozo.games.classic.war.ui.Dash;
import com.elvozo.games.classic.war.ui.GameMapPanel;
import com.elvozo.games.classic.war.ui.MapListener;
import com.elvozo.games.classic.war.ui.UIHelper;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A game of two Human players, Ann and Bob, driven by clicks on the map and the dash: the
 * steps follow one game from the first army to Ann's win, then look at the map.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class HumanGameTest {
	private static GameState state;
	/** Ann's country next to Bob's, her other one, and Bob's only country. */
	private static Point2D annHome, annOther, bobHome;

	/**
	 * Three one-country continents and no ocean, as the Start button would ask for them. Dealt
	 * first, Ann holds two countries; a new map is made until they are neighbours.
	 */
	@BeforeAll
	static void startAGameOfTwoHumans() {
		Ui.start();
		do {
			UIDriver.getUIDriver().newGame(3, 3, 3, new String[] {"Human", "Human"}, new String[] {"Ann", "Bob"}, false);
			state = Driver.getDriver().getGameState();
			waitFor("Bob's first placement", () -> listening(panel()));
			Point2D[] ann = state.getPlayerOwnedLocations(0);
			bobHome = state.getPlayerOwnedLocations(1)[0];
			boolean first = Arrays.asList(state.getNeighborsLiberal(ann[0])).contains(bobHome);
			annHome = first ? ann[0] : ann[1];
			annOther = first ? ann[1] : ann[0];
		} while(!Arrays.asList(state.getNeighborsLiberal(annHome)).contains(annOther));
	}

	@Test
	@Order(1)
	void initialDeploymentRefusesAForeignCountryAndPlacesByClicks() {
		assertEquals(1, state.getCurrentPlayer());
		int armies = totalArmies();
		click(panel(), annHome);
		waitFor("the refusal", () -> find(dash(), JLabel.class, "Not a territory you own.") != null);
		assertEquals(armies, totalArmies());
		assertEquals(1, state.getCurrentPlayer());
		placeAll(Phase.INITIAL_DEPLOYMENT);
		assertEquals(Phase.TURN_REINFORCE, state.getPhase());
	}

	/**
	 * Ann holds two whole continents of one country each: three armies, and a bonus for each.
	 */
	@Test
	@Order(2)
	void reinforcementAddsTheContinentBonus() {
		assertEquals(0, state.getCurrentPlayer());
		assertEquals(3+2*UIHelper.getContinentArmyBonusBySize(1), state.getArmies());
		int armies = armies(annHome);
		placeAll(Phase.TURN_REINFORCE);
		assertEquals(armies+3+2*UIHelper.getContinentArmyBonusBySize(1), armies(annHome));
	}

	/**
	 * Ann attacks Bob on dice seeded to tie on the highest pair, then retreats and ends the phase.
	 */
	@Test
	@Order(3)
	void attackRollsDiceAndTheDefenderWinsTies() {
		assertEquals(Phase.TURN_ATTACK, state.getPhase());
		chooseAttack();
		int attackers = attackers();
		int defenders = armies(bobHome);
		long seed = 0;
		while(battle(seed, attackers, defenders, true) == null)
			seed++;
		int[] losses = battle(seed, attackers, defenders, true);
		int source = armies(annHome);
		attack(seed);
		assertEquals(source-losses[0], armies(annHome));
		assertEquals(defenders-losses[1], armies(bobHome));
		assertTrue(losses[0] > 0);
		// The same attack is offered again; Retreat!! gives it up and the phase is ended.
		pressWhenShown("Retreat!!");
		pressWhenShown("End Attack Phase");
		waitFor("the redeployment", () -> state.getPhase() == Phase.TURN_REDEPLOYMENT && listening(panel()));
	}

	@Test
	@Order(4)
	void redeploymentMovesArmiesBetweenNeighbours() {
		int source = armies(annHome);
		int target = armies(annOther);
		click(panel(), annHome);
		waitFor("the source", () -> find(dash(), JLabel.class, "Redeploying from "+name(annHome)) != null);
		click(panel(), annOther);
		pressWhenShown("Redeploy");
		waitFor("the move", () -> armies(annHome) == 1);
		assertEquals(target+source-1, armies(annOther));
		// Bob places his armies at home and ends both of his phases.
		placeAll(Phase.TURN_REINFORCE);
		pressWhenShown("End Attack Phase");
		pressWhenShown("End Redeploy Phase");
		waitFor("Ann's second turn", () -> state.getPhase() == Phase.TURN_REINFORCE && state.getCurrentPlayer() == 0 && listening(panel()));
	}

	/**
	 * Ann attacks on winning dice until Bob's country falls: the survivors move in and Ann wins.
	 */
	@Test
	@Order(5)
	void conquestMovesTheSurvivorsAndTheLastOwnerWins() {
		placeAll(Phase.TURN_REINFORCE);
		chooseAttack();
		while(true) {
			int attackers = attackers();
			int source = armies(annHome);
			long seed = 0;
			while(battle(seed, attackers, armies(bobHome), false) == null)
				seed++;
			attack(seed);
			if(state.getLocationDetails(bobHome).getOwnerID() == 0) {
				assertEquals(attackers, armies(bobHome));
				assertEquals(source-attackers, armies(annHome));
				break;
			}
		}
		waitFor("the winner", () -> state.getPhase() == Phase.WINNER);
		assertEquals("Ann", state.getPlayerDetails()[state.getCurrentPlayer()].getName());
	}

	/**
	 * The wheel zooms around the pointer and back, highlighted countries are brighter, and a
	 * press and release on one country is a click.
	 */
	@Test
	@Order(6)
	void mapZoomsHighlightsAndDeliversClicks() {
		GameMapPanel panel = panel();
		Point inside = pointInside(panel, annHome);
		UIDriver.getUIDriver().highlightCountries(new Point2D[0]);
		BufferedImage whole = render(panel);
		UIDriver.getUIDriver().highlightCountry(annHome);
		Color plain = new Color(whole.getRGB(inside.x, inside.y));
		Color bright = new Color(render(panel).getRGB(inside.x, inside.y));
		assertTrue(bright.getRed()+bright.getGreen()+bright.getBlue() > plain.getRed()+plain.getGreen()+plain.getBlue());
		UIDriver.getUIDriver().highlightCountries(new Point2D[0]);

		wheel(panel, inside, -5);
		BufferedImage zoomed = render(panel);
		assertEquals(plain.getRGB(), zoomed.getRGB(inside.x, inside.y));
		assertTrue(!Arrays.equals(pixels(whole), pixels(zoomed)));
		wheel(panel, inside, 100);
		assertTrue(Arrays.equals(pixels(whole), pixels(render(panel))));

		List<Point2D> clicked = new CopyOnWriteArrayList<Point2D>();
		MapListener listener = (CountryClickEvent event) -> clicked.add(event.getCountryLocation());
		UIDriver.getUIDriver().addMapListener(listener);
		Point elsewhere = pointInside(panel, bobHome);
		Ui.press(panel, inside.x, inside.y);
		Ui.release(panel, elsewhere.x, elsewhere.y);
		Ui.press(panel, inside.x, inside.y);
		Ui.release(panel, inside.x, inside.y);
		waitFor("the click", () -> !clicked.isEmpty());
		onEdt(() -> null);
		assertEquals(List.of(annHome), clicked);
		UIDriver.getUIDriver().removeMapListener(listener);
	}

	private static GameMapPanel panel() {
		return onEdt(() -> find(window(), GameMapPanel.class, null));
	}

	private static Dash dash() {
		return find(window(), Dash.class, null);
	}

	private static int armies(Point2D location) {
		return state.getLocationDetails(location).getArmies();
	}

	private static String name(Point2D location) {
		return state.getLocationDetails(location).getName();
	}

	private static int totalArmies() {
		return state.getAllCountryLocationDetails().stream().mapToInt(GameState.LocationDetails::getArmies).sum();
	}

	/**
	 * Each player clicks their home country until the phase is over.
	 */
	private static void placeAll(Phase phase) {
		while(true) {
			waitFor("a player to be asked", () -> listening(panel()));
			if(state.getPhase() != phase)
				return;
			int armies = totalArmies();
			click(panel(), state.getCurrentPlayer() == 0 ? annHome : bobHome);
			waitFor("the army", () -> totalArmies() == armies+1);
		}
	}

	private static void chooseAttack() {
		waitFor("the attack phase", () -> state.getPhase() == Phase.TURN_ATTACK && listening(panel()));
		click(panel(), annHome);
		waitFor("the source", () -> find(dash(), JLabel.class, "Attacking from "+name(annHome)) != null);
		click(panel(), bobHome);
	}

	private static int attackers() {
		waitFor("the attack", () -> find(dash(), JButton.class, "Attack!") != null);
		return onEdt(() -> (Integer)find(dash(), JSpinner.class, null).getValue());
	}

	/**
	 * Presses Attack! with the game's dice seeded, and waits for the losses.
	 */
	private static void attack(long seed) {
		int armies = totalArmies();
		JButton button = onEdt(() -> find(dash(), JButton.class, "Attack!"));
		MainDriver.RANDOM.setSeed(seed);
		onEdt(() -> {
			button.doClick();
			return null;
		});
		waitFor("the battle", () -> totalArmies() < armies);
		waitFor("the next attack", () -> find(dash(), JButton.class, "Attack!") != button || state.getPhase() == Phase.WINNER);
	}

	/**
	 * The losses {attacker, defender} that the seed's dice give when the highest dice tie (tie),
	 * or when the attacker wins every pair (!tie); null when the dice do neither.
	 */
	private static int[] battle(long seed, int attackers, int defenders, boolean tie) {
		Random random = new Random(seed);
		int[] attack = new int[Math.min(attackers, 3)];
		int[] defence = new int[Math.min(defenders, 2)];
		for(int i = 0; i < attack.length; i++)
			attack[i] = random.nextInt(6);
		for(int i = 0; i < defence.length; i++)
			defence[i] = random.nextInt(6);
		Arrays.sort(attack);
		Arrays.sort(defence);
		if(tie != (attack[attack.length-1] == defence[defence.length-1]))
			return null;
		int[] retval = new int[2];
		for(int i = 0; i < Math.min(attack.length, defence.length); i++)
			retval[attack[attack.length-1-i] > defence[defence.length-1-i] ? 1 : 0]++;
		return tie || retval[0] == 0 ? retval : null;
	}

	private static void pressWhenShown(String text) {
		waitFor(text, () -> find(dash(), JButton.class, text) != null);
		onEdt(() -> {
			find(dash(), JButton.class, text).doClick();
			return null;
		});
	}

	/**
	 * The pixel of the location's cell furthest inside it, clear of its name and army count.
	 */
	private static Point pointInside(GameMapPanel panel, Point2D location) {
		Point2D[] locations = state.getVoronoiMap().getLocations().toArray(new Point2D[0]);
		int x = (int)(location.getX()*panel.getWidth());
		int y = (int)(location.getY()*panel.getHeight());
		Point retval = null;
		double best = 0;
		for(int dx = -300; dx <= 300; dx += 10) {
			for(int dy = -300; dy <= 300; dy += 10) {
				Point2D map = new Point2D.Double((x+dx+.5)/panel.getWidth(), (y+dy+.5)/panel.getHeight());
				if((Math.abs(dx) < 100 && dy > -50 && dy < 20) || map.getX() <= 0 || map.getX() >= 1 || map.getY() <= 0 || map.getY() >= 1)
					continue;
				double margin = 2;
				for(Point2D other : locations) {
					if(other != location)
						margin = Math.min(margin, map.distance(other)-map.distance(location));
				}
				if(margin > best) {
					best = margin;
					retval = new Point(x+dx, y+dy);
				}
			}
		}
		assertTrue(best > .02, "no clear pixel in "+location);
		return retval;
	}

	private static void wheel(GameMapPanel panel, Point point, int rotation) {
		onEdt(() -> {
			panel.dispatchEvent(new MouseWheelEvent(panel, MouseWheelEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, point.x, point.y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
			return null;
		});
	}

	private static int[] pixels(BufferedImage image) {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}
}
