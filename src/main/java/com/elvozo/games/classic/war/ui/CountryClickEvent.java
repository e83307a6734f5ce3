/*
 * Carries the map point of a clicked country and the kind of interaction, direct or meta, as one
 * of the two int constants.
 */
package com.elvozo.games.classic.war.ui;

import java.awt.geom.Point2D;

public class CountryClickEvent {

	public static final int INTERACTION_DIRECT = 0;
	public static final int INTERACTION_META = 1;

	private Point2D countryLocation;
	private int interactionType;
	
	public CountryClickEvent(Point2D countryLocation, int interactionType) {
		this.countryLocation = countryLocation;
		this.interactionType = interactionType;
	}
	
	public Point2D getCountryLocation() {
		return countryLocation;
	}
	
	public int getInteractionType() {
		return interactionType;
	}
}
