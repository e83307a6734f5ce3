/*
 * Runs the game's Swing front end and its turn loop. The constructor builds an undecorated window
 * on the event dispatch thread, shows a splash view, then opens the configuration view and blocks
 * on this object's monitor until exit() is called. newGame with arguments builds one agent per
 * player, has the base class create the map, deals out the countries and swaps in the dash and map
 * panel. It then starts a chain of phase threads: initial deployment, then reinforce, attack and
 * redeploy repeating, with attack able to branch to the winner phase. The currentGame counter is
 * shared across these threads and lets a chain stop once a new configuration screen has been
 * opened, while the view stack is changed only on the event dispatch thread under its own monitor.
 */
package com.elvozo.games.classic.war;

import com.elvozo.games.classic.war.structure.GameState;
import com.elvozo.games.classic.war.structure.MainDriver;
import com.elvozo.games.classic.war.ui.Dash;
import com.elvozo.games.classic.war.ui.GameMapPanel;
import com.elvozo.games.classic.war.ui.InstructionsGlassPane;
import com.elvozo.games.classic.war.ui.MapListener;
import com.elvozo.games.classic.war.ui.MapStyler;
import com.elvozo.games.classic.war.ui.MenuGlassPane;
import com.elvozo.games.classic.war.ui.NewGameConfigPanel;
import com.elvozo.games.classic.war.ui.SplashScreen;
import com.elvozo.games.classic.war.ui.UIHelper;
import com.elvozo.games.classic.war.ui.player.PlayerAgent;
import com.elvozo.games.classic.war.ui.player.PlayerAgentFactory;
import com.elvozo.games.classic.war.ui.player.TroopMoveDefinition;
import com.elvozo.games.classic.war.ui.styler.WorldMapStyler;
import com.elvozo.util.map.BoundarySegment;
import com.elvozo.util.map.BoundedLocationsMap;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * getUIDriver casts the result of the static getDriver() to this class, so it only works while the
 * active driver is a UIDriver.
 */
public class UIDriver extends MainDriver {
	private JFrame mainWindow;
	/**
	 * Read and written only inside this object's monitor: the constructor waits on it and exit()
	 * sets it and notifies.
	 */
	private boolean exit = false;
	/**
	 * Views pushed by openView; the top one is the panel shown in the content pane's center.
	 */
	private Stack<JPanel> frameStack = new Stack<JPanel>();
	private GameMapPanel gameMapPanel;
	private Dash dash;
	/**
	 * Each highlight call replaces the whole set; SpaceMapStyler draws points in this set with a
	 * wider outer ring.
	 */
	private HashSet<Point2D> highlitCountries = new HashSet<Point2D>();
	/**
	 * Indexed by player ID: agent i was given ID i, and each phase looks up the agent for
	 * gameState.getCurrentPlayer() here.
	 */
	private PlayerAgent[] playerAgents;
	/** Raised when the configuration screen opens, so the phase cycle of the game left stops. */
	private volatile int currentGame = 0;

