package com.elvozo.games.classic.war;

import com.elvozo.games.classic.war.structure.GameState;

import java.io.File;

/**
 * Holds one process-wide instance; getDriver() returns null until the first subclass is
 * constructed.
 */
public abstract class Driver {
	private static Driver DRIVER = null;

	public Driver(){
		// A second construction throws, and DRIVER is set before the subclass constructor body
		// runs.
		if(DRIVER != null)
			throw new RuntimeException();
		DRIVER = this;
	}

	public static Driver getDriver(){
		return DRIVER;
	}

	/**
	 * Start a new game.
	 * @param playerNames
	 * @param playerAgentTypes
	 * @param continentCount
	 * @param countryCount
	 * @param locationCount
	 * @param eliminateMicroborders
	 */
	public abstract void newGame(String[] playerNames, String[] playerAgentTypes, int continentCount, int countryCount, int locationCount, boolean eliminateMicroborders);

	/**
	 * Load a game in from disk.
	 * @param gameFile
	 */
	public abstract void loadGame(File gameFile);

	public abstract GameState getGameState();

	public abstract void moveArmies();

	public abstract void placeReinforcements(int predictedTotalReinforcements);
}
