/*
 * Side panel showing the title, the player list, a Menu button or a swapped-in special component,
 * and text for the current phase drawn beneath them. It listens to the GameState: a player change
 * moves the list selection and recolors the border with that player's color, while phase and army
 * changes only repaint so that paint redraws the phase text. DashLayout stacks the children
 * centered, and the bottom component's bounds decide where the painted text begins.
 */
package com.elvozo.games.classic.war.ui;

import com.elvozo.games.classic.war.UIDriver;
import com.elvozo.games.classic.war.structure.GameState;
import com.elvozo.games.classic.war.structure.GameStateListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Dash extends JPanel {

	private static final Color BACKGROUND_COLOR = new Color(94, 32, 0);
	private static final Color TEXT_COLOR = new Color(161, 223, 255);

	private GameState gameState;

	private JList<String> playerList;
	private JButton menuButton = new JButton("Menu");
	private JComponent bottomComponent;

	private GameStateListener gameStateListener = new GameStateListener() {
		@Override
		public void playerChanged() {
			if(gameState == null)
				return;
			int currentPlayer = gameState.getCurrentPlayer();
			// A negative index means there is no current player, so the selection clears and the
			// border matches the background.
			if(currentPlayer < 0){
				playerList.clearSelection();
				setBorder(BorderFactory.createMatteBorder(6, 6, 6, 6, BACKGROUND_COLOR));
			}else{
				playerList.setSelectedIndex(currentPlayer);
				setBorder(BorderFactory.createMatteBorder(6, 6, 6, 6, UIHelper.getPlayerColor(currentPlayer)));
			}
			repaint();
		}

		@Override
		public void phaseChanged() {
			Dash.this.repaint();
		}
		
		@Override
		public void armiesChanged() {
			Dash.this.repaint();
		}
	};
	
	public Dash(GameState gameState){
		this.gameState = gameState;

		setLayout(new DashLayout(DashLayout.HorizontalAlignment.CENTER));

		setBackground(BACKGROUND_COLOR);
		
		setBorder(BorderFactory.createMatteBorder(6, 6, 6, 6, BACKGROUND_COLOR));
		
		JLabel mainLabel = new JLabel("Conquestination");
		mainLabel.setFont(mainLabel.getFont().deriveFont(24f).deriveFont(Font.BOLD));
		mainLabel.setForeground(TEXT_COLOR);
		mainLabel.setAlignmentX(CENTER_ALIGNMENT);
		add(mainLabel);

		GameState.PlayerDetails[] playerDetails = gameState.getPlayerDetails();
		String[] playerDisplay = new String[playerDetails.length];
		for(int i=0;i<playerDetails.length;i++){
			playerDisplay[i] = playerDetails[i].getName()+" ("+playerDetails[i].getPlayerAgentType()+")";
		}
		playerList = new JList<>(playerDisplay);
		playerList.setFont(playerList.getFont().deriveFont(16f));
		// Disabled so clicks cannot change the selection; the selection follows the game instead.
		playerList.setEnabled(false);
		JScrollPane playerScrollPane = new JScrollPane(playerList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		playerScrollPane.setSize(100, 100);
		playerScrollPane.setAlignmentX(CENTER_ALIGNMENT);
		// The maximum height allows 25 pixels per player: 4 players cap the list at 100 pixels
		// tall and 150 wide.
		playerScrollPane.setMaximumSize(new Dimension(150, 25*playerList.getModel().getSize()));
		playerScrollPane.setBorder(BorderFactory.createMatteBorder(3, 3, 3, 3, Color.BLACK));
		add(playerScrollPane);

		menuButton.setAlignmentX(CENTER_ALIGNMENT);
		menuButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				UIDriver.getUIDriver().showMenu();
			}
		});
		add(menuButton);
		// bottomComponent tracks the last stacked child; paint places the phase text below its
		// bounds, and the swap methods never remove the Menu button.
		bottomComponent = menuButton;
		
		gameState.addGameStateListener(gameStateListener);
		// Called once directly so the selection and border show the current player before any
		// change event arrives.
		gameStateListener.playerChanged();
		
		setMinimumSize(new Dimension(260, 100));
		setPreferredSize(new Dimension(260, 100));
	}

	/**
	 * Replaces any earlier special component while keeping Menu in place, then revalidates so
	 * DashLayout restacks and paint moves its text below the new component.
	 */
	public void addSpecialUI(JComponent component){
		if(bottomComponent != menuButton)
			remove(bottomComponent);
		component.setBorder(BorderFactory.createMatteBorder(3, 3, 3, 3, Color.BLACK));
		component.setAlignmentX(CENTER_ALIGNMENT);
		add(component);
		bottomComponent = component;
		
		invalidate();
		validate();
		repaint();
	}
	
	/**
	 * Drops the special component, if any, and makes Menu the bottom component again.
	 */
	public void removeSpecialUI(){
		if(bottomComponent != menuButton)
			remove(bottomComponent);
		bottomComponent = menuButton;
		
		invalidate();
		validate();
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		// Works on a copy of the Graphics so the translations and font change don't leak out; the
		// copy is disposed at the end.
		g = g.create();
		g.setColor(TEXT_COLOR);
		g.setFont(g.getFont().deriveFont(22f).deriveFont(Font.BOLD));
		FontMetrics fm = g.getFontMetrics(g.getFont());
		// Starts 12 pixels from the left, just below the bottom component; each line draws at the
		// ascent and then moves down by the font height.
		g.translate(12, bottomComponent.getBounds().y+bottomComponent.getBounds().height+fm.getLeading()+6);
		
		if(gameState.getPhase() == GameState.Phase.INITIAL_SELECT){
			g.drawString("Country Distribution", 0, fm.getAscent());
			g.translate(0, fm.getHeight());
		}else if(gameState.getPhase() == GameState.Phase.INITIAL_DEPLOYMENT){
			g.drawString("Initial Deployment", 0, fm.getAscent());
			g.translate(0, fm.getHeight());
			g.drawString("Armies Left: "+gameState.getArmies(), 0, fm.getAscent());
			g.translate(0, fm.getHeight());
		}else if(gameState.getPhase() == GameState.Phase.TURN_REINFORCE){
			g.drawString("Turn: "+gameState.getTurn(), 0, fm.getAscent());
			g.translate(0, fm.getHeight());
			// Turn phases index the player details by the current player, so that index must be
			// non-negative here.
			g.drawString("Player: "+gameState.getPlayerDetails()[gameState.getCurrentPlayer()].getName(), 0, fm.getAscent());
			g.translate(0, fm.getHeight());
			g.drawString("Reinforcement Phase", 0, fm.getAscent());
			g.translate(0, fm.getHeight());
			g.drawString("Armies Left: "+gameState.getArmies(), 0, fm.getAscent());
			g.translate(0, fm.getHeight());
		}else if(gameState.getPhase() == GameState.Phase.TURN_ATTACK){
			g.drawString("Turn: "+gameState.getTurn(), 0, fm.getAscent());
			g.translate(0, fm.getHeight());
			g.drawString("Player: "+gameState.getPlayerDetails()[gameState.getCurrentPlayer()].getName(), 0, fm.getAscent());
			g.translate(0, fm.getHeight());
			g.drawString("Attack Phase", 0, fm.getAscent());
			g.translate(0, fm.getHeight());
		}else if(gameState.getPhase() == GameState.Phase.TURN_REDEPLOYMENT){
			g.drawString("Turn: "+gameState.getTurn(), 0, fm.getAscent());
			g.translate(0, fm.getHeight());
			g.drawString("Player: "+gameState.getPlayerDetails()[gameState.getCurrentPlayer()].getName(), 0, fm.getAscent());
			g.translate(0, fm.getHeight());
			g.drawString("Redeployment Phase", 0, fm.getAscent());
			g.translate(0, fm.getHeight());
		}else if(gameState.getPhase() == GameState.Phase.WINNER){
			// In the winner phase the current player is taken to be the winner.
			g.drawString("WINNER: "+gameState.getPlayerDetails()[gameState.getCurrentPlayer()].getName(), 0, fm.getAscent());
			g.translate(0, fm.getHeight());
			g.drawString("Turn: "+gameState.getTurn(), 0, fm.getAscent());
			g.translate(0, fm.getHeight());
		}
		g.dispose();
	}
}
