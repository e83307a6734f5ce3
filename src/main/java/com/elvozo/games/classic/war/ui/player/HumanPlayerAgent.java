/*
 * Turns each player decision into an interactive prompt on the map UI and blocks the calling
 * thread until a person answers. Every decision method puts a message panel up through UIDriver,
 * highlights the countries that may be clicked, registers a MapListener and waits on a one-shot
 * CountDownLatch that only a listener or button handler counts down, so the caller must not be the
 * thread that delivers those clicks and actions. Attack and redeploy choices run in two stages: a
 * click-driven pick of source and destination, then a nested blocking panel with a troop spinner.
 * setID must be called once before any decision method, and the attack phase remembers its last
 * move so the same attack can be offered again straight away.
 */
package com.elvozo.games.classic.war.ui.player;

import com.elvozo.games.classic.war.UIDriver;
import com.elvozo.games.classic.war.structure.GameState;
import com.elvozo.games.classic.war.ui.BasicLimitingIntegerSpinnerModel;
import com.elvozo.games.classic.war.ui.CountryClickEvent;
import com.elvozo.games.classic.war.ui.MapListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A human player identified by TYPE; across calls it keeps only its player ID and a record of the
 * previous attack.
 */
public class HumanPlayerAgent implements PlayerAgent {
	/**
	 * Fill color of every prompt panel; the error color below marks the row that reports an
	 * invalid click.
	 */
	private static Color COLOR_SPECIAL_UI_BACKGROUND = new Color(200,200,128);
	private static Color COLOR_SPECIAL_UI_ERROR_BACKGROUND = new Color(216,184,128);
	public static final String TYPE = "Human";
	
	/**
	 * Lets setID throw on a second call and lets each decision method throw a RuntimeException if
	 * no ID has been set yet.
	 */
	private boolean idGiven = false;
	private int playerID;
	/**
	 * The move returned by the last getAttack call, or null after the attack phase was ended or
	 * getRedeployment ran; used to offer a repeat of that attack.
	 */
	private TroopMoveDefinition lastAttack = null;
	/**
	 * Army count on the attack source when its troop panel was last opened, recorded by
	 * setupFinalAttackUI so the next attack can subtract losses from the previous troop count.
	 */
	private int armiesOnLastAttackPosition = 0;
	
	public void setID(int playerID) {
		if(idGiven)
			throw new RuntimeException();
		this.playerID = playerID;
		idGiven = true;
	}

	public String getPlayerAgentIdentifier() {
		return TYPE;
	}

	/**
	 * Blocks until the player clicks a country they own and returns its location; the one-element
	 * retval array lets the anonymous listener hand the point back to this method.
	 */
	public Point2D getInitialDeploymentPhaseSelection(final GameState gameState) {
		if(!idGiven)
			throw new RuntimeException();
		final CountDownLatch latch = new CountDownLatch(1);
		final JLabel uiMessage = new JLabel("Select a Country to Place an Army on.");
		uiMessage.setBackground(COLOR_SPECIAL_UI_BACKGROUND);
		uiMessage.setOpaque(true);
		UIDriver.getUIDriver().addSpecialUI(uiMessage);
		UIDriver.getUIDriver().highlightCountries(gameState.getPlayerOwnedLocations(playerID));
		final Point2D[] retval = new Point2D[1];
		MapListener listener = new MapListener() {
			@Override
			public void countryClicked(CountryClickEvent event) {
				// A click on a country owned by someone else puts up an error row above the
				// original prompt; the listener stays registered, so the next click is checked
				// again.
				if(gameState.getLocationDetails(event.getCountryLocation()).getOwnerID() != playerID) {
					JLabel errorMessage = new JLabel("Not a territory you own.");
					errorMessage.setHorizontalAlignment(SwingUtilities.CENTER);
					errorMessage.setOpaque(true);
					errorMessage.setBackground(COLOR_SPECIAL_UI_ERROR_BACKGROUND);
					uiMessage.setHorizontalAlignment(SwingUtilities.CENTER);
					uiMessage.setBorder(null);
					JPanel messagePanel = new JPanel(new GridLayout(2,1));
					messagePanel.add(errorMessage);
					messagePanel.add(uiMessage);
					messagePanel.setBackground(COLOR_SPECIAL_UI_BACKGROUND);
					UIDriver.getUIDriver().addSpecialUI(messagePanel);
				}
				else {
					// The listener removes itself and the panel before releasing the latch, so no
					// later click can overwrite retval after the caller resumes.
					retval[0] = event.getCountryLocation();
					UIDriver.getUIDriver().removeMapListener(this);
					UIDriver.getUIDriver().removeSpecialUI();
					latch.countDown();
				}
			}
		};
		UIDriver.getUIDriver().addMapListener(listener);
		try {
			latch.await();
		}
		catch(InterruptedException t) {
			throw new RuntimeException(t);
		}
		return retval[0];
	}

