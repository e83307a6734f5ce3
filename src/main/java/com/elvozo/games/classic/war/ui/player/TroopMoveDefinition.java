/*
 * Holds one troop move, the source location, the destination location and the number of armies to
 * send, set in the constructor and returned by attack and redeployment choices.
 */
package com.elvozo.games.classic.war.ui.player;

import java.awt.geom.Point2D;

public class TroopMoveDefinition {
	private Point2D sourceLocation;
	private Point2D destLocation;
	private int armyCount;
	
	public TroopMoveDefinition(Point2D sourceLocation, Point2D destLocation, int armyCount) {
		this.sourceLocation = sourceLocation;
		this.destLocation = destLocation;
		this.armyCount = armyCount;
	}
	
	public Point2D getSourceLocation() {
		return sourceLocation;
	}

	public Point2D getDestLocation() {
		return destLocation;
	}

	public int getArmyCount() {
		return armyCount;
	}
}
