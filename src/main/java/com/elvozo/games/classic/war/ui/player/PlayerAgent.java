package com.elvozo.games.classic.war.ui.player;

import com.elvozo.games.classic.war.structure.GameState;

import java.awt.geom.Point2D;

/**
 * A PlayerAgent controls all decisions during the course of a game of war for a given player.
 */
public interface PlayerAgent {
	/**
	 * After calling this function, any method that takes a GameState must derive the player ID it works on from the arguments passed to setID.
	 * This function may only be called once for a PlayerAgent, or a runtime exception is thrown.
	 * @param id
	 */
	public void setID(int id);
	
	/**
	 * Names the agent's type. DumbPlayerAgent returns its TYPE constant, which is the same key it
	 * is registered under in PlayerAgentFactory. A caller can pass that key to createAgentInstance
	 * to build another agent of the same kind.
	 */
	public String getPlayerAgentIdentifier();
	
	/**
	 * Provides the next location for deployment as part of the "initial deployment phase".
	 * @param state The GameState used to return the selected location for deployment.
	 */
	public Point2D getInitialDeploymentPhaseSelection(GameState state);
	
	/**
	 * Provides the next location for deployment as part of the "turn deployment phase".
	 * @param state The GameState used to return the selected location for deployment.
	 */
	public Point2D getTurnReinforcementPhaseSelection(GameState state);
	
	/**
	 * Provides the next attack for as part of the attack phase.
	 * @param state The GameState used to select the next attack.
	 * @return A TroopMoveDefinition representing an attack, or null, to return to turn to the UI
	 */
	public TroopMoveDefinition getAttack(GameState state);
	
	/**
	 * Gets a post-attack redeployment for the player.
	 * @param state The GameState used to choose a repositioning of troops after an attack move
	 * @return A TroopMoveDefinition representing a redeployment move, or null, to return to turn to the UI
	 */
	public TroopMoveDefinition getRedeployment(GameState state);
}