	/**
	 * Constructor creates the main game window and displays the splash screen.
	 */
	public UIDriver() {
		// The existing stream is kept so the wrapper forwards every print to it.
		PrintStream out = System.out;
		System.setOut(new FilteredPrintStream(out));
		
		// Without full screen support the constructor returns at once, before any window is built
		// or a game is started.
		GraphicsDevice graphicsDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		if(!graphicsDevice.isFullScreenSupported()) {
			System.out.println("Conquestination GUI: Full screen is not supported.");
			return;
		}
		
		try {
			// The window is created on the event dispatch thread while this thread waits, so
			// mainWindow is set before openView queues work that uses it.
			SwingUtilities.invokeAndWait(() -> {
					mainWindow = new JFrame(Info.NAME+" "+Info.VERSION);
					List<Image> icons = new ArrayList<Image>();
					icons.add(getImage("/resources/icon16.png"));
					icons.add(getImage("/resources/icon32.png"));
					icons.add(getImage("/resources/icon64.png"));
					mainWindow.setIconImages(icons);
					mainWindow.setUndecorated(true);
					mainWindow.setSize(1024, 768);
					mainWindow.setVisible(true);
			});
		} catch (InvocationTargetException | InterruptedException t) {
			throw new RuntimeException(t);
		}

		// openView only queues its work on the event dispatch thread, so the splash appears some
		// time after this call returns.
		openView(new SplashScreen());
		
		// Pause for splash screen
		try {
			// Holds the splash for six seconds; an interrupt just ends the pause early.
			Thread.sleep(6 * 1000);
		}
		catch(InterruptedException t) {
		}

		// Shows the configuration view; play itself begins only when the overloaded newGame with
		// settings is called.
		newGame();

		// Blocks until exit() sets the flag; the loop also guards against spurious wakeups, and an
		// interrupt is only printed.
		synchronized(this){
			while (!exit) {
				try {
					wait();
				} catch (InterruptedException t) {
					t.printStackTrace();
				}
			}
		}

		try {
			// exit is true at this point, so the ternary passes null, which leaves full-screen
			// mode before the JVM is stopped.
			SwingUtilities.invokeAndWait(() -> graphicsDevice.setFullScreenWindow(!exit ? mainWindow : null));
		} catch (InvocationTargetException | InterruptedException t) {
			throw new RuntimeException(t);
		}
		System.exit(0);
	}
	
	// *** user action methods ***
	
	public void newGame(){
		System.out.println("newGame()");
		// Bumping the counter makes any phase chain still running see game != currentGame and stop
		// starting further phases.
		currentGame++;
		try {
			SwingUtilities.invokeAndWait(() -> {
					mainWindow.getContentPane().removeAll();
					openView(new NewGameConfigPanel());
			});
		} catch (InvocationTargetException | InterruptedException t) {
			throw new RuntimeException(t);
		}
	}
	/**
	 * Create (and start) a new game.
	 * @param continentCount the number of continents to create randomly
	 * @param countryCount the number of country locations to create
	 * @param locationCount the number of non-country locations to create
	 * @param playerAgentTypes the agent types of humans and bots participating in this game.
	 * @param playerNames the names of the different participants.
	 * @param eliminateMicroborders flag indicating whether to eliminate micro-borders in the game map
	 */
	public void newGame(final int continentCount, final int countryCount, int locationCount, final String[] playerAgentTypes, final String[] playerNames, final boolean eliminateMicroborders){
		// Free-heap figures are printed at checkpoints A to D during setup.
		System.out.println("*A "+Runtime.getRuntime().freeMemory());
		// The game belongs to the configuration screen it was started from.
		int game = currentGame;
		playerAgents = new PlayerAgent[playerAgentTypes.length];
		for(int i=0;i<playerAgentTypes.length;i++) {
			// Agent order fixes the player IDs: agent i gets ID i, and the array length sets the
			// player count used below.
			playerAgents[i] = PlayerAgentFactory.createAgentInstance(playerAgentTypes[i]);
			playerAgents[i].setID(i);
		}
		System.out.println("*Ba "+Runtime.getRuntime().freeMemory());
		// Start the new game in the base class
		super.newGame(playerNames,playerAgentTypes, continentCount, countryCount, locationCount, eliminateMicroborders);
		System.out.println("*Bb "+Runtime.getRuntime().freeMemory());
		final GameState gameState = getDriver().getGameState();
		System.out.println("*Bc "+Runtime.getRuntime().freeMemory());
		// Dealing starts with player 0.
		gameState.setCurrentPlayer(0);
		System.out.println("*C "+Runtime.getRuntime().freeMemory());
		BoundedLocationsMap map = gameState.getVoronoiMap();
		// Get the list of unowned country locations
		ArrayList<Point2D> countries = new ArrayList<Point2D>(countryCount);
		// A location counts as a country when its continent index is zero or more; only countries
		// whose ownerID is negative, meaning unowned, are dealt.
		for(Point2D location:map.getLocations()){
			if(gameState.getLocationDetails(location).getContinent() >= 0 && gameState.getLocationDetails(location).getOwnerID() < 0)
				countries.add(location);
		}
		
		// Hand out the countries at random, one per player in turn
		while(countries.size()>0){
			synchronized(gameState){
				// A random remaining country goes to the current player, then the turn advances;
				// the gameState monitor makes both calls one step. If nextPlayer wraps around, 10
				// countries and 3 players give player 0 four countries and players 1 and 2 three
				// each.
				gameState.setLocationOwner(countries.remove(RANDOM.nextInt(countries.size())),gameState.getCurrentPlayer());
				gameState.nextPlayer();
			}
		}
		
		try {
			System.out.println("*D "+Runtime.getRuntime().freeMemory());
			// Builds the dash at the right edge and the map panel in the center; this thread waits
			// so that dash and gameMapPanel are set before any phase repaints or adds special UI.
			SwingUtilities.invokeAndWait(() -> {
					mainWindow.getContentPane().removeAll();
					dash = new Dash(gameState);
					mainWindow.getContentPane().add(dash,BorderLayout.LINE_END);
					gameMapPanel = new GameMapPanel(new WorldMapStyler(gameState));
					openView(gameMapPanel);
			});
		} catch (InvocationTargetException | InterruptedException t) {
			// A failed setup calls exit(), which wakes the constructor's wait; this method still
			// goes on to set the phase and start the deploy thread.
			t.printStackTrace();
			exit();
		}

		// INITIAL_SELECT holds only briefly; the deploy thread replaces it with
		// INITIAL_DEPLOYMENT.
		gameState.setPhase(GameState.Phase.INITIAL_SELECT);
		
		// The phases run on their own thread so this method returns to its caller. Each phase is
		// handed the game it belongs to.
		new Thread(() -> initialDeployPhase(game)).start();
	}

