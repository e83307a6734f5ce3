package com.elvozo.games.classic.war.structure;

import com.elvozo.games.classic.war.ui.player.PlayerAgentFactory;
import com.elvozo.games.classic.war.util.BorderMassagingLocationsMap;
import com.elvozo.util.map.BasicBoundedLocationsMap;
import com.elvozo.util.map.BoundarySegment;
import com.elvozo.util.map.BoundedLocationsMap;
import com.elvozo.util.map.VoronoiMapGenerator;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * The state of a war game.
 */
public class GameState {
	/**
	 * Shared seeded generator used for continent seeds and growth.
	 */
	private static Random RANDOM = new Random(System.currentTimeMillis());
	
	public enum Phase {
		/** pre-game phase where players select their initial territories */
		INITIAL_SELECT,
		/** pre-game phase where players deploy their initial armies */
		INITIAL_DEPLOYMENT,
		/** starting turn phase where players may play cards */
		TURN_CARDS,
		/** first turn phase where players deploy reinforcements */
		TURN_REINFORCE,
		/** second turn phase where players may attack */
		TURN_ATTACK,
		/** third turn phase where players redeploy armies */
		TURN_REDEPLOYMENT,
		/** A final phase where a single player has won. */
		WINNER
	}
	
	/** A map of locations that tracks adjacency and proximity between each cell. May be a VoronoiMap. */
	private BoundedLocationsMap map;
	/** An array by location ID to the location details. */
	private LocationDetails[] locationDetails;
	/** An array by player ID to the player details. */
	private PlayerDetails[] playerDetails;
	/** A map by location point to location ID. */
	private Map<Point2D,Integer> locationIDs;
	/** An array by vertex ID to the vertex details. */
	private Point2D[] vertices;
	/** A set of all internal line segments that are dividers between space cells. */
	private Set<Segment> segments;
	
	/** A map by continent ID to continent details (a set of location IDs) */
	private Set<Integer>[] continents;
	/** A map by location ID to it's neighbors (location IDs). */
	private Map<Integer,Set<Integer>> neighborMap;
	
	/** A set of routes between continents. */
	private Set<LocationTunnelRoute> tunnels;
	
	/** The current active player's ID. */
	private int currentPlayer = 0;
	/** The number of armies the current player has earned but not yet deployed/placed */
	private int armies = 0;
	/** The phase of the current player's turn. */
	private Phase phase;
	/** The turn, starting from 0 and incrementing by 1. */
	private int turn = -1;
	
	/**
	 * A route from a land location over water locations to another land location.
	 */
	public class LocationTunnelRoute {
		/** An array of locations over water, starting from a land location and ending at another land location. */
		private int[] route;
		/** The distance of the route, starting from the first location and ending at the last location. */
		private double distance;
		/**
		 * The route array is copied. Distance is the sum of the hops, so points (0,0), (3,4),
		 * (3,10) give 5 + 6 = 11. The class is an inner class because it reads the enclosing
		 * locationDetails.
		 */
		public LocationTunnelRoute(int[] route) {
			this.route = new int[route.length];
			System.arraycopy(route, 0, this.route, 0, route.length);
			distance = 0;
			for(int i=1;i<route.length;i++) {
				distance += locationDetails[route[i-1]].point.distance(locationDetails[route[i]].point);
			}
		}
		/**
		 * Create a route by extending an existing tunnel route by one more hop.
		 * @param base The existing tunnel route.
		 * @param hop The tunnel hop to extend from the end of the base route.
		 */
		public LocationTunnelRoute(LocationTunnelRoute base,int hop) {
			// The distance reuses the base route's total and adds only the new final hop.
			route = new int[base.route.length+1];
			System.arraycopy(base.route,0,route,0,base.route.length);
			route[route.length-1] = hop;
			distance = base.distance;
			distance += locationDetails[base.getLocationB()].point.distance(locationDetails[hop].point);
		}
		/**
		 * @return The location ID of the first location of the route.
		 */
		public int getLocationA() {
			return route[0];
		}
		public Point2D getLocationAPoint() {
			return locationDetails[getLocationA()].getPoint();
		}
		/**
		 * @return The continent ID of the first location of the route.
		 */
		public int getContinentA() {
			return locationDetails[getLocationA()].getContinent();
		}
		/**
		 * @return The location ID of the last location of the route.
		 */
		public int getLocationB() {
			return route[route.length-1];
		}
		public Point2D getLocationBPoint() {
			return locationDetails[getLocationB()].getPoint();
		}
		/**
		 * @return The continent ID of the last location of the route.
		 */
		public int getContinentB() {
			return locationDetails[getLocationB()].getContinent();
		}
		/**
		 * @return An array of Points, where the first point is the Point of LocationA, and the last point is the Point of LocationB.
		 */
		public Point2D[] getRoutePoints() {
			Point2D[] retval = new Point2D[route.length];
			for(int i=0;i<route.length;i++) {
				retval[i] = locationDetails[route[i]].point;
			}
			return retval;
		}
		/**
		 * @return The distance of the route, starting from LocationA and ending at LocationB.
		 */
		public double getDistance() {
			return distance;
		}
		@Override
		public String toString() {
			return "LocationTunnelRoute [route=" + Arrays.toString(route) + ", distance=" + distance + "]";
		}
	}
	
