/*
 * Chooses placements, attacks and one redeployment per turn for a computer player in a
 * territory-conquest game, reading everything from the GameState it is handed. Deployment picks
 * the continent where the player owns the largest share of countries and, when no zone exists,
 * grows a primary zone by flood-filling from the player's countries there through adjacent
 * countries of the same owner, marking zone countries that touch another owner as boundary
 * countries. getAttack first updates that zone if the previous attack captured its target, then
 * prefers attacks from countries with a single enemy neighbor. getRedeployment walks inward from
 * the boundary to choose one move and then discards the zone, so the next deployment call rebuilds
 * it. setID must be called exactly once before deployment or attack calls.
 */
package com.elvozo.games.classic.war.ui.player;

import com.elvozo.games.classic.war.structure.GameState;
import com.elvozo.games.classic.war.structure.GameState.LocationDetails;
import com.elvozo.games.classic.war.ui.UIHelper;
import com.elvozo.games.classic.war.util.SingleParameterEncapsulatedGetter;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class SimplePlayerAgent implements PlayerAgent {
	public static final String TYPE = "Simple";
	
	private int playerID;
	/**
	 * Guards setID so the ID can be assigned only once, and lets the phase methods refuse to run
	 * before it is set.
	 */
	private boolean idGiven = false;
	/**
	 * Zone countries that have at least one neighbor with a different owner; null until a
	 * deployment call builds the zone and again after each redeployment.
	 */
	private HashSet<LocationDetails> primaryZoneBoundaryCountries = null;
	private HashSet<LocationDetails> primaryZoneCountries = null;
	/**
	 * The move returned by the previous getAttack, possibly null; the next getAttack reads it to
	 * tell whether the target was captured.
	 */
	private TroopMoveDefinition lastAttack = null;
	
	/**
	 * Builds StaticWorldProperties on the first get and returns that same instance afterwards, so
	 * the GameState passed to later calls is ignored and the map layout is assumed fixed.
	 */
	private SingleParameterEncapsulatedGetter<GameState,StaticWorldProperties> staticWorldProperties = new SingleParameterEncapsulatedGetter<GameState,StaticWorldProperties>(){
		private StaticWorldProperties staticWorldProperties = null;
		
		@Override
		public StaticWorldProperties get(GameState param) {
			if(staticWorldProperties==null)
				staticWorldProperties = new StaticWorldProperties(param);
			return staticWorldProperties;
		}
	};

	@Override
	public void setID(int playerID) {
		if(idGiven)
			throw new RuntimeException();
		this.playerID = playerID;
		idGiven = true;
	}
	
	@Override
	public String getPlayerAgentIdentifier() {
		return TYPE;
	}
	
	@Override
	public Point2D getInitialDeploymentPhaseSelection(GameState gameState) {
		if(!idGiven)
			throw new RuntimeException();
		
		gameState.getArmies();

		Collection<LocationDetails> locationDetails = gameState.getAllCountryLocationDetails();
		StaticWorldProperties staticWorldProperties = this.staticWorldProperties.get(gameState);
		
		calculateDynamicWorldProperties(gameState);
		
		// Find the continent with the best owned to continent ratio.
		DynamicContinentProperties[] dynamicContinentProperties = calculateDynamicContinentProperties(gameState);
		int bestContinent = -1;
		double bestContinentScore = 0;
		for(int i=0;i<dynamicContinentProperties.length;i++) {
			if(dynamicContinentProperties[i].countriesOwned==0)
				continue; // Don't go after a continent we own nothing on.
			// Share of the continent owned, e.g. 3 of 4 countries scores 0.75 and loses to 2 of 2
			// scoring 1.0; the strict comparison keeps the earlier continent on a tie.
			double score = (double)dynamicContinentProperties[i].countriesOwned / staticWorldProperties.continentCountries[i];
			if(score>bestContinentScore) {
				bestContinent = i;
				bestContinentScore = score;
			}
		}
		
		// The zone is built only when absent: on the first call or after getRedeployment cleared
		// it. Later deployment calls in the same turn reuse it even if ownership changed.
		if(primaryZoneBoundaryCountries==null) {
			// No primary zone yet. Calculate it.
			primaryZoneBoundaryCountries = new HashSet<LocationDetails>(staticWorldProperties.worldCountries/2);
			primaryZoneCountries=new HashSet<LocationDetails>(staticWorldProperties.worldCountries);
			HashSet<LocationDetails> nextRow = new HashSet<LocationDetails>();
			for(LocationDetails locationDetail : locationDetails) {
				// Seeds the fill with every country the player owns on the chosen continent.
				if((locationDetail.getContinent()!=bestContinent)||(locationDetail.getOwnerID()!=playerID))
					continue;
				primaryZoneCountries.add(locationDetail);
				nextRow.add(locationDetail);
			}
			// Breadth-first expansion one ring at a time; the contains check below lets each
			// country join the zone once, so the loop ends when a ring adds nothing new. The fill
			// follows ownership and can cross into other continents.
			while(nextRow.size()>0) {
				HashSet<LocationDetails> currentRow = nextRow;
				nextRow = new HashSet<LocationDetails>();
				for(LocationDetails locationDetail : currentRow) {
					Point2D[] neighbors = gameState.getNeighborsLiberal(locationDetail.getPoint());
					boolean isBorder = false;
					for(Point2D neighbor : neighbors) {
						LocationDetails neighborDetails = gameState.getLocationDetails(neighbor);
						// Neighbors with a negative continent are not treated as countries and are
						// skipped.
						if(neighborDetails.getContinent()<0)
							continue;
						if(primaryZoneCountries.contains(neighborDetails))
							continue;
						// Seeds are all owned by playerID, so comparing with the current country's
						// owner keeps the whole zone to the player's own countries.
						if(neighborDetails.getOwnerID()==locationDetail.getOwnerID()) {
							primaryZoneCountries.add(neighborDetails);
							nextRow.add(neighborDetails);
						}
						else
							isBorder = true;
					}
					if(isBorder)
						primaryZoneBoundaryCountries.add(locationDetail);
				}
			}
		}
		
		Point2D targetCountry = null;
		// Once the chosen continent is fully owned, reinforce the boundary country with the fewest
		// armies; if the boundary set is empty this returns null.
		if(dynamicContinentProperties[bestContinent].countriesOwned==staticWorldProperties.continentCountries[bestContinent]) {
			// If the best continent has been conquered, then build up in the primary zone.
			int weakestArmies = 0;
			for(LocationDetails details : primaryZoneBoundaryCountries) {
				// The first boundary country is always taken because targetCountry is null; after
				// that one replaces it only with strictly fewer armies, so ties keep whichever the
				// set iterated first.
				if((targetCountry!=null)&&(weakestArmies<=details.getArmies()))
					continue;
				targetCountry = details.getPoint();
				weakestArmies = details.getArmies();
			}
			return targetCountry;
		}
		
		// Place troops in the weakest owned country of the best continent that has enemy neighbors.
		double targetCountryScore = Double.NEGATIVE_INFINITY;
		for(LocationDetails locationDetail : locationDetails) {
			if((locationDetail.getContinent()!=bestContinent)||(locationDetail.getOwnerID()!=playerID))
				continue;
			DynamicCountryProperties dynamicCountryProperties = calculateDynamicCountryProperties(gameState, locationDetail.getPoint());
			if(dynamicCountryProperties.enemyNeighborCount<=0)
				continue;
			// Negating the army count makes the fewest armies win, e.g. 2 armies scores -2 and
			// beats 5 armies at -5. Returns null if no owned country there has an enemy neighbor.
			double score =  -locationDetail.getArmies();
			if(score>targetCountryScore) {
				targetCountry = locationDetail.getPoint();
				targetCountryScore = score;
			}
		}
		
		return targetCountry;
	}
	
	@Override
	public Point2D getTurnReinforcementPhaseSelection(GameState gameState) {
		// Turn reinforcements follow the same rule as initial deployment.
		return getInitialDeploymentPhaseSelection(gameState);
	}

	@Override
	public TroopMoveDefinition getAttack(GameState gameState) {
		if(!idGiven)
			throw new RuntimeException();
		
		// If we successfully conquered our last attack target, then adjust the primary zone.
		if((lastAttack!=null)&&(primaryZoneCountries!=null)) {
			DynamicCountryProperties sourceProperties = calculateDynamicCountryProperties(gameState, lastAttack.getSourceLocation());
			// Zone bookkeeping happens only when the last attack came from inside the zone.
			if(primaryZoneCountries.contains(sourceProperties.locationDetails)) {
				DynamicCountryProperties destProperties = calculateDynamicCountryProperties(gameState, lastAttack.getDestLocation());
				// A source left with no enemy neighbors, for example after taking its last one, no
				// longer belongs on the boundary.
				if(sourceProperties.enemyNeighborCount==0) {
					// we wont need to look at this location anymore.
					primaryZoneBoundaryCountries.remove(sourceProperties.locationDetails);
				}
				if(destProperties.locationDetails.getOwnerID()==playerID) {
					// The last attack was successful.
					// Expand the primary zone
					primaryZoneCountries.add(destProperties.locationDetails);
					if(destProperties.enemyNeighborCount > 0)
						primaryZoneBoundaryCountries.add(destProperties.locationDetails);
					// The count includes the source itself, so more than one means some other
					// friendly country also touches the captured one and may have lost its last
					// enemy neighbor.
					if(destProperties.allyNeighborCount>1) {
						// Other primary zone neighbors of the destination may no longer be on the boundary.
						for(Point2D neighbor : gameState.getNeighborsLiberal(lastAttack.getDestLocation())) {
							if(neighbor==sourceProperties.locationDetails.getPoint())
								continue; // The last source has already been checked above.
							LocationDetails details = gameState.getLocationDetails(neighbor);
							if((details.getContinent()>=0)&&(primaryZoneCountries.contains(details))) {
								DynamicCountryProperties neighborProperties = calculateDynamicCountryProperties(gameState, neighbor);
								if(neighborProperties.enemyNeighborCount==0) {
									primaryZoneBoundaryCountries.remove(details);
								}
							}
						}
					}
				}
			}
		}
		
		Point2D locations[] = gameState.getPlayerOwnedLocations(playerID);
		HashSet<DynamicCountryProperties> singleNeighbor = new HashSet<SimplePlayerAgent.DynamicCountryProperties>();
		HashMap<Point2D,Integer> largestPostAttackThreats = new HashMap<Point2D,Integer>();
		HashMap<Point2D,HashSet<DynamicCountryProperties>> potentialAttackeeAttackers = new HashMap<Point2D, HashSet<DynamicCountryProperties>>();
		for(Point2D ownedLocation : locations) {
			LocationDetails locationDetails = gameState.getLocationDetails(ownedLocation);
			// Only countries with at least 4 armies are considered as attack sources.
			if(locationDetails.getArmies()<4)
				continue;
			DynamicCountryProperties  properties = calculateDynamicCountryProperties(gameState, locationDetails.getPoint());
			if(properties.enemyNeighborCount==0)
				continue;
			Point2D[] neighbors = gameState.getNeighborsLiberal(ownedLocation);
			ArrayList<Point2D> attackableNeighbors = new ArrayList<Point2D>(neighbors.length);
			for(Point2D neighbor : neighbors) {
				LocationDetails details = gameState.getLocationDetails(neighbor);
				if(details.getOwnerID()==playerID)
					continue;
				if(details.getOwnerID()<0)
					continue;
				// The defender must hold fewer than the source minus 2: a source with 6 armies may
				// attack defenders of at most 3.
				if(details.getArmies()>=locationDetails.getArmies()-2)
					continue;
				// The threat is computed and cached per target the first time that target is
				// reached, and each attacker is weighed against it.
				if(!largestPostAttackThreats.containsKey(neighbor)) {
					// Find the largest potential post-attack counter attack on the conquered target
					Point2D[] threatNeighbors = gameState.getNeighborsLiberal(neighbor);
					int largestPostAttackThreat = 0;
					for(Point2D neighbor2 : threatNeighbors) {
						LocationDetails details2 = gameState.getLocationDetails(neighbor2);
						if(details2.getOwnerID()==playerID)
							continue;
						if(details2.getOwnerID()<0)
							continue;
						if(details2.getArmies()>largestPostAttackThreat)
							largestPostAttackThreat = details2.getArmies();
					}
					largestPostAttackThreats.put(neighbor,largestPostAttackThreat);
				}
				// Same margin as the defender check: with 6 armies at the source, any threat of 4
				// or more rules the target out.
				if(largestPostAttackThreats.get(neighbor)>=locationDetails.getArmies()-2)
					continue; // Current attackers are too weak against our potential neighbor's post-attack reduced forces.
				attackableNeighbors.add(neighbor);
				if(!potentialAttackeeAttackers.containsKey(neighbor))
					potentialAttackeeAttackers.put(neighbor, new HashSet<DynamicCountryProperties>());
				potentialAttackeeAttackers.get(neighbor).add(properties);
			}
			if(attackableNeighbors.size()==0)
				continue;
			// A source with exactly one enemy neighbor can commit all but one army, since nothing
			// else borders it.
			if(properties.enemyNeighborCount==1) {
				singleNeighbor.add(properties);
			}
		}
		
		// Find the best attack.
		TroopMoveDefinition retval = null;
		// Single-neighbor sources score 1000 and others 1; with the strict comparison the first
		// candidate at the top score wins, in HashMap and HashSet iteration order.
		double attackScore = 0;
		for(Point2D attackee : potentialAttackeeAttackers.keySet()) {
			int largestPostAttackThreat = largestPostAttackThreats.get(attackee);
			for(DynamicCountryProperties properties : potentialAttackeeAttackers.get(attackee)) {
				int armyCount;
				if(singleNeighbor.contains(properties))
					armyCount = properties.locationDetails.getArmies()-1;
				else {
					// Half the spare armies, rounded down: 9 armies sends (9-1)/2 = 4, and the
					// source is passed over if that is below the target's threat.
					armyCount = (properties.locationDetails.getArmies()-1) / 2;
					if(armyCount<largestPostAttackThreat)
						continue;
				}
				TroopMoveDefinition attack = new TroopMoveDefinition(properties.locationDetails.getPoint(), attackee, armyCount);
				double score = (singleNeighbor.contains(properties)?1000:1);
				if((retval==null)||(score>attackScore)) {
					retval = attack;
					attackScore = score;
				}
			}
		}
		// Stored even when null, so the next call skips the zone update.
		lastAttack = retval;
		return retval;
	}
	
	@Override
	public TroopMoveDefinition getRedeployment(GameState gameState) {
		// Walk inward from the primary zone boundary, picking a source with spare armies as deep as possible to move toward the boundary.
		HashSet<LocationDetails> coveredLocations = new HashSet<LocationDetails>(primaryZoneCountries.size());
		// A copy, so the rings can be replaced without altering the stored boundary set.
		HashSet<LocationDetails> lastBoundary = new HashSet<LocationDetails>(primaryZoneBoundaryCountries);
		LocationDetails moveSource = null;
		LocationDetails moveDestination = null;
		int moveDistance = 0;
		int distance = 0;
System.out.println("Redeployment");
System.out.println("lastBoundary.size()="+lastBoundary.size());
		while(lastBoundary.size()>0) {
			HashSet<LocationDetails> newBoundary = new HashSet<LocationDetails>(lastBoundary.size());
			coveredLocations.addAll(lastBoundary);
			distance++;
System.out.println("distance="+distance);
			for(LocationDetails details : lastBoundary) {
				Point2D[] neighbors = gameState.getNeighborsLiberal(details.getPoint());
				for(Point2D neighbor : neighbors) {
					LocationDetails neighborDetails = gameState.getLocationDetails(neighbor);
					if(!primaryZoneCountries.contains(neighborDetails))
						continue;
					if(coveredLocations.contains(neighborDetails))
						continue;
					newBoundary.add(neighborDetails);
					// A source needs more than one army. A deeper ring wins, then more armies at
					// the same depth, then a weaker destination on equal armies. While moveSource
					// is null, moveDistance is 0 and distance is at least 1, so the first test
					// short-circuits before moveSource is read. E.g. a ring-2 source with 3 armies
					// beats a ring-1 source with 10.
					if((neighborDetails.getArmies()>1)&&((distance>moveDistance)||
							(neighborDetails.getArmies()>moveSource.getArmies())||
							((neighborDetails.getArmies()==moveSource.getArmies())&&(details.getArmies()<moveDestination.getArmies())))) {
						moveSource = neighborDetails;
						// The destination is the neighbor in the previous ring, one step toward
						// the boundary, not necessarily on it.
						moveDestination = details;
						moveDistance = distance;
					}
				}
			}
			lastBoundary = newBoundary;
System.out.println("moveSource="+moveSource);
System.out.println("newBoundary.size()="+newBoundary.size());
		}
		// Dropping the zone forces the next deployment call to rebuild it from current ownership.
		primaryZoneCountries = null;
		primaryZoneBoundaryCountries = null;
		if(moveSource==null)
			return null;
		// Moves all armies but one from the source.
		return new TroopMoveDefinition(moveSource.getPoint(), moveDestination.getPoint(), moveSource.getArmies()-1);
	}
	
	/**
	 * Collects the army totals of every player across the whole world.
	 */
	private static DynamicWorldProperties calculateDynamicWorldProperties(GameState gameState) {
		DynamicWorldProperties retval = new DynamicWorldProperties(gameState.getPlayerDetails().length);
		
		Collection<LocationDetails> details = gameState.getAllCountryLocationDetails();
		
		int[] playerCollect = new int[retval.powerRatios.length];
		for(LocationDetails detail : details) {
			// Owner IDs index the array directly, so every country's owner must be in
			// 0..playerCount-1.
			playerCollect[detail.getOwnerID()] += detail.getArmies();
		}
		long powerCollect = 0;
		for(int i=0;i<playerCollect.length;i++) {
			playerCollect[i] *= playerCollect[i];
			powerCollect += playerCollect[i];
		}
		double powerMagnitude = Math.sqrt(powerCollect);
		for(int i=0;i<playerCollect.length;i++)
			retval.powerRatios[i]=playerCollect[i]/powerMagnitude;
		
		return retval;
	}
	
	private DynamicContinentProperties[] calculateDynamicContinentProperties(GameState gameState) {
		DynamicContinentProperties[] retval = new DynamicContinentProperties[staticWorldProperties.get(gameState).continentCountries.length];
		int playerCount = gameState.getPlayerDetails().length;
		for(int i=0; i<retval.length; i++) {
			retval[i] = new DynamicContinentProperties(playerCount);
		}
		
		Collection<LocationDetails> details = gameState.getAllCountryLocationDetails();
		
		// One full pass over all countries per continent; countriesOwned and the army sums count
		// only the player's countries against everyone else's.
		for(int c=0; c < retval.length; c++) {
			int[] playerCollect = new int[playerCount];
			for(LocationDetails detail : details) {
				if(detail.getContinent()!=c)
					continue;
				playerCollect[detail.getOwnerID()] += detail.getArmies();
				if(detail.getOwnerID()==playerID) {
					retval[c].countriesOwned++;
					retval[c].allyArmiesPresent += detail.getArmies();
				}
				else
					retval[c].enemyArmiesPresent += detail.getArmies();
			}
			// A faction counts as present only if it has more than zero armies on the continent.
			for(int collect : playerCollect)
				if(collect>0)
					retval[c].factionsPresent++;
			long powerCollect = 0;
			for(int i=0;i<playerCollect.length;i++) {
				playerCollect[i] *= playerCollect[i];
				powerCollect += playerCollect[i];
			}
			double powerMagnitude = Math.sqrt(powerCollect);
			for(int i=0;i<playerCollect.length;i++)
				retval[c].powerRatios[i]=playerCollect[i]/powerMagnitude;
		}
		
		return retval;
	}
	
	/**
	 * Counts the ally and enemy neighbors of a location, the enemy armies next to it and the factions around it.
	 */
	private static DynamicCountryProperties calculateDynamicCountryProperties(GameState gameState, Point2D location) {
		DynamicCountryProperties retval = new DynamicCountryProperties();
		retval.locationDetails = gameState.getLocationDetails(location);
		
		Point2D[] neighbors = gameState.getNeighborsLiberal(location);
		int playerCount = gameState.getPlayerDetails().length;
		boolean[] playerPresence = new boolean[playerCount];
		for(Point2D neighbor : neighbors) {
			LocationDetails neighborDetails = gameState.getLocationDetails(neighbor);
			if(neighborDetails.getContinent()<0)
				continue;
			if(retval.locationDetails.getOwnerID()==neighborDetails.getOwnerID())
				retval.allyNeighborCount++;
			else {
				retval.enemyNeighborCount++;
				retval.neigboringEnemyArmies+=neighborDetails.getArmies();
			}
			// Neighbor owner IDs index the array, and the location's own owner is marked too
			// whenever it has an ally neighbor.
			playerPresence[neighborDetails.getOwnerID()] = true;
		}
		
		for(boolean presence : playerPresence)
			if(presence)
				retval.neighboringFactionCount++;
		
		return retval;
	}
	
	/**
	 * Map measurements computed once per agent from country adjacency; nothing here depends on
	 * ownership or armies.
	 */
	private class StaticWorldProperties{
		/** The number of countries in the world. */
		private int worldCountries;
		/** The number of countries in each continent. */
		private int[] continentCountries;
		/** The number of countries in each continent that border a country in another continent. */
		private int[] continentBorderCountries;
		/** The number of contiguous groups of countries each continent has that border another continent. */
		private int[] continentBorderFragments;
		/** The number of countries in other continents that border a continent. */
		private int[] continentNeighborCountries;
		/** The number of country to country connections each continent has with other continents. */
		private int[] continentConnections;
		/** The number of troops that are awarded for capturing each continent. */
		private int[] continentReinforcementBonus;
		
		private StaticWorldProperties(GameState gameState) {
			Collection<LocationDetails> locationDetails = gameState.getAllCountryLocationDetails();
			worldCountries = locationDetails.size();
			continentCountries = gameState.getContinentSizes();
			continentBorderCountries = new int[continentCountries.length];
			continentNeighborCountries = new int[continentCountries.length];
			continentConnections = new int[continentCountries.length];
			continentReinforcementBonus = new int[continentCountries.length];
			@SuppressWarnings("unchecked")
			HashSet<Point2D> continentNeighborCountrySets[] = new HashSet[continentCountries.length];
			for(int i = 0;i<continentCountries.length;i++) {
				// Bonus looked up from the continent's country count only.
				continentReinforcementBonus[i] = UIHelper.getContinentArmyBonusBySize(continentCountries[i]);
				continentNeighborCountrySets[i] = new HashSet<Point2D>();
			}
			for(LocationDetails details : locationDetails) {
				Point2D[] neighbors = gameState.getNeighborsLiberal(details.getPoint());
				boolean isBorder = false;
				for(Point2D neighbor : neighbors) {
					LocationDetails neighborDetails = gameState.getLocationDetails(neighbor);
					if(neighborDetails.getContinent()<0)
						continue;
					if(neighborDetails.getContinent()!=details.getContinent()) {
						isBorder = true;
						// The set removes duplicates, so a foreign country touching several
						// countries of this continent counts once, while continentConnections
						// counts every such adjacency.
						continentNeighborCountrySets[details.getContinent()].add(neighbor);
						continentConnections[details.getContinent()]++;
					}
				}
				if(isBorder) {
					continentBorderCountries[details.getContinent()]++;
				}
			}
			for(int i=0;i<continentCountries.length;i++)
				continentNeighborCountries[i] = continentNeighborCountrySets[i].size();
		}
	}
	
	private static class DynamicWorldProperties{
		/** One value per player: the square of the player's army total divided by the Euclidean norm of all players' army totals. */
		private double[] powerRatios;
		
		public DynamicWorldProperties(int playerCount) {
			powerRatios = new double[playerCount];
		}
	}
	
	private static class DynamicContinentProperties{
		private int factionsPresent;
		private int countriesOwned;
		private int allyArmiesPresent;
		private int enemyArmiesPresent;
		/** One value per player: the square of the player's army total on the continent divided by the Euclidean norm of all players' totals there. */
		private double[] powerRatios;
		
		public DynamicContinentProperties(int playerCount) {
			powerRatios = new double[playerCount];
		}
	}
	
	private static class DynamicCountryProperties{
		private LocationDetails locationDetails;
		private int enemyNeighborCount;
		private int allyNeighborCount;
		private int neighboringFactionCount;
		private int neigboringEnemyArmies;
	}
}
