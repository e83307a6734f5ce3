package com.elvozo.games.classic.war.structure;

/**
 * Events carry no details; implementations such as Dash read the new phase or player back from
 * GameState.
 */
public interface GameStateListener {
	void phaseChanged();
	void playerChanged();
	/**
	 * Indicates that some (unspecified) number of positions in the map have changed army value.
	 */
	void armiesChanged();
}