	/**
	 * This has ability to save information about an edge between two location cells. 
	 */
	public static class Segment {
		/** index to vertices[] */
	    int vertex1;
	    /** index to vertices[] */
	    int vertex2;
	    /** location ID */
	    int location1;
	    /** location ID */
	    int location2;
		public Segment(int vertex1, int vertex2, int location1, int location2) {
			super();
			this.vertex1 = vertex1;
			this.vertex2 = vertex2;
			this.location1 = location1;
			this.location2 = location2;
		}
		public int getVertex1() {
			return vertex1;
		}
		public int getVertex2() {
			return vertex2;
		}
		public int getLocation1() {
			return location1;
		}
		public int getLocation2() {
			return location2;
		}
	}
	
	/**
	 * Class to hold simple data about a location.
	 */
	public static class LocationDetails {
		private int id;
		private Point2D point;
		private String name;
		private int ownerID;
		private int armies;
		private int continent;
		public LocationDetails(int id,Point2D point) {
			super();
			this.id = id;
			this.point = point;
			// -1 means no owner, and a continent of -1 means the location is not a country.
			this.ownerID = -1;
			this.continent = -1;
			this.armies = 0;
		}
		public int getId() {
			return id;
		}
		public Point2D getPoint() {
			return point;
		}
		public String getName() {
			return name;
		}
		public int getOwnerID() {
			return ownerID;
		}
		public int getArmies() {
			return armies;
		}
		public int getContinent() {
			return continent;
		}
		@Override
		public String toString() {
			return "LocationDetails [id=" + id + ", point=" + point + ", name=" + name + ", ownerID=" + ownerID
					+ ", armies=" + armies + ", continent=" + continent + "]";
		}
	}
	public static class PlayerDetails {
		private int id;
		private String name;
		private String playerAgentType;
		public PlayerDetails(int id,String name, String playerAgentType) {
			super();
			// The agent type must be registered before a player can be created.
			if(!PlayerAgentFactory.hasRegisteredAgent(playerAgentType)) {
				throw new IllegalArgumentException("Unrecognized PlayerAgent type");
			}
			this.id = id;
			this.name = name;
			this.playerAgentType = playerAgentType;
		}
		public int getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getPlayerAgentType() {
			return playerAgentType;
		}
	}
	
	private HashSet<GameStateListener> gameStateListeners = new HashSet<GameStateListener>();
	
	private static final Comparator<LocationTunnelRoute> TUNNEL_DISTANCE_COMPARATOR = new Comparator<GameState.LocationTunnelRoute>() {
		@Override
		public int compare(LocationTunnelRoute o1, LocationTunnelRoute o2) {
			if(o1.getDistance()<o2.getDistance())
				return -1;
			if(o1.getDistance()>o2.getDistance())
				return 1;
			return 0;
		}
	};