	private void loadGameState(File file) {
	}

	/**
	 * Puts one army on every country, then has the agents place the remaining starting armies one
	 * at a time in player order until the pool is empty.
	 */
	private void initialDeployPhase(int game) {
		GameState gameState = getDriver().getGameState();
		gameState.setPhase(GameState.Phase.INITIAL_DEPLOYMENT);

		int playerCount = gameState.getPlayerDetails().length;
		// Deploy one army to each country location
		int armiesAdded = 0;
		BoundedLocationsMap map = gameState.getVoronoiMap();
		for(Point2D location:map.getLocations()){
			if(gameState.getLocationDetails(location).getContinent()>=0){
				armiesAdded++;
				gameState.addArmiesToLocation(location, 1);
			}
		}

		// Continues the rotation after one army per country: with 25 countries and 3 players, 25 %
		// 3 = 1, so player 1 places first.
		gameState.setCurrentPlayer(armiesAdded%playerCount);

		int countryCount = gameState.getAllCountryLocationDetails().size();
		// Starting armies per player: an even share of countries plus a bonus that grows with the
		// map and shrinks per player. For 42 countries and 3 players: 42/3 = 14, plus
		// (int)(8*6.48*atan(2)/3) = (int)19.13 = 19, giving 33. With one player atan(0) is 0,
		// leaving only the share.
		int armyBaseValue = countryCount/playerCount
				+ (int)(8*Math.sqrt(countryCount)*Math.atan(playerCount-1)/(playerCount));

		// The pool counts armies each player still has to place; the one army per country already
		// placed is taken off as an even share, so 42 countries and 3 players leave 33 - 14 = 19.
		gameState.setArmies(armyBaseValue - armiesAdded/playerCount);

		// The pool drops by one only when the turn comes back to player 0, so each player places
		// one army per round until it reaches zero.
		while(gameState.getArmies()>0){
			Point2D selection;
			selection = playerAgents[gameState.getCurrentPlayer()].getInitialDeploymentPhaseSelection(gameState);
			// An agent choosing a location it does not own throws, which ends this thread and with
			// it the phase chain.
			if(gameState.getLocationDetails(selection).getOwnerID()!=gameState.getCurrentPlayer()){
				throw new RuntimeException("Player agent tried to deploy to another player's territory: playerID="+gameState.getCurrentPlayer()+", agentType="+playerAgents[gameState.getCurrentPlayer()].getPlayerAgentIdentifier());
			}
			gameState.addArmiesToLocation(selection,1);
			gameState.nextPlayer();
			if(gameState.getCurrentPlayer()==0){
				gameState.addArmies(-1);
			}
		}
		
		// Each phase starts the next one on a new thread and then returns, so the endless
		// reinforce, attack, redeploy cycle never deepens a call stack. An exception thrown by a
		// phase ends its thread, and the cycle stops there, as it does once its game is left.
		if(game==currentGame)
			new Thread(
				() -> {
					// reinforcePhase advances the player before acting, so the cycle starts from
					// -1 rather than from a real player.
					gameState.setCurrentPlayer(-1);
					reinforcePhase(game);
				}
		).start();
	}
	
