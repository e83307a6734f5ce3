/*
 * Game map built from a bounded locations map passed to its constructor.
 */
package com.elvozo.games.classic.war.structure;

import com.elvozo.util.map.BoundedLocationsMap;

public class GameMap {

	private BoundedLocationsMap voronoiMap;
	
	public GameMap(BoundedLocationsMap boundaryMap){
		boundaryMap.getLocations();
	}
}