	/**
	 * This creates a new game state, based on a newly generated voronoi map.
	 * @param playerNames The names of the competing players.
	 * @param playerAgentTypes The agent types of the competing players, should be parallel to playerNames.
	 * @param regionCount The number of regions that must exist in the map.
	 * @param countries The names of the countries in the game.
	 * @param locationCount The number of location cells in the map.
	 * @param eliminateMicroborders If true, then the map will have microborders elminated.
	 */
	public GameState(String[] playerNames,String[] playerAgentTypes,int regionCount,String[] countries,int locationCount,boolean eliminateMicroborders) {
		// At least one country per region, one location per country, and two players are required.
		if(locationCount<countries.length) {
			throw new IllegalArgumentException("Fewer locations than countries.");
		}
		if(countries.length<regionCount) {
			throw new IllegalArgumentException("Fewer countries than regions.");
		}
		if(playerNames.length<2) {
			throw new IllegalArgumentException("2 or more players needed.");
		}
		if(playerNames.length != playerAgentTypes.length) {
			throw new IllegalArgumentException("player name count did not equal player agent type count");
		}
		// Each PlayerDetails rejects an agent type that PlayerAgentFactory does not recognize.
		playerDetails = new PlayerDetails[playerNames.length];
		for(int i=0;i<playerDetails.length;i++)
			playerDetails[i] = new PlayerDetails(i,playerNames[i],playerAgentTypes[i]);
		
		// Convert voronoi map to a more convenient form.
		System.out.println("GameState() Convert voronoi map to a more convenient form.");
		// Used for creating sensible map divisions without microborders
		int axisDivisions = (int)Math.ceil(3*Math.sqrt(locationCount));
		double gridUnit = 1./axisDivisions;
		// Used for creating sensible map divisions without microborders
		HashSet<Point> locationIntPoints = new HashSet<Point>(locationCount);
		// Used for creating sensible map divisions without microborders
		HashSet<Point2D> locationDoublePoints = new HashSet<Point2D>(locationCount);
		Collection<BoundarySegment> voronoiSegments; 
		if(eliminateMicroborders) {
			// Pick distinct random grid cells as locations.
			Random random = new Random();
			while(locationIntPoints.size()<locationCount) {
				locationIntPoints.add(new Point(random.nextInt(axisDivisions),random.nextInt(axisDivisions)));
			}
			// Place each location at the center of its grid cell.
			for(Point point : locationIntPoints) {
				// Each cell center is x*gridUnit + gridUnit/2. For example, x=4 with a gridUnit of
				// 1/30 gives 0.15, so every point lies strictly inside the unit square.
				locationDoublePoints.add(new Point2D.Double(point.x*gridUnit+gridUnit/2.,point.y*gridUnit+gridUnit/2.));
			}
			map = VoronoiMapGenerator.generateMap(locationDoublePoints, null);
			// The value passed is a tenth of a grid cell, which is 1/300 for 100 locations.
			map = new BorderMassagingLocationsMap(map, gridUnit/10.);
		}
		else {
			map = VoronoiMapGenerator.generateMap(locationCount, null);
		}
		voronoiSegments = map.getSegments();
		Collection<Point2D> locations = map.getLocations();
		
		// Location IDs follow the map's iteration order. Lookups by point need a Point2D equal to
		// the one stored here.
		int i = 0;
		locationIDs = new HashMap<Point2D,Integer>(locations.size());
		locationDetails = new LocationDetails[locations.size()];
		for(Point2D location : locations) {
			locationDetails[i] = new LocationDetails(i,location);
			locationIDs.put(location,i);
			i++;
		}
		
		// Adjacency must be complete before the continent flood fill, which reads it.
		neighborMap = new HashMap<Integer,Set<Integer>>(locations.size()); // This is needed when generating continents
		segments = new HashSet<Segment>(voronoiSegments.size());
		// Vertex IDs are assigned in first-seen order. A vertex shared by several segments gets
		// one ID through Point2D equality.
		HashMap<Point2D,Integer> pointIDs = new HashMap<Point2D,Integer>(voronoiSegments.size()/2);
		ArrayList<Point2D> verticeList = new ArrayList<Point2D>(voronoiSegments.size()/2);
		for(BoundarySegment segment : voronoiSegments) {
			if(!pointIDs.containsKey(segment.getVertex1())) {
				pointIDs.put(segment.getVertex1(), verticeList.size());
				verticeList.add(segment.getVertex1());
			}
			if(!pointIDs.containsKey(segment.getVertex2())) {
				pointIDs.put(segment.getVertex2(), verticeList.size());
				verticeList.add(segment.getVertex2());
			}
			// Segments with one domain point lie on the outer boundary. Their vertices are still
			// numbered, but they add no segment and no adjacency.
			if(segment.getDomainPoint2()!=null) {
				// Only add segments that have two domain points to the segments collection.
				try {
					// A vertex or domain point missing from the ID maps makes unboxing throw. The
					// maps and segment are printed before the exception is rethrown.
					Segment translatedSegment = new Segment(pointIDs.get(segment.getVertex1()),pointIDs.get(segment.getVertex2()),locationIDs.get(segment.getDomainPoint1()),locationIDs.get(segment.getDomainPoint2()));
					segments.add(translatedSegment);
					addNeighbors(translatedSegment.getLocation1(),translatedSegment.getLocation2());
				}
				catch(NullPointerException t) {
					System.out.println("pointIDs: "+pointIDs);
					System.out.println("locationIDs: "+locationIDs);
					System.out.println("segment: "+segment);
					System.out.flush();
					throw t;
				}
			}
		}
		vertices = verticeList.toArray(new Point2D[verticeList.size()]);
		
		// Generate continents
		// This is essentially a map generating flood-fill algorithm, using existing complete voronoi map.
		System.out.println("GameState() Generate continents");
		int countryNameIndex = 0;
		continents = new Set[regionCount];
		@SuppressWarnings("unchecked")
		Set<Integer>[] continentNeighbors = new Set[regionCount];
		for(int continentIndex = 0; continentIndex < continents.length; continentIndex++) {
			// Initially generate empty collections by continent.
			continents[continentIndex] = new HashSet<Integer>();
			continentNeighbors[continentIndex] = new HashSet<Integer>();
		}
		ArrayList<Integer> unassignedLocations = new ArrayList<Integer>(locationDetails.length);
		for(int locationIndex=0;locationIndex<locationDetails.length;locationIndex++) {
			unassignedLocations.add(locationIndex);
		}
		// Arbitrarily define a single location in each continent.
		for(int c=0;c<continents.length;c++) {
			System.out.println("Defining continent: "+c);
			// Each continent seed is a distinct random location, because it is removed from the
			// unassigned list. Country names are consumed in order, and countries.length >=
			// regionCount keeps the index in range.
			int l= unassignedLocations.remove(RANDOM.nextInt(unassignedLocations.size()));
			System.out.println("l="+l);
			System.out.println(neighborMap.get(l));
			System.out.flush();
			continents[c].add(l);
			locationDetails[l].continent = c;
			locationDetails[l].name = countries[countryNameIndex];
			countryNameIndex++;
			// A location with no two-sided segment has no neighborMap entry and cannot seed a
			// continent.
			if(neighborMap.get(l) == null)
				throw new RuntimeException();
			continentNeighbors[c].addAll(neighborMap.get(l));
		}
		// Grow randomly chosen continents until every country name is assigned to a location.
		int countriesIdentified = continents.length;
		// Exactly countries.length locations become land, one per country name. Every other
		// location keeps continent -1 and is treated as water by the tunnel code and by
		// getAllCountryLocationDetails.
		while(countriesIdentified < countries.length) {
			boolean assigned = false;
			while(!assigned) {
				// Picks a random continent on each try. A continent with no unassigned neighbor is
				// simply passed over, and the loop tries again.
				int c = RANDOM.nextInt(continents.length); // Current continent to be grown
				// Remove neighboring assigned locations
				for(Iterator<Integer> nIter=continentNeighbors[c].iterator();nIter.hasNext();) {
					int n = nIter.next();
					if(locationDetails[n].getContinent()>=0)
						nIter.remove();
				}
				if(continentNeighbors[c].size()!=0) {
					// A location neighbor can be assigned to the current continent
					Integer[] neighbors = continentNeighbors[c].toArray(new Integer[continentNeighbors[c].size()]);
					Integer newNeighbor = neighbors[RANDOM.nextInt(neighbors.length)];
					// newNeighbor could be selected as a new continent member
					continents[c].add(newNeighbor);
					// Update neighbors list
					continentNeighbors[c].addAll(neighborMap.get(newNeighbor));
					locationDetails[newNeighbor].continent = c;
					locationDetails[newNeighbor].name = countries[countryNameIndex];
					countryNameIndex++;
					countriesIdentified++;
					assigned = true;
				}
			}
		}
		
		System.out.println("GameState() Generate tunnel connections");
		// Connect continents based on a minimum of two links per continent.
		tunnels = new HashSet<LocationTunnelRoute>(5);
		if(continents.length>1) {
			System.out.println("A");
			// Default connections are based on neighboring continents
			HashMap<Integer,Set<Integer>> continentConnections = new HashMap<Integer,Set<Integer>>(continents.length);
			// Water locations already explored, by continent
			HashMap<Integer,Set<Integer>> obsoleteWaterByContinent = new HashMap<Integer,Set<Integer>>(continents.length);
			// The frontier of explored water locations, by continent, with the route reaching each of them
			HashMap<Integer,Map<Integer,LocationTunnelRoute>> waterEdgeByContinent = new HashMap<Integer,Map<Integer,LocationTunnelRoute>>(continents.length);
			System.out.println("B");
			// Initialize collections
			for(int c=0;c<continents.length;c++) {
				continentConnections.put(c, new HashSet<Integer>(continents.length));
			}
			System.out.println("C");
			for(int c=0;c<continents.length;c++) {
				// Identify neighbors
				HashSet<Integer> neighborContinents = new HashSet<Integer>();
				// Continents are processed in order. Two-hop tunnels already made by earlier
				// continents that reach c count as neighbors here, so no reverse duplicate is
				// proposed.
				for(LocationTunnelRoute tunnel : tunnels) {
					if(tunnel.getContinentA() == c) {
						neighborContinents.add(tunnel.getContinentB());
					}
					else if(tunnel.getContinentB() == c) {
						neighborContinents.add(tunnel.getContinentA());
					}
				}
				// Continents whose land cells touch count as connected without any tunnel.
				for(Integer location : continents[c]) {
					for(Integer neighbor : neighborMap.get(location)) {
						if(locationDetails[neighbor].getContinent()>=0 && locationDetails[neighbor].getContinent()!=c) {
							neighborContinents.add(locationDetails[neighbor].getContinent());
						}
					}
				}
				// Create optimal neighbors connections with adjacent and two hops (adjacent land - water - land)
				// Collect the continent/route combination that has the lowest distance to distant continent.
				HashMap<Integer,LocationTunnelRoute> proposedRoutes = new HashMap<Integer,LocationTunnelRoute>(continents.length-neighborContinents.size());
				// Proposes one land-water-land route per continent that is not yet a neighbor,
				// keeping only the shortest by summed point distance.
				for(Integer location : continents[c]) {
					for(Integer neighbor:neighborMap.get(location)) {
						if(locationDetails[neighbor].getContinent()<0) {
							// Find neighbor of neighbor
							for(Integer neighbor2:neighborMap.get(neighbor)) {
								if(locationDetails[neighbor2].getContinent()>=0 && locationDetails[neighbor2].getContinent()!=c && !neighborContinents.contains(locationDetails[neighbor2].getContinent())) {
									// Consider a new hub
									LocationTunnelRoute old = proposedRoutes.get(locationDetails[neighbor2].getContinent());
									LocationTunnelRoute n = new LocationTunnelRoute(new int[] {location,neighbor,neighbor2});
									if(old == null || old.distance>n.distance) {
										proposedRoutes.put(locationDetails[neighbor2].getContinent(), n);
									}
								}
							}
						}
					}
				}
				tunnels.addAll(proposedRoutes.values());
				neighborContinents.addAll(proposedRoutes.keySet());
				HashSet<Integer> obsoleteWater = new HashSet<Integer>(locationDetails.length);
				HashMap<Integer,LocationTunnelRoute> waterEdge = new HashMap<Integer,LocationTunnelRoute>(continents[c].size());
				// Initialize entrance points for route exploration
				for(Integer location : continents[c]) {
					for(Integer neighbor:neighborMap.get(location)) {
						if(locationDetails[neighbor].getContinent()<0) {
							LocationTunnelRoute tempRoute = new LocationTunnelRoute(new int[] {location,neighbor});
							if(!waterEdge.containsKey(neighbor) || waterEdge.get(neighbor).getDistance()>tempRoute.getDistance()) {
								waterEdge.put(neighbor, tempRoute);
							}
						}
					}
				}
				
				waterEdgeByContinent.put(c, waterEdge);
				obsoleteWaterByContinent.put(c, obsoleteWater);
				// Connections are recorded in both directions, so a set's size is the continent's
				// degree.
				for(Integer neighbor : neighborContinents) {
					continentConnections.get(c).add(neighbor);
					continentConnections.get(neighbor).add(c);
				}
			}
			System.out.println("D");
			// Connect tunnels based on minimum connects. (Min 1 if only two continents, otherwise min 2)
			int minimumConnections = 1;
			// Every continent first gets at least one connection. With more than two continents, a
			// second pass raises the minimum to two.
			for(;minimumConnections <= ((continents.length>2)?2:1);minimumConnections++) {
				System.out.println("minimumConnections: "+minimumConnections);
				for(int c=0;c<continents.length;c++) {
					System.out.println("c: "+c);
					if(continentConnections.get(c).size()<minimumConnections) {
						createNewTunnelUsingWaterEdge(c, continentConnections, obsoleteWaterByContinent, waterEdgeByContinent);
					}
				}
			}
			System.out.println("E");
			// Connect tunnels to all continents
			while(!allContinentsConnected(continentConnections,continents.length)) {
				minimumConnections++;
				for(int c=0;c<continents.length;c++) {
					if(continentConnections.get(c).size()<minimumConnections) {
						createNewTunnelUsingWaterEdge(c, continentConnections, obsoleteWaterByContinent, waterEdgeByContinent);
					}
				}
			}
			System.out.println("F");
			for(LocationTunnelRoute tunnel : tunnels) {
				System.out.println(tunnel);
			}
		}
	}
	
