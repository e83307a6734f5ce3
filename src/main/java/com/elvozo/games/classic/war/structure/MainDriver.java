/*
 * Game driver that builds a fresh GameState for a new game, giving each country a distinct name
 * drawn at random from the UI's name list. Because it is a Driver, only one instance may exist:
 * the base constructor throws if another is made.
 */
package com.elvozo.games.classic.war.structure;

import com.elvozo.games.classic.war.Driver;
import com.elvozo.games.classic.war.ui.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class MainDriver extends Driver {

	public static final Random RANDOM = new Random(System.currentTimeMillis());

	private GameState gameState = null;

	@Override
	public void newGame(String[] playerNames, String[] playerAgentTypes, int continentCount, int countryCount, int locationCount, boolean eliminateMicroborders) {
		// Copying the list means removing drawn names leaves the shared list intact; asking for
		// more countries than there are names throws.
		ArrayList<String> potentialNames = new ArrayList<String>(UIHelper.COUNTRY_NAMES_2017);
		if(potentialNames.size() < countryCount)
			throw new RuntimeException("More locations needed than names provided. "+potentialNames.size());

		String[] names = new String[countryCount];
		for(int i=0;i<countryCount;i++) {
			// Each pick is removed, so names never repeat: for example, 3 countries from 5 names
			// draw from 5, then 4, then 3 left.
			names[i] = potentialNames.remove(RANDOM.nextInt(potentialNames.size()));
		}

		gameState = new GameState(playerNames, playerAgentTypes, continentCount, names, locationCount, eliminateMicroborders);
	}

	@Override
	public void loadGame(File gameFile) {
	}

	@Override
	public GameState getGameState() {
		return gameState;
	}

	@Override
	public void moveArmies() {

	}

	@Override
	public void placeReinforcements(int predictedTotalReinforcements) {

	}
}
