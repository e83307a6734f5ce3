/*
 * Builds the new-game form: map-size spinners, a microborder checkbox and a player list, each
 * seeded from Info.PREFERENCES and written back there when Start is pressed. The three count
 * spinners bound one another so that continents stay at or below countries and countries stay at
 * or below locations. Adding or removing a player reruns configChange, which gates Start on the
 * player count. Typing a name or changing the list selection reruns playerDefinitionChange, which
 * gates the add and remove buttons. Start copies every setting into preferences and then, on a new
 * thread, hands the counts and parallel name and type arrays to UIDriver.newGame.
 */
package com.elvozo.games.classic.war.ui;

import com.elvozo.games.classic.war.Info;
import com.elvozo.games.classic.war.UIDriver;
import com.elvozo.games.classic.war.ui.player.PlayerAgentFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class NewGameConfigPanel extends JPanel{
	private static final String PREFERENCE_ELIMINATE_MICROBORDERS = "war.game.microborders.eliminate";
	private static final String PREFERENCE_NEW_GAME_CONTINENT_COUNT = "war.game.continents";
	private static final String PREFERENCE_NEW_GAME_COUNTRY_COUNT = "war.game.countries";
	private static final String PREFERENCE_NEW_GAME_LOCATION_COUNT = "war.game.locations";
	private static final String PREFERENCE_NEW_GAME_PLAYER_COUNT = "war.game.players.count";
	/**
	 * Per-player keys are built as prefix.index.name and prefix.index.type, e.g.
	 * war.game.players.2.type for the third player; only indexes below the stored count are read
	 * back, so entries left over from a longer list are ignored.
	 */
	private static final String PREFERENCE_NEW_GAME_PLAYER_PREFIX = "war.game.players";
	
	/**
	 * Fallback counts used when no preference is stored and by Load Defaults; they fit the spinner
	 * chain 1 ≤ 6 ≤ 42 ≤ 126 ≤ 5000.
	 */
	private static final int DEFAULT_CONTINENT_COUNT = 6;
	private static final int DEFAULT_COUNTRY_COUNT = 42;
	private static final int DEFAULT_LOCATION_COUNT = 126;
	
	private static final Color BACKGROUND_COLOR = new Color(94,32,0);
	private static final Color TEXT_COLOR = new Color(161,223,255);
	
	private JButton startButton = new JButton("Start");
	private JButton exitButton = new JButton("Exit");
	private JButton restoreDefaultsButton = new JButton("Load Defaults");
	private JButton addPlayerButton = new JButton("Add Player");
	private JButton removePlayerButton = new JButton("Remove Player");
	private JCheckBox forceReasonableBordersCheckbox = new JCheckBox("Eliminate Microborders");
	private JSpinner continentCountField = new JSpinner();
	private JSpinner countryCountField = new JSpinner();
	private JSpinner locationCountField = new JSpinner();
	private JTextField playerNameField = new JTextField(20);
	/**
	 * Built in the constructor because its items come from PlayerAgentFactory's registered types.
	 */
	private JComboBox<String> playerTypeField;
	/**
	 * Backs playersList; its order is also the order of the saved preference indexes and of the
	 * arrays passed to newGame.
	 */
	private DefaultListModel<PlayerDefinition> playersModel = new DefaultListModel<PlayerDefinition>();
	private JList<PlayerDefinition> playersList = new JList<PlayerDefinition>(playersModel);
	
	public NewGameConfigPanel(){
		setLayout(new BorderLayout());
		setBackground(BACKGROUND_COLOR);
		setBorder(BorderFactory.createMatteBorder(6, 6, 6, 6, Color.BLACK));
		
		JLabel mainLabel = new JLabel("New Game Configuration");
		// Captured before the title is enlarged, so the Players border title uses the normal size.
		Font standardFont = mainLabel.getFont();
		mainLabel.setFont(mainLabel.getFont().deriveFont(40f).deriveFont(Font.BOLD));
		mainLabel.setForeground(TEXT_COLOR);
		mainLabel.setHorizontalAlignment(JLabel.CENTER);
		add(mainLabel, BorderLayout.PAGE_START);
		
		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new DashLayout(DashLayout.HorizontalAlignment.LEFT));
		inputPanel.setOpaque(false);

		inputPanel.add(forceReasonableBordersCheckbox);
		forceReasonableBordersCheckbox.setForeground(TEXT_COLOR);
		forceReasonableBordersCheckbox.setOpaque(false);
		// Checked when the preference is absent; any stored text other than true, ignoring case,
		// reads as unchecked.
		forceReasonableBordersCheckbox.setSelected(Boolean.parseBoolean(Info.PREFERENCES.get(PREFERENCE_ELIMINATE_MICROBORDERS,  "true")));
		forceReasonableBordersCheckbox.setToolTipText("<html>Map generation can create borders too tiny to easily notice.<br/>"+
		                                              "Checking this box alters the process so that super tiny borders are eliminated.<br/>"+
		                                              "Maps will have a more blocky feel, and are not well tested.");
		
		JPanel continentCountPanel = new JPanel();
		continentCountPanel.setOpaque(false);
		JLabel continentLabel = new JLabel("Continents to Generate: ");
		continentLabel.setForeground(TEXT_COLOR);
		// Continents run from 1 up to whatever the country spinner currently holds, so a higher
		// continent count first needs more countries.
		continentCountField.setModel(new BasicLimitingIntegerSpinnerModel(continentCountField, Integer.parseInt(Info.PREFERENCES.get(PREFERENCE_NEW_GAME_CONTINENT_COUNT, ""+DEFAULT_CONTINENT_COUNT))) {
			@Override
			public int getCurrentMinimumValue() {
				return 1;
			}
			@Override
			public int getCurrentMaximumValue() {
				return (Integer)countryCountField.getValue();
			}
		});
		((JSpinner.DefaultEditor)continentCountField.getEditor()).getTextField().setColumns(2);
		continentCountPanel.add(continentLabel);
		continentCountPanel.add(continentCountField);
		inputPanel.add(continentCountPanel);

		JPanel countryCountPanel = new JPanel();
		countryCountPanel.setOpaque(false);
		JLabel countryLabel = new JLabel("Countries to Generate: ");
		countryLabel.setForeground(TEXT_COLOR);
		// Countries sit between the current continent count and the current location count,
		// completing the chain continents ≤ countries ≤ locations.
		countryCountField.setModel(new BasicLimitingIntegerSpinnerModel(countryCountField, Integer.parseInt(Info.PREFERENCES.get(PREFERENCE_NEW_GAME_COUNTRY_COUNT, ""+DEFAULT_COUNTRY_COUNT))) {
			@Override
			public int getCurrentMinimumValue() {
				return (Integer)continentCountField.getValue();
			}
			@Override
			public int getCurrentMaximumValue() {
				return (Integer)locationCountField.getValue();
			}
		});
		((JSpinner.DefaultEditor)countryCountField.getEditor()).getTextField().setColumns(3);
		countryCountPanel.add(countryLabel);
		countryCountPanel.add(countryCountField);
		
		inputPanel.add(countryCountPanel);
		
		JPanel locationCountPanel = new JPanel();
		locationCountPanel.setOpaque(false);
		JLabel locationLabel = new JLabel("Map Locations to Generate: ");
		locationLabel.setToolTipText("Locations that are not countries will be generated as ocean.");
		locationLabel.setForeground(TEXT_COLOR);
		// Locations range from the current country count up to 5000, the only fixed ceiling in the
		// chain, which restoreDefaults relies on.
		locationCountField.setModel(new BasicLimitingIntegerSpinnerModel(locationCountField, Integer.parseInt(Info.PREFERENCES.get(PREFERENCE_NEW_GAME_LOCATION_COUNT, ""+DEFAULT_LOCATION_COUNT))) {
			@Override
			public int getCurrentMinimumValue() {
				return (Integer)countryCountField.getValue();
			}
			@Override
			public int getCurrentMaximumValue() {
				return 5000;
			}
		});
		((JSpinner.DefaultEditor)locationCountField.getEditor()).getTextField().setColumns(4);
		locationCountPanel.add(locationLabel);
		locationCountPanel.add(locationCountField);
		inputPanel.add(locationCountPanel);
		
		// Panel to add players.
		JPanel playerPanel = new JPanel(new BorderLayout());
		playerPanel.setOpaque(false);
		playerPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(3, 3, 3, 3, Color.BLACK), "Players", TitledBorder.LEFT, TitledBorder.TOP, standardFont, TEXT_COLOR));
		
		JPanel newPlayerPanel = new JPanel();
		newPlayerPanel.setOpaque(false);
		JLabel nameLabel = new JLabel("Name: ");
		nameLabel.setForeground(TEXT_COLOR);
		newPlayerPanel.add(nameLabel);
		newPlayerPanel.add(playerNameField);
		JLabel typeLabel = new JLabel("Type: ");
		typeLabel.setForeground(TEXT_COLOR);
		newPlayerPanel.add(typeLabel);
		playerTypeField = new JComboBox<String>(PlayerAgentFactory.getAllRegisteredTypes().toArray(new String[0]));
		newPlayerPanel.add(playerTypeField);
		newPlayerPanel.add(addPlayerButton);
		playerPanel.add(newPlayerPanel, BorderLayout.NORTH);
		
		JScrollPane playersScrollPane = new JScrollPane(playersList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		playersScrollPane.setSize(100, 100);
		playersScrollPane.setMaximumSize(new Dimension(300, 105));
		// A missing preference gives 0 players; a non-numeric one is logged and also leaves 0, so
		// the list starts empty instead of the panel failing.
		int playerCount = 0;
		try{
			playerCount = Integer.parseInt(Info.PREFERENCES.get(PREFERENCE_NEW_GAME_PLAYER_COUNT, "0"));
		}
		catch(NumberFormatException ex){
			ex.printStackTrace();
		}
		for(int i=0;i<playerCount;i++){
			// A missing name falls back to a 1-based label (index 0 gives Player 1) and a missing
			// type falls back to Simple.
			playersModel.addElement(new PlayerDefinition(Info.PREFERENCES.get(PREFERENCE_NEW_GAME_PLAYER_PREFIX+"."+i+".name", "Player "+(i+1)), Info.PREFERENCES.get(PREFERENCE_NEW_GAME_PLAYER_PREFIX+"."+i+".type", "Simple")));
		}
		playerPanel.add(playersScrollPane, BorderLayout.CENTER);
		
		JPanel removePlayerPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		removePlayerPanel.setOpaque(false);
		removePlayerPanel.add(removePlayerButton);
		playerPanel.add(removePlayerPanel, BorderLayout.PAGE_END);
		
		inputPanel.add(playerPanel);
		
		add(inputPanel, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setOpaque(false);
		buttonPanel.add(restoreDefaultsButton);
		buttonPanel.add(exitButton);
		buttonPanel.add(startButton);
		add(buttonPanel, BorderLayout.PAGE_END);
		
		restoreDefaultsButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				restoreDefaults();
			}
		});
		exitButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				UIDriver.getUIDriver().exit();
			}});
		startButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Runs off the event thread so the Swing event loop is not held while newGame
				// runs; preferences are written before the game is started.
				new Thread(()->{
					// Save preferences
					Info.PREFERENCES.put(PREFERENCE_ELIMINATE_MICROBORDERS, ""+forceReasonableBordersCheckbox.isSelected());
					Info.PREFERENCES.put(PREFERENCE_NEW_GAME_CONTINENT_COUNT, continentCountField.getValue().toString());
					Info.PREFERENCES.put(PREFERENCE_NEW_GAME_COUNTRY_COUNT, countryCountField.getValue().toString());
					Info.PREFERENCES.put(PREFERENCE_NEW_GAME_LOCATION_COUNT, locationCountField.getValue().toString());
					// The count is saved alongside the per-index entries because loading reads
					// only that many indexes.
					Info.PREFERENCES.put(PREFERENCE_NEW_GAME_PLAYER_COUNT, ""+playersModel.size());
					// Filled in list order so playerNames[i] and playerTypes[i] describe the same
					// player.
					String[] playerNames = new String[playersModel.size()];
					String[] playerTypes = new String[playersModel.size()];
					for(int i=0;i<playersModel.size();i++){
						PlayerDefinition def = playersModel.getElementAt(i);
						Info.PREFERENCES.put(PREFERENCE_NEW_GAME_PLAYER_PREFIX+"."+i+".name", def.name);
						Info.PREFERENCES.put(PREFERENCE_NEW_GAME_PLAYER_PREFIX+"."+i+".type", def.type);
						playerNames[i] = def.name;
						playerTypes[i] = def.type;
					}
					// Spinner values are Integer objects unboxed here; types are passed before
					// names.
					UIDriver.getUIDriver().newGame((Integer)continentCountField.getValue(), (Integer)countryCountField.getValue(), (Integer)locationCountField.getValue(), playerTypes, playerNames, forceReasonableBordersCheckbox.isSelected());
				}).start();
			}});
		addPlayerButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// The name field keeps its text, so the same name can be added again and
				// duplicates stay as separate players.
				PlayerDefinition def = new PlayerDefinition(playerNameField.getText(), playerTypeField.getSelectedItem().toString());
				playersModel.addElement(def);
				configChange();
			}});
		removePlayerButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {						
				// Returns early when nothing is selected (-1); playerDefinitionChange normally has
				// the remove button disabled then anyway.
				int selectedIndex = playersList.getSelectedIndex();
				if(selectedIndex<0)
					return;
				playersModel.remove(selectedIndex);
				configChange();
			}
		});
		playersList.addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				playerDefinitionChange();
			}
		});
		playerNameField.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				playerDefinitionChange();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				playerDefinitionChange();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				playerDefinitionChange();
			}
		});
		
		// Run once so the button states match the preloaded players and the empty name field
		// before any event fires.
		configChange();
		playerDefinitionChange();
	}
	
	/**
	 * Start is enabled only with two or more players: three saved players enable it at once, and
	 * removing two of them disables it.
	 */
	private void configChange(){
		// TODO This needs to eventually include consideration of continent/country combinations
		// and ensuring that 2+ players can be legal.  It also ought to consider default agent types
		// when evaluating legal player UI definitions.
		startButton.setEnabled(playersModel.size()>=2);
	}
	
	/**
	 * Add needs a non-empty name (a single space counts) and Remove needs a selected row.
	 */
	private void playerDefinitionChange(){
		addPlayerButton.setEnabled(playerNameField.getText().length()>0);
		removePlayerButton.setEnabled(playersList.getSelectedIndex()>=0);
	}
	
	/**
	 * Only the three spinners are reset; the checkbox and the player list keep their current
	 * values.
	 */
	private void restoreDefaults(){
		// Each bound reads the other spinners, so they are first opened to their widest before
		// the defaults go in; otherwise counts below the defaults are refused.
		locationCountField.setValue(5000);
		continentCountField.setValue(1);
		// With, say, 80 continents and 90 locations saved, setting countries to 42 straight away
		// would fall below the continent floor; widening to 5000 locations and 1 continent first
		// lets 42, then 6, then 126 each land inside their bounds.
		countryCountField.setValue(DEFAULT_COUNTRY_COUNT);
		continentCountField.setValue(DEFAULT_CONTINENT_COUNT);
		locationCountField.setValue(DEFAULT_LOCATION_COUNT);
	}
	
	/**
	 * List entry pairing a player's name with an agent type; toString supplies the list text, e.g.
	 * Player 1 (Simple).
	 */
	private class PlayerDefinition{
		String name;
		String type;
		public PlayerDefinition(String name, String type){
			this.name = name;
			this.type = type;
		}
		@Override
		public String toString(){
			return name+" ("+type+")";
		}
	}
}