	/**
	 * This constructs the game state from previously saved state.
	 * @param locationDetails The array of location details by ID.
	 * @param playerDetails The array of player details by ID.
	 * @param vertices The array of vertices by ID.
	 * @param segments A set of segments.
	 * @param tunnels A set of location tunnel routes.
	 * @param continentLocations An array by continent ID to a collection of the ID's of locations on each continent.
	 * @param currentPlayer The ID of the current player.
	 * @param armies The number of armies still to be placed/deployed.
	 * @param phase The current GameState.Phase.
	 * @param turn The current turn.
	 */
	public GameState(LocationDetails[] locationDetails,PlayerDetails[] playerDetails,Point2D[] vertices,Set<Segment> segments,Set<LocationTunnelRoute> tunnels,List<Set<Integer>> continentLocations, int currentPlayer, int armies, Phase phase, int turn) {
		super();
		this.locationDetails = locationDetails;
		this.playerDetails = playerDetails;
		this.vertices = vertices;
		this.segments = new HashSet<Segment>(segments);
		this.tunnels = new HashSet<LocationTunnelRoute>(tunnels);
		this.currentPlayer = currentPlayer;
		this.armies = armies;
		this.phase = phase;
		this.turn = turn;
		for(int c=0;c<continentLocations.size();c++) {
			Set<Integer> locations = continentLocations.get(c);
			for(Integer location : locations) {
				// Continent IDs are the positions in continentLocations.
				locationDetails[location].continent = c;
			}
		}
		continents = continentLocations.toArray(new Set[continentLocations.size()]);

		// Adjacency is rebuilt from the saved segments, as in the generating constructor.
		neighborMap = new HashMap<Integer,Set<Integer>>(locationDetails.length);
		locationIDs = new HashMap<Point2D,Integer>(locationDetails.length);
		for(Segment segment : segments) {
			addNeighbors(segment.getLocation1(),segment.getLocation2());
		}
		HashSet<BoundarySegment> boundarySegments = new HashSet<BoundarySegment>(segments.size());
		for(Segment segment : segments) {
			// Rebuilt boundary segments are only the two-sided ones, since only those are stored
			// as Segment.
			boundarySegments.add(new BoundarySegment(locationDetails[segment.location1].getPoint(),locationDetails[segment.location2].getPoint(),vertices[segment.vertex1],vertices[segment.vertex2]));
		}
		HashSet<Point2D> locationPoints = new HashSet<Point2D>(locationDetails.length);
		// Finds the location nearest each corner of the unit square. The first point seeds all
		// four, and strict less-than keeps the earliest point on ties. With no locations, all four
		// stay null.
		Point2D x0y0Owner = null; double d00 = 0; Point2D p00 = new Point2D.Double(0,0);
		Point2D x1y0Owner = null; double d10 = 0; Point2D p10 = new Point2D.Double(1,0);
		Point2D x0y1Owner = null; double d01 = 0; Point2D p01 = new Point2D.Double(0,1);
		Point2D x1y1Owner = null; double d11 = 0; Point2D p11 = new Point2D.Double(1,1);
		for(LocationDetails locationDetail : locationDetails) {
			Point2D point = locationDetail.getPoint();
			if(x0y0Owner == null) {
				x0y0Owner = point;
				x1y0Owner = point;
				x0y1Owner = point;
				x1y1Owner = point;
				d00 = p00.distance(point);
				d10 = p10.distance(point);
				d01 = p01.distance(point);
				d11 = p11.distance(point);
			}
			else {
				if(p00.distance(point)<d00) {
					x0y0Owner = point;
					d00 = p00.distance(point);
				}
				if(p10.distance(point)<d10) {
					x1y0Owner = point;
					d10 = p10.distance(point);
				}
				if(p01.distance(point)<d01) {
					x0y1Owner = point;
					d01 = p01.distance(point);
				}
				if(p11.distance(point)<d11) {
					x1y1Owner = point;
					d11 = p11.distance(point);
				}
			}
			locationPoints.add(locationDetail.getPoint());
			// Points map back to IDs by equality, so a saved point must equal the caller's lookup
			// point.
			locationIDs.put(point,locationDetail.getId());
		}
		map = new BasicBoundedLocationsMap(boundarySegments, locationPoints, x0y0Owner, x1y0Owner, x0y1Owner, x1y1Owner);
	}
	