	/**
	 * Advances to the next player, bumps the turn counter when that is player 0, and, if the
	 * player still owns locations, has their agent place the whole reinforcement pool one army at
	 * a time.
	 */
	private void reinforcePhase(int game) {
		GameState gameState = getDriver().getGameState();
		gameState.setPhase(GameState.Phase.TURN_REINFORCE);
		gameState.nextPlayer();
		if(gameState.getCurrentPlayer()==0){
			gameState.incrementTurn();
		}
		
		// A player with no locations gets nothing here and is passed through attack and redeploy,
		// which skip them the same way.
		if(gameState.getPlayerOwnedLocations(gameState.getCurrentPlayer()).length>0){
			// Handle reinforcement
			int armies=0;
			Point2D[] playerLocations = gameState.getPlayerOwnedLocations(gameState.getCurrentPlayer());

			// 1 troop for every 3 country locations (3 minimum)
			armies += Math.max(3, playerLocations.length/3);
			// Bonus for each fully owned continent, based on its size
			int[] continentSizes = gameState.getContinentSizes();
			// Counts the player's locations per continent index; a continent is fully held when
			// its count equals its size, so owning all 4 countries of a size-4 continent adds
			// UIHelper's bonus for size 4.
			int[] playerContinentPresence = new int[continentSizes.length];
			for(Point2D location:playerLocations){
				playerContinentPresence[gameState.getLocationDetails(location).getContinent()]++;
			}
			for(int i=0;i<continentSizes.length;i++){
				if(continentSizes[i]==(playerContinentPresence[i]))
					armies+=UIHelper.getContinentArmyBonusBySize(continentSizes[i]);
			}
			// Unlike initial deployment, the pool drops for every army placed, and one player
			// places them all.
			gameState.setArmies(armies);
			while(gameState.getArmies()>0){
				Point2D selection;
				selection = playerAgents[gameState.getCurrentPlayer()].getTurnReinforcementPhaseSelection(gameState);
				if(gameState.getLocationDetails(selection).getOwnerID()!=(gameState.getCurrentPlayer())){
					throw new RuntimeException("Player agent tried to reinforce another player's territory: playerID="+gameState.getCurrentPlayer()+", agentType="+playerAgents[gameState.getCurrentPlayer()].getPlayerAgentIdentifier());
				}
				gameState.addArmiesToLocation(selection,1);
				gameState.addArmies(-1);
			}
		}
		
		// The next phase starts only if no new configuration screen was opened since this game
		// began.
		if(game==currentGame)
			new Thread(
				() -> attackPhase(game)
		).start();
	}
	
