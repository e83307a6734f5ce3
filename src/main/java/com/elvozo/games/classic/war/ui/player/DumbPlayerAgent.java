/*
 * Chooses moves for one player by chance and a fixed scan. The player ID must be set exactly once
 * through setID before any selection method is called, and that ID is the only state the methods
 * share. Reinforcement reuses the deployment choice, while attacks walk the owned locations in the
 * order the state returns them.
 */
package com.elvozo.games.classic.war.ui.player;

import com.elvozo.games.classic.war.UIDriver;
import com.elvozo.games.classic.war.structure.GameState;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * An agent that selects a location randomly during deployment and reinforcement phases.
 * During the attack phase, it attacks a random attackable neighbor of the first owned location
 * with at least four armies that has one, otherwise it returns null.
 * During the post-attack phase, it returns null.
 */
public class DumbPlayerAgent implements PlayerAgent {
	public static final String TYPE = "Dumb";
	
	/**
	 * Stays false until setID runs; the selection methods throw while it is false, and a second
	 * setID call throws.
	 */
	private boolean idGiven = false;
	private int playerID;

	@Override
	public void setID(int id) {
		if(idGiven)
			throw new RuntimeException();
		this.playerID = id;
		this.idGiven = true;
	}

	@Override
	public String getPlayerAgentIdentifier() {
		return TYPE;
	}

	@Override
	public Point2D getInitialDeploymentPhaseSelection(GameState state) {
		if(!idGiven)
			throw new RuntimeException();
		Point2D[] cPoints = state.getPlayerOwnedLocations(playerID);
		return cPoints[UIDriver.RANDOM.nextInt(cPoints.length)];
	}

	@Override
	public Point2D getTurnReinforcementPhaseSelection(GameState state) {
		return getInitialDeploymentPhaseSelection(state);
	}

	@Override
	public TroopMoveDefinition getAttack(GameState state) {
		if(!idGiven)
			throw new RuntimeException();
		
		Point2D[] cPoints = state.getPlayerOwnedLocations(playerID);
		for(Point2D aPoint:cPoints) {
			GameState.LocationDetails details = state.getLocationDetails(aPoint);
			if(details.getArmies()<4)
				continue;
			Point2D[] cNeighbors = state.getNeighborsLiberal(aPoint);
			ArrayList<Point2D> attackableNeighbors = new ArrayList<Point2D>(cNeighbors.length);
			for(Point2D neighbor:cNeighbors) {
				GameState.LocationDetails neighborDetails = state.getLocationDetails(neighbor);
				// Skips the player's own locations and any location with a negative owner ID.
				if((neighborDetails.getOwnerID() != playerID) && (neighborDetails.getOwnerID()>=0))
					attackableNeighbors.add(neighbor);
			}
			// Locations joined to this one by a tunnel also count as neighbors, so a location
			// found both ways is added twice and is picked more often.
			for(GameState.LocationTunnelRoute tunnel:state.getTunnels()) {
				Point2D neighbor = null;
				if(tunnel.getLocationAPoint().equals(aPoint))
					neighbor = tunnel.getLocationBPoint();
				else if(tunnel.getLocationBPoint().equals(aPoint))
					neighbor = tunnel.getLocationAPoint();
				if(neighbor!=null) {
					GameState.LocationDetails neighborDetails = state.getLocationDetails(neighbor);
					if(neighborDetails.getOwnerID() != playerID && (neighborDetails.getOwnerID()>=0))
						attackableNeighbors.add(neighbor);
				}
			}
			if(attackableNeighbors.size()>0) {
				// Moves all armies but one, so 5 armies attack with 4 and leave 1 behind.
				return new TroopMoveDefinition(aPoint, attackableNeighbors.get(UIDriver.RANDOM.nextInt(attackableNeighbors.size())), details.getArmies()-1);
			}
		}
		// Reached only when no owned location has both four or more armies and an attackable
		// neighbor.
		return null;
	}

	@Override
	public TroopMoveDefinition getRedeployment(GameState state) {
		return null;
	}
}