	/**
	 * Check all continents are linked through visisibility of direct or indirect tunnels.
	 * @param continentConnections A map by continent ID to a set of directly connected continent IDs.
	 * @param continentCount The number of continents.
	 * @return true if all continents are connected. False otherwise.
	 */
	private boolean allContinentsConnected(HashMap<Integer, Set<Integer>> continentConnections, int continentCount) {
		HashSet<Integer> connectedContinents = new HashSet<Integer>(continentCount);
		HashSet<Integer> newlyAdded = new HashSet<Integer>(continentCount);
		// Breadth-first search from continent 0 over continentConnections. It ends early once
		// every continent is reached, or when a level adds nothing new.
		connectedContinents.add(0);
		newlyAdded.add(0);
		while(newlyAdded.size()>0 && connectedContinents.size()<continentCount) {
			HashSet<Integer> newNewlyAdded = new HashSet<Integer>(continentCount);
			for(Integer continent : newlyAdded) {
				for(Integer connectedContinent : continentConnections.get(continent)) {
					if(connectedContinents.contains(connectedContinent))
						continue;
					connectedContinents.add(connectedContinent);
					newNewlyAdded.add(connectedContinent);
				}				
			}
			newlyAdded = newNewlyAdded;
		}
		if(connectedContinents.size()>=continentCount)
			return true;
		return false;
	}
	
