/*
 * Asserts that the GameState constructor throws IllegalArgumentException for argument sets it
 * refuses to build a game from, and that PlayerAgentFactory refuses an unknown agent type name in
 * the same way.
 */
package com.elvozo.games.classic.war.structure;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elvozo.games.classic.war.ui.player.PlayerAgentFactory;

import org.junit.jupiter.api.Test;

/**
 * The checks a new game passes before a map is made.
 */
public class GameStateTest {
	private static final String[] TWO = {"A", "B"};
	private static final String[] BOTS = {"Simple", "Dumb"};

	@Test
	void refusesGamesThatCannotBeBuilt() {
		// Each call varies one input: fewer locations than country names, more continents than
		// countries, one player, fewer agent types than player names, and the type name "Clever".
		assertThrows(IllegalArgumentException.class, () -> new GameState(TWO, BOTS, 1, new String[] {"X", "Y", "Z"}, 2, false));
		assertThrows(IllegalArgumentException.class, () -> new GameState(TWO, BOTS, 3, new String[] {"X", "Y"}, 5, false));
		assertThrows(IllegalArgumentException.class, () -> new GameState(new String[] {"A"}, new String[] {"Simple"}, 1, TWO, 5, false));
		assertThrows(IllegalArgumentException.class, () -> new GameState(TWO, new String[] {"Simple"}, 1, TWO, 5, false));
		assertThrows(IllegalArgumentException.class, () -> new GameState(TWO, new String[] {"Simple", "Clever"}, 1, TWO, 5, false));
		assertThrows(IllegalArgumentException.class, () -> PlayerAgentFactory.createAgentInstance("Clever"));
	}
}
