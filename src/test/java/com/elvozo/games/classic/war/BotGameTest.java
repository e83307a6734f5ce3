package com.elvozo.games.classic.war;

import static com.elvozo.games.classic.war.Ui.find;
import static com.elvozo.games.classic.war.Ui.findAll;
import static com.elvozo.games.classic.war.Ui.onEdt;
import static com.elvozo.games.classic.war.Ui.waitFor;
import static com.elvozo.games.classic.war.Ui.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvozo.games.classic.war.structure.GameState;
import com.elvozo.games.classic.war.ui.Dash;
import com.elvozo.games.classic.war.ui.GameMapPanel;
import com.elvozo.games.classic.war.ui.InstructionsGlassPane;
import com.elvozo.games.classic.war.ui.MenuGlassPane;
import com.elvozo.games.classic.war.ui.NewGameConfigPanel;

import java.awt.Dimension;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The start, the configuration screen, a game of three bots to its winner, and the in-game menu,
 * as a player meets them. The steps follow each other in one window.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class BotGameTest {
	private static NewGameConfigPanel config;

	@BeforeAll
	static void start() throws BackingStoreException {
		// No player list is remembered from an earlier run.
		Info.PREFERENCES.clear();
		Ui.start();
		config = onEdt(() -> find(window(), NewGameConfigPanel.class, null));
	}

	@Test
	@Order(1)
	void startShowsTheSplashScreenAndThenTheConfiguration() {
		JFrame frame = window();
		assertEquals(new Dimension(1024, 768), frame.getSize());
		assertTrue(frame.isUndecorated());
		assertEquals(3, frame.getIconImages().size());
		assertTrue(Ui.configShownAt-Ui.splashShownAt >= 5000, "splash shown for "+(Ui.configShownAt-Ui.splashShownAt)+" ms");
	}

	@Test
	@Order(2)
	void playersAreAddedAndRemoved() {
		JButton add = button("Add Player");
		JButton remove = button("Remove Player");
		JButton start = button("Start");
		JList<?> players = find(config, JList.class, null);
		onEdt(() -> {
			assertFalse(add.isEnabled());
			assertFalse(start.isEnabled());
			addPlayer("Ann", "Simple");
			assertFalse(start.isEnabled());
			addPlayer("Bob", "Dumb");
			assertTrue(start.isEnabled());
			addPlayer("Cid", "Human");
			addPlayer("Dee", "Dumb");
			assertFalse(remove.isEnabled());
			players.setSelectedIndex(2);
			remove.doClick();
			assertEquals("[Ann (Simple), Bob (Dumb), Dee (Dumb)]", players.getModel().toString().replaceAll("^\\w+", ""));
			return null;
		});
	}

	@Test
	@Order(3)
	void spinnersKeepTheCountsInOrderAndLoadDefaultsRestoresThem() {
		List<JSpinner> spinners = findAll(config, JSpinner.class, null);
		JSpinner continents = spinners.get(0), countries = spinners.get(1), locations = spinners.get(2);
		onEdt(() -> {
			assertThrows(IllegalArgumentException.class, () -> continents.setValue(0));
			assertThrows(IllegalArgumentException.class, () -> continents.setValue(43));
			assertThrows(IllegalArgumentException.class, () -> countries.setValue(127));
			locations.setValue(5000);
			assertNull(locations.getNextValue());
			assertThrows(IllegalArgumentException.class, () -> locations.setValue(5001));
			countries.setValue(150);
			continents.setValue(12);
			assertThrows(IllegalArgumentException.class, () -> countries.setValue(11));
			locations.setValue(3000);
			button("Load Defaults").doClick();
			assertEquals(List.of(6, 42, 126), List.of(continents.getValue(), countries.getValue(), locations.getValue()));
			// From counts below the defaults, which the bounds would refuse in the same order.
			for(int[] start : new int[][] {{1, 3, 3}, {2, 8, 30}}) {
				continents.setValue(start[0]);
				countries.setValue(start[1]);
				locations.setValue(start[2]);
				button("Load Defaults").doClick();
				assertEquals(List.of(6, 42, 126), List.of(continents.getValue(), countries.getValue(), locations.getValue()));
			}
			return null;
		});
	}

	/**
	 * Start generates the default map, the three bots play, and the one left owns every country.
	 */
	@Test
	@Order(4)
	void startPlaysTheBotsToAWinner() {
		onEdt(() -> {
			button("Start").doClick();
			return null;
		});
		waitFor("the map", () -> find(window(), GameMapPanel.class, null) != null);
		GameState state = Driver.getDriver().getGameState();
		waitFor("a winner", () -> state.getPhase() == GameState.Phase.WINNER);
		assertEquals(42, state.getAllCountryLocationDetails().size());
		for(GameState.LocationDetails country : state.getAllCountryLocationDetails())
			assertEquals(state.getCurrentPlayer(), country.getOwnerID());
		assertEquals("3", Info.PREFERENCES.get("war.game.players.count", null));
	}

	@Test
	@Order(5)
	void menuShowsInstructionsReturnsAndStartsANewGame() {
		JFrame frame = window();
		clickMenu("Instructions");
		JEditorPane help = onEdt(() -> find(frame.getGlassPane(), JEditorPane.class, null));
		assertTrue(frame.getGlassPane() instanceof InstructionsGlassPane);
		waitFor("the instructions", () -> help.getText().contains("How to Play"));
		assertEquals("text/html", help.getContentType());
		onEdt(() -> {
			find(frame.getGlassPane(), JButton.class, "Done").doClick();
			assertFalse(frame.getGlassPane().isVisible());
			return null;
		});
		clickMenu("Return to Game");
		assertFalse(onEdt(() -> frame.getGlassPane().isVisible()));
		clickMenu("New Game");
		waitFor("the configuration screen", () -> find(frame, NewGameConfigPanel.class, null) != null && !frame.getGlassPane().isVisible());
		// The new screen brings back the players saved by Start.
		JList<?> players = onEdt(() -> find(find(frame, NewGameConfigPanel.class, null), JList.class, null));
		assertEquals(3, players.getModel().getSize());
	}

	/**
	 * New Game from the menu, in the middle of a game, leaves that game where it stands. The bots
	 * play faster than the menu is reached, so the test holds the state's lock, at which their
	 * next move waits, until the configuration screen is back.
	 */
	@Test
	@Order(6)
	void newGameFromTheMenuStopsTheGameInPlay() throws InterruptedException {
		config = onEdt(() -> find(window(), NewGameConfigPanel.class, null));
		GameState left = Driver.getDriver().getGameState();
		onEdt(() -> {
			button("Start").doClick();
			return null;
		});
		// Watched off the event thread, which is busy drawing the new map.
		long end = System.currentTimeMillis()+120000;
		GameState state;
		while((state = Driver.getDriver().getGameState()) == left || state.getPhase() == null) {
			assertTrue(System.currentTimeMillis() < end, "Timed out waiting for the game");
			Thread.sleep(1);
		}
		synchronized(state) {
			clickMenu("New Game");
			waitFor("the configuration screen", () -> find(window(), NewGameConfigPanel.class, null) != null);
		}
		// The move that was waiting ends its phase, and no phase follows it.
		Thread.sleep(300);
		GameState.Phase phase = state.getPhase();
		int turn = state.getTurn();
		assertNotEquals(GameState.Phase.WINNER, phase);
		Thread.sleep(1000);
		assertEquals(List.of(phase, turn), List.of(state.getPhase(), state.getTurn()));
	}

	private static JButton button(String text) {
		return find(config, JButton.class, text);
	}

	private static void addPlayer(String name, String type) {
		find(config, JTextField.class, null).setText(name);
		find(config, JComboBox.class, null).setSelectedItem(type);
		button("Add Player").doClick();
	}

	private static void clickMenu(String item) {
		JFrame frame = window();
		onEdt(() -> {
			find(find(frame, Dash.class, null), JButton.class, "Menu").doClick();
			assertTrue(frame.getGlassPane() instanceof MenuGlassPane && frame.getGlassPane().isVisible());
			find(frame.getGlassPane(), JButton.class, item).doClick();
			return null;
		});
	}
}