	/**
	 * Expands the explored water around a continent. This may trigger the addition of new tunnels.
	 * @param continent The continent ID being analyzed.
	 * @param continentConnections A mutable by continent ID to connected continent IDs.
	 * @param obsoleteWaterByContinent A mutable map by continent ID to locations that have already been considered and to ignore.
	 * @param waterEdgeByContinent A mutable map by continent ID to a mapping by detected water location to a tunnel route.
	 */
	private void createNewTunnelUsingWaterEdge(int continent, HashMap<Integer, Set<Integer>> continentConnections, HashMap<Integer,Set<Integer>> obsoleteWaterByContinent,HashMap<Integer,Map<Integer,LocationTunnelRoute>> waterEdgeByContinent) {
		Set<Integer> obsoleteWater = obsoleteWaterByContinent.get(continent);
		Map<Integer,LocationTunnelRoute> waterEdge = waterEdgeByContinent.get(continent);
		Set<Integer> continentNeighbors = continentConnections.get(continent);
		boolean created = false;
		while(!created && waterEdge.size()>0) {
			// Find new water locations. At the same time, make note of any land locations. 
			HashMap<Integer,LocationTunnelRoute> nextWaterEdge = new HashMap<Integer,LocationTunnelRoute>(waterEdge.size());
			HashMap<Integer,LocationTunnelRoute> landEdge = new HashMap<Integer,LocationTunnelRoute>(waterEdge.size());
			// Remove locations on current water edge from processing
			for(Integer location : waterEdge.keySet())
				obsoleteWater.add(location);
			for(Integer location : waterEdge.keySet()) {
				for(Integer neighbor : neighborMap.get(location)) {
					// Skips water already explored and this continent's own land.
					if(obsoleteWater.contains(neighbor) || locationDetails[neighbor].getContinent()==continent)
						continue;
					// Land of a continent that is already connected offers no new tunnel.
					if(continentNeighbors.contains(locationDetails[neighbor].getContinent()))
						continue;
					// cached "to this neighbor" route.  This will be overwritten if shorter distance.
					LocationTunnelRoute tempRoute = new LocationTunnelRoute(waterEdge.get(location),neighbor);
					if(locationDetails[neighbor].getContinent()<0) {
						// Track new water location to keep going
						if(!nextWaterEdge.containsKey(neighbor) || nextWaterEdge.get(neighbor).getDistance()>tempRoute.getDistance()) {
							nextWaterEdge.put(neighbor, tempRoute);
						}
					}
					else {
						// Track new land location on water, which is a possible route source.
						if(!landEdge.containsKey(neighbor) || landEdge.get(neighbor).getDistance()>tempRoute.getDistance()) {
							landEdge.put(neighbor, tempRoute);
						}
					}
				}
			}
			LocationTunnelRoute[] routes = landEdge.values().toArray(new LocationTunnelRoute[landEdge.size()]);
			// Routes are taken shortest first. After the first route to a continent is added, that
			// continent is in continentNeighbors, so longer routes to it are skipped. One ring can
			// still add tunnels to several different continents.
			Arrays.sort(routes, TUNNEL_DISTANCE_COMPARATOR);
			for(LocationTunnelRoute route : routes) {
				landEdge.remove(route);
				if(continentNeighbors.contains(locationDetails[route.getLocationB()].getContinent()))
					continue;
				tunnels.add(route);
				continentNeighbors.add(locationDetails[route.getLocationB()].getContinent());
				continentConnections.get(locationDetails[route.getLocationB()].getContinent()).add(continent);
				created = true;
			}
			// The frontier moves to the next ring even when a tunnel was created. Land reached
			// through this ring is not offered again on a later call.
			waterEdge = nextWaterEdge;
		}
		
		// An empty frontier means the water around this continent is used up, so later calls for
		// it add nothing.
		waterEdgeByContinent.put(continent, waterEdge);
	}
	