	/**
	 * Lets the current agent attack until it returns null; each attack is validated, settled with
	 * dice, and checked for a win before the map repaints.
	 */
	private void attackPhase(int game) {
		System.out.println("Attack Phase");
		GameState gameState = getDriver().getGameState();
		gameState.setPhase(GameState.Phase.TURN_ATTACK);

		if(gameState.getPlayerOwnedLocations(gameState.getCurrentPlayer()).length>0){
			while(true){
				TroopMoveDefinition selection = playerAgents[gameState.getCurrentPlayer()].getAttack(gameState);
				if(selection==null) // Stop attacking
					break;
				// Each failed check throws and ends this phase thread: the source must belong to
				// the attacker, the target must not, and the target must appear in the source's
				// getNeighborsLiberal list.
				if(gameState.getLocationDetails(selection.getSourceLocation()).getOwnerID()!=gameState.getCurrentPlayer()){
					throw new RuntimeException("Player agent tried to attack from another player's territory: playerID="+gameState.getCurrentPlayer()+", agentType="+playerAgents[gameState.getCurrentPlayer()].getPlayerAgentIdentifier());
				}
				if(gameState.getLocationDetails(selection.getDestLocation()).getOwnerID()==gameState.getCurrentPlayer()){
					throw new RuntimeException("Player agent tried to attack their own territory: playerID="+gameState.getCurrentPlayer()+", agentType="+playerAgents[gameState.getCurrentPlayer()].getPlayerAgentIdentifier());
				}
				Point2D[] neighbors = gameState.getNeighborsLiberal(selection.getSourceLocation());
				boolean found=false;
				for(Point2D neighbor:neighbors){
					if(selection.getDestLocation().equals(neighbor)) {
						found=true;
						break;
					}
				}
				if(!found)
					throw new RuntimeException("Player agent tried to attack between non-neighbors: playerID="+gameState.getCurrentPlayer()+", agentType="+playerAgents[gameState.getCurrentPlayer()].getPlayerAgentIdentifier());
				
				GameState.LocationDetails destLocationDetails = gameState.getLocationDetails(selection.getDestLocation());
				
				// Battle logic
				
				int[] attackerRolls = new int[Math.min(selection.getArmyCount(), 3)];
				// The attacker rolls up to 3 dice, capped by the armies committed; the defender up
				// to 2, capped by the target's armies. Rolls run 0 to 5 and are only compared.
				int[] defenderRolls = new int[Math.min(destLocationDetails.getArmies(), 2)];
				for(int i=0;i<attackerRolls.length;i++)
					attackerRolls[i] = RANDOM.nextInt(6);
				for(int i=0;i<defenderRolls.length;i++)
					defenderRolls[i] = RANDOM.nextInt(6);
				// Sorting ascending and reading from the end pairs highest with highest. Example:
				// attacker 1,3,5 against defender 4,4: 5 > 4 removes a defender, 3 <= 4 removes an
				// attacker, and the attacker's 1 goes unpaired.
				Arrays.sort(attackerRolls);
				Arrays.sort(defenderRolls);
				int attackersKilled = 0;
				for(int i=0;i<Math.min(attackerRolls.length,defenderRolls.length);i++){
					// Defender wins ties.
					if(attackerRolls[attackerRolls.length-1-i]>defenderRolls[defenderRolls.length-1-i]){
						// attacker wins this exchange; defender loses one
						gameState.addArmiesToLocation(selection.getDestLocation(), -1);
					}
					else{
						// defender wins this exchange; attacker loses one
						gameState.addArmiesToLocation(selection.getSourceLocation(), -1);
						attackersKilled++;
					}
				}

				// When the target is emptied it changes owner and the committed armies that
				// survived move in: with 3 committed and 1 lost, 2 move from source to target.
				if(destLocationDetails.getArmies()==0){
					// attacker wins presence in the defender's location
					gameState.setLocationOwner(selection.getDestLocation(), gameState.getCurrentPlayer());
					// move the surviving attacking armies
					int armiesToMove = selection.getArmyCount()-attackersKilled;
					gameState.addArmiesToLocation(selection.getDestLocation(), armiesToMove);
					gameState.addArmiesToLocation(selection.getSourceLocation(), -armiesToMove);
				}
				
				// check for endgame condition
				boolean winner = true;
				// The game is won when the current player owns every country; the winner thread is
				// started and this phase returns without starting redeployment, so the cycle ends.
				for(GameState.LocationDetails locationDetails:gameState.getAllCountryLocationDetails()){
					if(locationDetails.getOwnerID()!=gameState.getCurrentPlayer()){
						winner = false;
						break;
					}
				}
				if(winner){
					new Thread(
							() -> winnerPhase()
					).start();
					return;
				}
				// A repaint is queued after each attack so the board updates between the agent's
				// choices.
				SwingUtilities.invokeLater(
						() -> gameMapPanel.repaint()
				);
			}
		}
		
		if(game==currentGame)
			new Thread(
				() -> redeployPhase(game)
		).start();
	}
	