	/**
	 * Reinforcement uses the same owned-country pick as initial deployment.
	 */
	public Point2D getTurnReinforcementPhaseSelection(final GameState gameState) {
		return getInitialDeploymentPhaseSelection(gameState);
	}

	/**
	 * Returns one attack, or null when the player presses the end-phase button; each call handles
	 * a single attack.
	 */
	public TroopMoveDefinition getAttack(final GameState gameState) {
		if(!idGiven)
			throw new RuntimeException();
		final CountDownLatch latch = new CountDownLatch(1);
		Point2D[] points = gameState.getPlayerOwnedLocations(playerID);
		// Maps each country that can attack to the enemy neighbours it can reach: a source needs
		// at least two armies, and a target must have a nonnegative owner other than this player.
		// Sources without such a neighbour are left out, so an empty map means no attack is
		// possible.
		HashMap<Point2D,Collection<Point2D>> attackPossibilities = new HashMap<Point2D,Collection<Point2D>>(points.length);

		for(Point2D point:points) {
			GameState.LocationDetails locationDetails = gameState.getLocationDetails(point);
			if(locationDetails.getArmies()>=2) {
				Point2D[] neighbors = gameState.getNeighborsLiberal(point);
				ArrayList<Point2D> attackableNeighbors = new ArrayList<Point2D>(neighbors.length);
				for(Point2D neighbor:neighbors) {
					GameState.LocationDetails neighborDetails = gameState.getLocationDetails(neighbor);
					if(neighborDetails.getOwnerID() != playerID && neighborDetails.getOwnerID() >= 0)
						attackableNeighbors.add(neighbor);
				}
				if(attackableNeighbors.size() > 0)
					attackPossibilities.put(point, attackableNeighbors);
			}
		}
		UIDriver.getUIDriver().highlightCountries(attackPossibilities.keySet().toArray(new Point2D[attackPossibilities.size()]));
		// Ending the phase releases the latch without setting troops[0], which stays 0 so the
		// method returns null.
		final JButton endPhaseButton = new JButton("End Attack Phase");
		endPhaseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				latch.countDown();
			}
		});
		// State shared by the click threads, the setup helpers and this method: the lines shown in
		// the panel, the chosen source then destination, and the chosen troop count.
		final LinkedList<String> uiMessages = new LinkedList<String>();
		final LinkedList<Point2D> selectedPoints = new LinkedList<Point2D>();
		final int[] troops = new int[1];
		MapListener listener = new MapListener() {
			Collection<Point2D> attackableNeighbors;
			@Override
			public void countryClicked(CountryClickEvent event) {
				// Each click is handled on a new thread, so the thread that delivers clicks stays
				// free while setupFinalAttackUI blocks waiting for Attack or Retreat.
				new Thread(()->{
					// With a source chosen, a click on a country that is not a source is taken as
					// the target; once both are chosen and the troop panel is open, such clicks
					// reach no branch and do nothing.
					if(selectedPoints.size()!=0 && !attackPossibilities.containsKey(event.getCountryLocation())) {
						// Handle selection of the country to attack
						if(selectedPoints.size()==1) {
							// The target must be in the source's list; the troop panel then starts
							// at source armies minus one, e.g. 4 for 5 armies. True means Attack
							// was pressed and releases the outer latch, false means Retreat and
							// resets to the source pick.
							if(attackableNeighbors.contains(event.getCountryLocation())) {
								selectedPoints.add(event.getCountryLocation());
								GameState.LocationDetails locationDetails = gameState.getLocationDetails(selectedPoints.get(0));
								if(setupFinalAttackUI(gameState, locationDetails.getArmies()-1, selectedPoints, troops, uiMessages))
									latch.countDown();
								else
									setupInitialAttackUI(attackPossibilities, selectedPoints, troops, uiMessages, endPhaseButton);
							}
							else {
								UIDriver.getUIDriver().addSpecialUI(createMessagePanel(uiMessages, "Not a Territory You Can Attack.", endPhaseButton));
							}
						}
					}
					else if(!attackPossibilities.containsKey(event.getCountryLocation())) {
						UIDriver.getUIDriver().addSpecialUI(createMessagePanel(uiMessages, "Not a Territory You Can Attack from.", endPhaseButton));
					}
					else {
						// Handle selection of the attacking country
						selectedPoints.clear();
						selectedPoints.add(event.getCountryLocation());
						attackableNeighbors = attackPossibilities.get(event.getCountryLocation());
						GameState.LocationDetails locationDetails = gameState.getLocationDetails(event.getCountryLocation());
						uiMessages.clear();
						uiMessages.add(new StringBuilder("Attacking from ").append(locationDetails.getName()).toString());
						uiMessages.add("to ?");
						uiMessages.add("Select Country to Attack");
						UIDriver.getUIDriver().addSpecialUI(createMessagePanel(uiMessages, null, endPhaseButton));
						UIDriver.getUIDriver().highlightCountries(attackableNeighbors.toArray(new Point2D[] {}));
					}
				}).start();
			}
		};

		// If the previous attack is still suitable, build on it.
		if(lastAttack != null && gameState.getLocationDetails(lastAttack.getDestLocation()).getOwnerID() != playerID && gameState.getLocationDetails(lastAttack.getSourceLocation()).getArmies()>1) {
			selectedPoints.add(lastAttack.getSourceLocation());
			selectedPoints.add(lastAttack.getDestLocation());
			GameState.LocationDetails locationDetails = gameState.getLocationDetails(selectedPoints.get(0));
			if(setupFinalAttackUI(gameState, lastAttack.getArmyCount() - armiesOnLastAttackPosition + locationDetails.getArmies(), selectedPoints, troops, uiMessages))
				latch.countDown();
			else
				setupInitialAttackUI(attackPossibilities, selectedPoints, troops, uiMessages, endPhaseButton);
		}
		else
			setupInitialAttackUI(attackPossibilities, selectedPoints, troops, uiMessages, endPhaseButton);
		UIDriver.getUIDriver().addMapListener(listener);
		try {
			latch.await();
		}
		catch(InterruptedException t) {
			throw new RuntimeException(t);
		}
		// Removing the listener and panel after release keeps later clicks from touching this
		// call's state.
		UIDriver.getUIDriver().removeMapListener(listener);
		UIDriver.getUIDriver().removeSpecialUI();
		// A count of 0 means the phase ended and clears the record, so the next call starts at the
		// source pick; otherwise the move is kept for the repeat offer.
		if(troops[0] == 0)
			lastAttack = null;
		else
			lastAttack =  new TroopMoveDefinition(selectedPoints.get(0), selectedPoints.get(1), troops[0]);
		return lastAttack;
	}

	/**
	 * Set up UI for initial attack selection
	 * @param attackPossibilities
	 * @param selectedPoints
	 * @param troops
	 * @param uiMessages
	 * @param endAttackPhaseButton
	 */
	private void setupInitialAttackUI(Map<Point2D,Collection<Point2D>> attackPossibilities, LinkedList<Point2D> selectedPoints, int[] troops, List<String> uiMessages, JButton endAttackPhaseButton) {
		// Resets the shared state to the source-pick step and reports "No Attacks Are Possible"
		// when the map is empty; the end-phase button stays, so the player can still leave the
		// phase.
		selectedPoints.clear();
		troops[0] = 0;
		uiMessages.clear();
		uiMessages.add("Select a Country to Attack from.");
		JPanel messagePanel = createMessagePanel(uiMessages,attackPossibilities.isEmpty() ? "No Attacks Are Possible" : null, endAttackPhaseButton);
		UIDriver.getUIDriver().addSpecialUI(messagePanel);
		UIDriver.getUIDriver().highlightCountries(attackPossibilities.keySet().toArray(new Point2D[attackPossibilities.size()]));
	}
	
	/**
	 * Shows the troop panel for the chosen source and target and blocks until Attack or Retreat;
	 * returns true only after Attack, with the count in troops[0]. Retreat leaves troops[0]
	 * untouched, and within getAttack it is still 0 here, so false results.
	 */
	private boolean setupFinalAttackUI(GameState gameState, int initialTroops, LinkedList<Point2D> selectedPoints, int[] troops, List<String> uiMessages) {
		CountDownLatch latch = new CountDownLatch(1);

		GameState.LocationDetails locationDetails0 = gameState.getLocationDetails(selectedPoints.get(0));
		// Recorded before the player picks, for the loss calculation in the next getAttack call.
		armiesOnLastAttackPosition = locationDetails0.getArmies();
		GameState.LocationDetails locationDetails1 = gameState.getLocationDetails(selectedPoints.get(1));
		uiMessages.clear();
		uiMessages.add(new StringBuilder("Attacking from ").append(locationDetails0.getName()).toString());
		uiMessages.add(new StringBuilder("to ").append(locationDetails1.getName()).toString());
		uiMessages.add("How Many Armies Will Attack?");
		JPanel messagesPanel = createMessagePanel(uiMessages,null);
		
		JSpinner spinner = new JSpinner();
		// Keeps the value within 1 to source armies minus one, reading the army count at each
		// call; a String is parsed, and anything else or out of range throws
		// IllegalArgumentException. Change listeners are notified later through
		// SwingUtilities.invokeLater, with the spinner as the event source.
		spinner.setModel(new SpinnerModel() {
			int value = initialTroops;
			HashSet<ChangeListener> listeners = new HashSet<ChangeListener>();
			
			@Override public void setValue(Object value) {
				if(value instanceof String) {
					try {
						value = Integer.parseInt((String)value);
					}
					catch(NumberFormatException t) {
						throw new IllegalArgumentException(t);
					}
				}
				if(value instanceof Integer) {
					if((Integer)value<1)
						throw new IllegalArgumentException();
					if((Integer)value>locationDetails0.getArmies()-1)
						throw new IllegalArgumentException();
					this.value = (Integer)value;
					SwingUtilities.invokeLater(()->{
						ChangeEvent changeEvent = new ChangeEvent(spinner);
						for(ChangeListener listener:listeners) {
							listener.stateChanged(changeEvent);
						}
					});
				}
				else
					throw new IllegalArgumentException();
			}
			
			@Override public void removeChangeListener(ChangeListener l) {
				listeners.remove(l);
			}
			
			@Override public Object getValue() {
				return value;
			}
			
			// Returning null at a bound is how a SpinnerModel tells the arrows to stop; with 4
			// armies the values run from 1 to 3.
			@Override public Object getPreviousValue() {
				if(value<=1)
					return null;
				return value-1;
			}
			
			@Override public Object getNextValue() {
				if(value>=locationDetails0.getArmies()-1)
					return null;
				return value+1;
			}
			
			@Override public void addChangeListener(ChangeListener l) {
				listeners.add(l);
			}
		});
		((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setColumns(3);
		JButton attackButton = new JButton("Attack!");
		JButton retreatButton = new JButton("Retreat!!");
		JPanel controlPanel = new JPanel(new BorderLayout());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(attackButton);
		buttonPanel.add(retreatButton);
		buttonPanel.setOpaque(false);
		JPanel spinnerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		spinnerPanel.add(spinner);
		spinnerPanel.setOpaque(false);
		controlPanel.add(spinnerPanel,BorderLayout.PAGE_START);
		controlPanel.add(buttonPanel,BorderLayout.PAGE_END);
		controlPanel.setBackground(COLOR_SPECIAL_UI_BACKGROUND);
		controlPanel.setOpaque(true);
		// Attack copies the spinner value before releasing the latch, so troops[0] is set when the
		// waiting thread reads it.
		attackButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				troops[0] = (Integer)spinner.getValue();
				new Thread(()->latch.countDown()).start();
			}
		});
		retreatButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread(()->latch.countDown()).start();
			}
		});
		JPanel masterPanel = new JPanel(new BorderLayout());
		masterPanel.add(messagesPanel,BorderLayout.NORTH);
		masterPanel.add(controlPanel,BorderLayout.SOUTH);
		UIDriver.getUIDriver().addSpecialUI(masterPanel);
		// Narrows the highlighting to exactly the source and the target.
		UIDriver.getUIDriver().highlightCountries(selectedPoints.toArray(new Point2D[2]));

		try {
			latch.await();
		}
		catch(InterruptedException t) {
			throw new RuntimeException(t);
		}
		if(troops[0]>0)
			return true;
		return false;
	}
	
	/**
	 * Returns one redeployment, or null when the end-phase button is pressed; clearing lastAttack
	 * keeps the next attack phase from offering a repeat.
	 */
	public TroopMoveDefinition getRedeployment(final GameState gameState) {
		if(!idGiven)
			throw new RuntimeException();
		final CountDownLatch latch = new CountDownLatch(1);
		lastAttack = null;
		Point2D[] points = gameState.getPlayerOwnedLocations(playerID);
		// Sources are owned countries with at least two armies and at least one owned neighbour to
		// move into.
		HashMap<Point2D,Collection<Point2D>> redeployPossibilities = new HashMap<Point2D,Collection<Point2D>>(points.length);

		for(Point2D point:points) {
			GameState.LocationDetails locationDetails = gameState.getLocationDetails(point);
			if(locationDetails.getArmies()>=2) {
				Point2D[] neighbors = gameState.getNeighborsLiberal(point);
				ArrayList<Point2D> movableNeighbors = new ArrayList<Point2D>(neighbors.length);
				for(Point2D neighbor:neighbors) {
					GameState.LocationDetails neighborDetails = gameState.getLocationDetails(neighbor);
					if(neighborDetails.getOwnerID() == playerID)
						movableNeighbors.add(neighbor);
				}
				if(movableNeighbors.size() > 0)
					redeployPossibilities.put(point, movableNeighbors);
			}
		}
		UIDriver.getUIDriver().highlightCountries(redeployPossibilities.keySet().toArray(new Point2D[redeployPossibilities.size()]));
		final JButton endPhaseButton = new JButton("End Redeploy Phase");
		endPhaseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				latch.countDown();
			}
		});
		final LinkedList<String> uiMessages = new LinkedList<String>();
		final LinkedList<Point2D> selectedPoints = new LinkedList<Point2D>();
		final int[] troops = new int[1];
		MapListener listener = new MapListener() {
			Collection<Point2D> redeployableNeighbors;
			@Override
			public void countryClicked(CountryClickEvent event) {
				new Thread(()->{
					// Owned neighbours can themselves be sources, so a click is taken as the
					// destination when exactly one source is chosen and the click is in its list.
					// With adjacent A and B holding 3 armies each, clicking B after A makes B the
					// destination instead of restarting from B; other clicks on non-source
					// countries also land here.
					if(selectedPoints.size()!=0 && ((!redeployPossibilities.containsKey(event.getCountryLocation())) || ((selectedPoints.size()==1) && redeployableNeighbors.contains(event.getCountryLocation())))) {
						// Handle selection of the destination country
						if(selectedPoints.size()==1) {
							if(redeployableNeighbors.contains(event.getCountryLocation())) {
								selectedPoints.add(event.getCountryLocation());
								GameState.LocationDetails locationDetails = gameState.getLocationDetails(selectedPoints.get(0));
								// The troop panel starts at source armies minus one; true means
								// Redeploy was pressed and ends the wait.
								if(setupFinalRedeployUI(gameState, locationDetails.getArmies()-1, selectedPoints, troops, uiMessages))
									latch.countDown();
								else
									setupInitialRedeployUI(redeployPossibilities, selectedPoints, troops, uiMessages, endPhaseButton);
							}
							else {
								UIDriver.getUIDriver().addSpecialUI(createMessagePanel(uiMessages, "Not a Territory You Can Redeploy to.", endPhaseButton));
							}
						}
					}
					else if(!redeployPossibilities.containsKey(event.getCountryLocation())) {
						UIDriver.getUIDriver().addSpecialUI(createMessagePanel(uiMessages, "Not a Territory You Can Redeploy from.", endPhaseButton));
					}
					else {
						// Handle selection of the source country
						selectedPoints.clear();
						selectedPoints.add(event.getCountryLocation());
						redeployableNeighbors = redeployPossibilities.get(event.getCountryLocation());
						GameState.LocationDetails locationDetails = gameState.getLocationDetails(event.getCountryLocation());
						uiMessages.clear();
						uiMessages.add(new StringBuilder("Redeploying from ").append(locationDetails.getName()).toString());
						uiMessages.add("to ?");
						uiMessages.add("Select Country to Redeploy to");
						UIDriver.getUIDriver().addSpecialUI(createMessagePanel(uiMessages, null, endPhaseButton));
						UIDriver.getUIDriver().highlightCountries(redeployableNeighbors.toArray(new Point2D[] {}));
					}
				}).start();
			}
		};

		// No move is remembered between redeployments, so each call starts at the source pick.
		setupInitialRedeployUI(redeployPossibilities, selectedPoints, troops, uiMessages, endPhaseButton);
		UIDriver.getUIDriver().addMapListener(listener);
		try {
			latch.await();
		}
		catch(InterruptedException t) {
			throw new RuntimeException(t);
		}
		UIDriver.getUIDriver().removeMapListener(listener);
		// Only the end-phase button releases the latch with troops[0] still 0.
		if(troops[0] == 0)
			return null;
		return new TroopMoveDefinition(selectedPoints.get(0), selectedPoints.get(1), troops[0]);
	}

	/**
	 * Set up UI for initial redeploy selection
	 * @param redeployPossibilities
	 * @param selectedPoints
	 * @param troops
	 * @param uiMessages
	 * @param endPhaseButton
	 */
	private void setupInitialRedeployUI(Map<Point2D,Collection<Point2D>> redeployPossibilities, LinkedList<Point2D> selectedPoints, int[] troops, List<String> uiMessages, JButton endPhaseButton) {
		// Resets the shared state to the source pick and reports "No Redeployment Is Possible"
		// when the map is empty.
		selectedPoints.clear();
		troops[0] = 0;
		uiMessages.clear();
		uiMessages.add("Select a Country to Redeploy to.");
		JPanel messagePanel = createMessagePanel(uiMessages,redeployPossibilities.isEmpty() ? "No Redeployment Is Possible" : null, endPhaseButton);
		UIDriver.getUIDriver().addSpecialUI(messagePanel);
		UIDriver.getUIDriver().highlightCountries(redeployPossibilities.keySet().toArray(new Point2D[redeployPossibilities.size()]));
	}

	/**
	 * Follows the same flow as setupFinalAttackUI, but Abort sets troops[0] to 0 explicitly, and
	 * the range 1 to source armies minus one comes from the overrides of
	 * BasicLimitingIntegerSpinnerModel.
	 */
	private boolean setupFinalRedeployUI(GameState gameState, int initialTroops, LinkedList<Point2D> selectedPoints, int[] troops, List<String> uiMessages) {
		CountDownLatch latch = new CountDownLatch(1);

		GameState.LocationDetails locationDetails0 = gameState.getLocationDetails(selectedPoints.get(0));
		GameState.LocationDetails locationDetails1 = gameState.getLocationDetails(selectedPoints.get(1));
		uiMessages.clear();
		uiMessages.add(new StringBuilder("Redeploying from ").append(locationDetails0.getName()).toString());
		uiMessages.add(new StringBuilder("to ").append(locationDetails1.getName()).toString());
		uiMessages.add("How Many Armies Will be Redeployed?");
		JPanel messagesPanel = createMessagePanel(uiMessages,null);
		
		JSpinner spinner = new JSpinner();
		spinner.setModel(new BasicLimitingIntegerSpinnerModel(spinner, initialTroops) {
			@Override
			public int getCurrentMinimumValue() {
				return 1;
			}
			@Override
			public int getCurrentMaximumValue() {
				return locationDetails0.getArmies()-1;
			}
		});
		((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setColumns(3);
		JButton redeployButton = new JButton("Redeploy");
		JButton abortButton = new JButton("Abort");
		JPanel controlPanel = new JPanel(new BorderLayout());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(redeployButton);
		buttonPanel.add(abortButton);
		buttonPanel.setOpaque(false);
		JPanel spinnerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		spinnerPanel.add(spinner);
		spinnerPanel.setOpaque(false);
		controlPanel.add(spinnerPanel,BorderLayout.PAGE_START);
		controlPanel.add(buttonPanel,BorderLayout.PAGE_END);
		controlPanel.setBackground(COLOR_SPECIAL_UI_BACKGROUND);
		controlPanel.setOpaque(true);
		redeployButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				troops[0] = (Integer)spinner.getValue();
				new Thread(()->latch.countDown()).start();
			}
		});
		abortButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				troops[0] = 0;
				new Thread(()->latch.countDown()).start();
			}
		});
		JPanel masterPanel = new JPanel(new BorderLayout());
		masterPanel.add(messagesPanel,BorderLayout.NORTH);
		masterPanel.add(controlPanel,BorderLayout.SOUTH);
		UIDriver.getUIDriver().addSpecialUI(masterPanel);
		UIDriver.getUIDriver().highlightCountries(selectedPoints.toArray(new Point2D[2]));

		try {
			latch.await();
		}
		catch(InterruptedException t) {
			throw new RuntimeException(t);
		}
		if(troops[0]>0)
			return true;
		return false;
	}

	/**
	 * Stacks one label row per message, with errorMessage on top when non-null; three messages and
	 * an error give a 4 by 1 grid. Given components are laid out in a row beneath the labels
	 * inside an outer BorderLayout panel; otherwise the label panel is returned as is.
	 */
	public JPanel createMessagePanel(List<String> messages, String errorMessage, Component... components) {
		JPanel messagePanel = new JPanel(new GridLayout(messages.size() + (errorMessage==null ? 0 : 1),1));
		if(errorMessage != null) {
			JLabel errorLabel = new JLabel(errorMessage);
			errorLabel.setOpaque(true);
			errorLabel.setBackground(COLOR_SPECIAL_UI_ERROR_BACKGROUND);
			messagePanel.add(errorLabel);
		}
		for(String message:messages) {
			messagePanel.add(new JLabel(message));
		}
		messagePanel.setBackground(COLOR_SPECIAL_UI_BACKGROUND);
		messagePanel.setOpaque(true);

		if((components==null)||(components.length==0))
			return messagePanel;

		JPanel componentPanel = new JPanel();
		for(Component component:components)
			componentPanel.add(component);
		componentPanel.setBackground(COLOR_SPECIAL_UI_BACKGROUND);
		componentPanel.setOpaque(true);
		JPanel masterPanel = new JPanel(new BorderLayout());
		masterPanel.add(messagePanel,BorderLayout.NORTH);
		masterPanel.add(componentPanel,BorderLayout.SOUTH);
		return masterPanel;
	}

}