	/**
	 * True when any adjacent location has no continent (-1).
	 */
	private boolean bordersOcean(int location) {
		for(int n : neighborMap.get(location)) {
			if(locationDetails[n].getContinent()<0)
				return true;
		}
		return false;
	}
	
	/**
	 * Adjacency is kept symmetric. Sets drop duplicate pairs.
	 */
	private void addNeighbors(int a, int b) {
		if(neighborMap.get(a) == null)
			neighborMap.put(a, new HashSet<Integer>());
		neighborMap.get(a).add(b);
		if(neighborMap.get(b) == null)
			neighborMap.put(b, new HashSet<Integer>());
		neighborMap.get(b).add(a);
	}
	
	/**
	 * @return The voronoi map that defines the territories of the current state.
	 */
	public BoundedLocationsMap getVoronoiMap() {
		return map;
	}
	
	/**
	 * @param locationPoint A fully constrained Point that defines a unique location.
	 * @return A LocationDetails object that best identifies the location associated with the locationPoint point.
	 */
	public LocationDetails getLocationDetails(Point2D locationPoint) {
		Integer id = locationIDs.get(locationPoint);
		if(id == null)
			throw new IllegalArgumentException("Location point is not a recognized location: "+locationPoint);
		return locationDetails[id];
	}
	
	/**
	 * @return A collection of all location details that have a continent ID associated with them.
	 */
	public Collection<LocationDetails> getAllCountryLocationDetails() {
		// Only locations with a continent of 0 or more are returned.
		HashSet<LocationDetails> retval = new HashSet<GameState.LocationDetails>(locationDetails.length/2);
		for(LocationDetails details : locationDetails) {
			if(details.continent>=0) {
				retval.add(details);
			}
		}
		return retval;
	}
	
	/**
	 * @return An array of LocationTunnelRoutes that define all complete tunnel routes.
	 */
	public LocationTunnelRoute[] getTunnels() {
		return tunnels.toArray(new LocationTunnelRoute[tunnels.size()]);
	}
	
	/**
	 * Returns an array of locations that are considered adjacent to the location associated with locationPoint.
	 * This is the conservative interpretation of adjacency, which does not include locations connected by tunnels.
	 * @param locationPoint A fully constrained Point that defines a unique location.
	 * @return An array of points representing locations adjacent to the given location.
	 */
	public Point2D[] getNeighborsConservative(Point2D locationPoint) {
		Set<Integer> neighbors = neighborMap.get(locationIDs.get(locationPoint));
		Point2D[] retval = new Point2D[neighbors.size()];
		int i=0;
		for(Integer neighbor : neighbors) {
			retval[i] = locationDetails[neighbor].point;
			i++;
		}
		return retval;
	}
	
	/**
	 * If this location is a tunnel end, then this includes the locations at the other end of its tunnels as being adjacent.
	 * This is the liberal interpretation of being adjacent.
	 * @param locationPoint A fully constrained Point that defines a unique location.
	 * @return An array of points representing locations adjacent to the given location.
	 */
	public Point2D[] getNeighborsLiberal(Point2D locationPoint) {
		Set<Integer> neighbors = neighborMap.get(locationIDs.get(locationPoint));
		HashSet<Point2D> allNeighbors = new HashSet<Point2D>(neighbors.size()+tunnels.size());
		for(Integer neighbor : neighbors) {
			allNeighbors.add(locationDetails[neighbor].point);
		}
		// Add neighbors from tunnel connections
		for(LocationTunnelRoute tunnel : tunnels) {
			Point2D neighbor = null;
			// Tunnel ends are matched to the argument by Point2D equality.
			if(tunnel.getLocationAPoint().equals(locationPoint)) {
				neighbor = tunnel.getLocationBPoint();
			}
			else if(tunnel.getLocationBPoint().equals(locationPoint)) {
				neighbor = tunnel.getLocationAPoint();
			}
			if(neighbor == null)
				continue;
			allNeighbors.add(neighbor);
		}
		return allNeighbors.toArray(new Point2D[allNeighbors.size()]);
	}
	
	/**
	 * Returns an array of locations that may be directly travelled by land or sea to from the location associated with locationPoint.
	 * This includes tunnel route connections.
	 * @param locationPoint A fully constrained Point that defines a unique location.
	 * @return An array of points representing locations connected to the given location.
	 */
	public Point2D[] getTransportConnectedLocations(Point2D locationPoint) {
		Integer id = locationIDs.get(locationPoint);
		if(id==null)
			throw new IllegalArgumentException("Location point is not a recognized location.");
		HashSet<Point2D> connected = new HashSet<Point2D>();
		for(Integer neighbor : neighborMap.get(id)) {
			connected.add(locationDetails[neighbor].point);
		}
		for(LocationTunnelRoute tunnel : tunnels) {
			// getLocationA returns an int, so id is unboxed and compared by value.
			if(tunnel.getLocationA() == id) {
				connected.add(locationDetails[tunnel.getLocationB()].point);
			}
			else if(tunnel.getLocationB() == id) {
				connected.add(locationDetails[tunnel.getLocationA()].point);
			}
		}
		return connected.toArray(new Point2D[connected.size()]);
	}
	