	/**
	 * Allows at most one troop move between two neighboring locations the current player owns,
	 * then loops back to reinforcement for the next player.
	 */
	private void redeployPhase(int game) {
		System.out.println("Redeploy Phase");
		GameState gameState = getDriver().getGameState();
		gameState.setPhase(GameState.Phase.TURN_REDEPLOYMENT);
		
		if(gameState.getPlayerOwnedLocations(gameState.getCurrentPlayer()).length>0){
			// Handle redeployment
			TroopMoveDefinition selection;
			selection = playerAgents[gameState.getCurrentPlayer()].getRedeployment(gameState);
			if(selection!=null) { // a redeployment was requested
				// error check source and dest
				if(gameState.getLocationDetails(selection.getSourceLocation()).getOwnerID()!=gameState.getCurrentPlayer())
					throw new RuntimeException("Player agent tried to redeploy from another player's territory: playerID="+gameState.getCurrentPlayer()+", agentType="+playerAgents[gameState.getCurrentPlayer()].getPlayerAgentIdentifier());
				if(gameState.getLocationDetails(selection.getDestLocation()).getOwnerID()!=gameState.getCurrentPlayer())
					throw new RuntimeException("Player agent tried to redeploy to another player's territory: playerID="+gameState.getCurrentPlayer()+", agentType="+playerAgents[gameState.getCurrentPlayer()].getPlayerAgentIdentifier());
				Point2D[] neighbors = gameState.getNeighborsLiberal(selection.getSourceLocation());
				boolean found=false;
				for(Point2D neighbor:neighbors){
					if(selection.getDestLocation().equals(neighbor)) {
						found=true;
						break;
					}
				}
				if(!found) 
					throw new RuntimeException("Player agent tried to redeploy between non-neighbors: playerID="+gameState.getCurrentPlayer()+", agentType="+playerAgents[gameState.getCurrentPlayer()].getPlayerAgentIdentifier());
				
				// apply redeployment
				if(selection.getArmyCount()<0) throw new RuntimeException("Tried to move "+selection.getArmyCount()+" armies.");
				// The count is only checked for being negative; the move adds to the target first,
				// then subtracts the same amount from the source.
				gameState.addArmiesToLocation(selection.getDestLocation(), selection.getArmyCount());
				gameState.addArmiesToLocation(selection.getSourceLocation(), -selection.getArmyCount());
				SwingUtilities.invokeLater(
						() -> gameMapPanel.repaint()
				);
			}
		}
		if(game==currentGame)
			new Thread(
				() -> reinforcePhase(game)
		).start();
	}
	
	/**
	 * Marks the WINNER phase and repaints; no further phase thread is started, so play stops here.
	 */
	private void winnerPhase() {
		System.out.println("Winner Phase");
		GameState gameState = getDriver().getGameState();
		gameState.setPhase(GameState.Phase.WINNER);
		gameMapPanel.repaint();
	}
	
	/**
	 * The path is resolved against InstructionsGlassPane's class, so the leading slash makes it
	 * absolute on the classpath; Toolkit loads image data lazily.
	 */
	private static Image getImage(String resource){
		URL url = InstructionsGlassPane.class.getResource(resource);
		System.out.println(Toolkit.getDefaultToolkit().getImage(url));
		return Toolkit.getDefaultToolkit().getImage(url);
	}
	
	/**
	 * Sets the flag under the monitor and wakes the constructor, which then leaves full screen and
	 * calls System.exit.
	 */
	public void exit(){
		synchronized(this) {
			exit = true;
			notify();
		}
	}

	/**
	 * Hides whichever glass pane showMenu or showHelp installed; the pane remains set on the
	 * frame.
	 */
	public void hideOverlay() {
		mainWindow.getGlassPane().setVisible(false);
		mainWindow.invalidate();
		mainWindow.validate();
		mainWindow.repaint();
	}

	/**
	 * Each call installs a new menu pane over the whole window, then revalidates and repaints it.
	 */
	public void showMenu() {
		MenuGlassPane pane = new MenuGlassPane();
		mainWindow.setGlassPane(pane);
		pane.setVisible(true);
		mainWindow.invalidate();
		mainWindow.validate();
		mainWindow.repaint();
	}