	/**
	 * @param playerID The ID of the Player.
	 * @return An array of locations that are owned by playerID.
	 */
	public Point2D[] getPlayerOwnedLocations(int playerID) {
		// The capacity divides by player count, so it needs at least one player.
		HashSet<Point2D> playerOwnedLocations = new HashSet<Point2D>(locationDetails.length/playerDetails.length);
		for(LocationDetails details : locationDetails) {
			if(details.getOwnerID() == playerID) {
				playerOwnedLocations.add(details.getPoint());
			}
		}
		return playerOwnedLocations.toArray(new Point2D[playerOwnedLocations.size()]);
	}
	
	/**
	 * @return An array by continent ID to an integer representing the number of locations in that continent.
	 */
	public int[] getContinentSizes() {
		int[] retval = new int[continents.length];
		for(int i=0;i<retval.length;i++)
			retval[i] = continents[i].size();
		return retval;
	}
	
	/**
	 * @return An array by Player ID to PlayerDetails with details related to a Player.
	 */
	public PlayerDetails[] getPlayerDetails() {
		// Copies the array only; the PlayerDetails objects are shared.
		PlayerDetails[] retval = new PlayerDetails[playerDetails.length];
		System.arraycopy(playerDetails,0,retval,0,retval.length);
		return retval;
	}
	
	/**
	 * @return The ID of the current player.
	 */
	public int getCurrentPlayer() {
		return currentPlayer;
	}
	
	/**
	 * @param currentPlayer The ID of the current player.
	 */
	public synchronized void setCurrentPlayer(int currentPlayer) {
		this.currentPlayer = currentPlayer;
		// Listeners run later on the Swing event thread, so they may see a newer value if it
		// changed again in between.
		SwingUtilities.invokeLater(()->{
			for(GameStateListener listener : gameStateListeners)
				listener.playerChanged();
		});
	}
	
	/**
	 * Increment currentPlayer by 1, wrapping around to target player 0 after reaching the highest numbered player.
	 */
	public synchronized void nextPlayer() {
		currentPlayer++;
		// Wraps to 0 after the last player. With 3 players, 2 becomes 0.
		currentPlayer%=playerDetails.length;
		SwingUtilities.invokeLater(()->{
			for(GameStateListener listener : gameStateListeners)
				listener.playerChanged();
		});
	}
	
	/**
	 * Sets the owner of a territory.
	 * @param locationPoint A fully constrained Point that defines a unique location.
	 * @param playerID The ID of the player that is to be owner of the territory defined by locationPoint.
	 * @see #setLocationOwner(int, int) 
	 */
	public synchronized void setLocationOwner(Point2D locationPoint,int playerID) {
		Integer id = locationIDs.get(locationPoint);
		if(id==null)
			throw new IllegalArgumentException("Unrecognized location point.");
		setLocationOwner(id,playerID); 
	}
	
	/**
	 * Sets the owner of a territory. This does not adjust any "armies" values in other locations.
	 * @param id ID of the location to be owned by the speecified player.
	 * @param playerID The ID of the player that is to be owner of the territory associated with id.
	 * @see #setLocationOwner(Point2D, int) 
	 */
	public synchronized void setLocationOwner(int id,int playerID) {
		if(playerID<0 || playerID>=playerDetails.length)
			throw new IllegalArgumentException("Unrecognized player ID.");
		// No listener is notified of an owner change.
		locationDetails[id].ownerID = playerID;
	}
	
	/**
	 * @return The number of armies in reserve for the current player.
	 */
	public int getArmies() {
		return armies;
	}
	
	/**
	 * @param armies The number of armies in reserve for the current player.
	 */
	public synchronized void setArmies(int armies) {
		this.armies = armies;
		SwingUtilities.invokeLater(()->{
			for(GameStateListener listener : gameStateListeners)
				listener.armiesChanged();
		});
	}
	
	/**
	 * Adds an addional number of armies to the amount of armies in reserve for the current player.
	 * @param armies The number of additional armies in reserve for the current player.
	 */
	public synchronized void addArmies(int armies) {
		this.armies+=armies;
		SwingUtilities.invokeLater(()->{
			for(GameStateListener listener : gameStateListeners)
				listener.armiesChanged();
		});
	}
	
	/**
	 * Add armies to the specified location.
	 * @param locationPoint A fully constrained Point that defines a unique location.
	 * @param count The number of armies to add to the specified location.
	 */
	public synchronized void addArmiesToLocation(Point2D locationPoint,int count) {
		Integer id = locationIDs.get(locationPoint);
		if(id==null)
			throw new IllegalArgumentException("Unrecognized location point: "+locationPoint);
		LocationDetails details = locationDetails[id];
		// No listener is notified. The count is added as given.
		details.armies+=count;
	}
	
	/**
	 * @return The phase in the current player's turn.
	 */
	public GameState.Phase getPhase() {
		return phase;
	}
	
	/**
	 * Set the phase in the current player's turn.
	 * @param phase
	 */
	public synchronized void setPhase(GameState.Phase phase) {
		this.phase = phase;
		SwingUtilities.invokeLater(()->{
			for(GameStateListener listener : gameStateListeners)
				listener.phaseChanged();
		});
	}
	
	/**
	 * @return The current turn. The first turn starts at 0.
	 */
	public int getTurn() {
		return turn;
	}

	/**
	 * Increment turn by 1.
	 */
	public void incrementTurn() {
		// No listener is notified of a turn change.
		turn++;
	}
	
	public void addGameStateListener(GameStateListener listener) {
		gameStateListeners.add(listener);
	}

	public void removeGameStateListener(GameStateListener listener) {
		gameStateListeners.remove(listener);
	}
}