	/**
	 * Same pattern as showMenu, with the instructions pane in place of the menu.
	 */
	public void showHelp() {
		InstructionsGlassPane pane = new InstructionsGlassPane();
		mainWindow.setGlassPane(pane);
		pane.setVisible(true);
		mainWindow.invalidate();
		mainWindow.validate();
		mainWindow.repaint();
	}

	/**
	 * Close the given view.
	 * If it is the displayed view, the previous view is shown again; otherwise it is just dropped from the stack.
	 * @param app the view to be closed.
	 */
	private void closeView(final JPanel app) {
		// Stack and content-pane changes happen on the event dispatch thread inside the stack's
		// monitor.
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				synchronized(frameStack) {
					boolean showApp = false;
					if(frameStack.size()>0) {
						// Identity comparison: only the very same panel instance counts as the one
						// shown.
						if(frameStack.peek()==app) {
							mainWindow.getContentPane().remove(app);
							showApp = true;
							frameStack.pop();
						} else {
							frameStack.remove(app);
						}
					}
					if(showApp) {
						if(frameStack.size()==0) {
						}
						
						// Shows the view beneath the removed one; the stack must still hold a view
						// at this point.
						mainWindow.getContentPane().add(frameStack.peek(),BorderLayout.CENTER);
						mainWindow.invalidate();
						mainWindow.validate();
						mainWindow.repaint();
					}
				}
			}
		};

		SwingUtilities.invokeLater(runnable);
	}
	
	/**
	 * Navigate to a new view.
	 * Ignore requests to show a view which is already shown.
	 * @param app the view to be shown.
	 */
	private void openView(final JPanel app) {
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				synchronized(frameStack) {
					// Reopening the view already on top does nothing; a view deeper in the stack
					// is moved to the top rather than pushed twice.
					if(frameStack.size()==0 || frameStack.peek() != app) {
						if(frameStack.size() > 0 && frameStack.peek() != null) {
							// Only the top view leaves the content pane; views beneath stay in the
							// stack for closeView to bring back.
							mainWindow.getContentPane().remove(frameStack.peek());
						}
						frameStack.remove(app);
						frameStack.push(app);
						mainWindow.getContentPane().add(frameStack.peek(),BorderLayout.CENTER);
						mainWindow.invalidate();
						mainWindow.validate();
						mainWindow.repaint();
					}
				}
			}
		};

		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * Uses the map panel, so it only works after newGame has built the game screen.
	 */
	public void addMapListener(MapListener mapListener) {
		gameMapPanel.addMapListener(mapListener);
	}

	public void removeMapListener(MapListener mapListener) {
		gameMapPanel.removeMapListener(mapListener);
	}

	/**
	 * Replaces any earlier highlight with this one point and queues a map repaint.
	 */
	public void highlightCountry(final Point2D point) {
		highlitCountries.clear();
		highlitCountries.add(point);
		
		SwingUtilities.invokeLater(
				() -> gameMapPanel.repaint()
		);
	}

	/**
	 * An empty array clears all highlights.
	 */
	public void highlightCountries(final Point2D[] points) {
		highlitCountries.clear();
		for(Point2D point:points) {
			highlitCountries.add(point);
		}
		
		SwingUtilities.invokeLater(
				() -> gameMapPanel.repaint()
		);
	}
	
	/**
	 * Membership uses Point2D equals and hashCode, so any point with equal coordinates matches.
	 */
	public boolean isHighlitCountry(Point2D locationPoint) {
		return highlitCountries.contains(locationPoint);
	}

	/**
	 * Queued on the event dispatch thread; dash exists only after newGame has set up the game
	 * screen.
	 */
	public void addSpecialUI(final JComponent component) {
		SwingUtilities.invokeLater(
				() -> dash.addSpecialUI(component)
		);
	}

	public void removeSpecialUI() {
		SwingUtilities.invokeLater(
				() -> dash.removeSpecialUI()
		);
	}
	
	public static UIDriver getUIDriver() {
		return (UIDriver)getDriver();
	}

	/**
	 * Wraps System.out; each println overload passes straight through to PrintStream's own.
	 */
	private class FilteredPrintStream extends PrintStream {
		private PrintStream out;
		
		public FilteredPrintStream(OutputStream out, boolean autoFlush, String encoding) throws UnsupportedEncodingException {
			super(out, autoFlush, encoding);
		}

		public FilteredPrintStream(OutputStream out, boolean autoFlush) {
			super(out, autoFlush);
		}

		public FilteredPrintStream(OutputStream out) {
			super(out);
		}

		@Override
		public void println() {
			super.println();
		}

		@Override
		public void println(boolean x) {
			super.println(x);
		}

		@Override
		public void println(char x) {
			super.println(x);
		}

		@Override
		public void println(int x) {
			super.println(x);
		}

		@Override
		public void println(long x) {
			super.println(x);
		}

		@Override
		public void println(float x) {
			super.println(x);
		}

		@Override
		public void println(double x) {
			super.println(x);
		}

		@Override
		public void println(char[] x) {
			super.println(x);
		}

		@Override
		public void println(String x) {
			super.println(x);
		}

		@Override
		public void println(Object x) {
			super.println(x);
		}
		
	}
	
	/**
	 * Draws countries black, supplies no border stroke, and draws tunnels and country links as
	 * dashed blue lines; markers read highlitCountries from the enclosing driver.
	 */
	private class SpaceMapStyler implements MapStyler {
		private GameState gameState;
		
		public SpaceMapStyler(GameState gameState) {
			this.gameState = gameState;
		}
		
		@Override
		public Color getCountryColor(Point2D location) {
			return Color.BLACK;
		}

		@Override
		public StrokeAndColor getBorderStrokeAndColor(BoundarySegment segment) {
			return null;
		}

		@Override
		public StrokeAndColor[] getTunnelStrokeAndColor(GameState.LocationTunnelRoute route) {
			// Lines are 2 wide, dashed 4 on and 4 off.
			StrokeAndColor[] retval = {
					new StrokeAndColor(
							new Color(0,128,255),
							new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[]{4,4}, 0)
					)
			};
			return retval;
		}

		@Override
		public Image getArmyCountOverlay(Point2D location) {
			return null;
		}

		@Override
		public Image getCountryNameOverlay(Point2D location) {
			return null;
		}

		@Override
		public StrokeAndColor[] getDomainConnectionStrokeAndColor(BoundarySegment segment) {
			GameState.LocationDetails details1 = gameState.getLocationDetails(segment.getDomainPoint1());
			GameState.LocationDetails details2 = gameState.getLocationDetails(segment.getDomainPoint2());
			// A link touching a non-country location gets no line.
			if(details1.getContinent()<0 || details2.getContinent()<0)
				return null;
			StrokeAndColor[] retval = {
					new StrokeAndColor(
							new Color(0,128,255),
							new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[]{4,4}, 0)
					)
			};
			return retval;
		}

		@Override
		public ShapeAndColor[] getDomainPointShapeAndColor(Point2D location, double area) {
			GameState.LocationDetails details = gameState.getLocationDetails(location);
			if(details.getContinent()<0)
				return null;
			// Marker size grows with the square root of the cell area: area 3600 gives 60/6 = 10,
			// so an inner disc 10 across inside a magenta ring 11 across, or 13 when highlit.
			double radius = Math.sqrt(area);
			radius/=6d;
			double outerFactor = highlitCountries.contains(location)?1.3:1.1;
			
			ShapeAndColor[] retval = {
					new ShapeAndColor(Color.MAGENTA, new Ellipse2D.Double(
					location.getX()-(radius*outerFactor/2),
					location.getY()-(radius*outerFactor/2),
					radius*outerFactor,
					radius*outerFactor
					)),
					new ShapeAndColor(
							new Color(0xff,0xff,0x80),
							new Ellipse2D.Double(
									location.getX()-radius/2,
									location.getY()-radius/2,
									radius,
									radius
							)
					)
			};
			return retval;
		}
	}
}
