package com.elvozo.games.classic.war.ui;

import com.elvozo.games.classic.war.UIDriver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Overlay meant to sit over the game. It is left non-opaque so the game shows through the
 * half-transparent wash drawn in paint.
 */
public class MenuGlassPane extends JPanel{
	private static final Color BACKGROUND_COLOR = new Color(94,32,0);

	private JButton returnButton = new JButton("Return to Game");
	private JButton newGameButton = new JButton("New Game");
	private JButton helpButton = new JButton("Instructions");
	private JButton exitButton = new JButton("Exit");
	
	public MenuGlassPane(){
		setOpaque(false);
		// A GridBagLayout holding one child and no constraints keeps the button panel at its
		// preferred size, centered.
		setLayout(new GridBagLayout());
		addMouseListener(new MouseAdapter() {
			// Nothing to do.  Here solely to consume events before they can be processed by anything else.
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			// Nothing to do.  Here solely to consume events before they can be processed by anything else.
		});
		addKeyListener(new KeyAdapter() {
			// Nothing to do.  Here solely to consume events before they can be processed by anything else.
		});
		addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Nothing to do.  Here solely to consume events before they can be processed by anything else.
			}
		});
		
		JPanel buttonPanel = new JPanel(new GridLayout(4, 1, 6, 6));
		buttonPanel.add(returnButton);
		buttonPanel.add(newGameButton);
		buttonPanel.add(helpButton);
		buttonPanel.add(exitButton);
		
		buttonPanel.setBackground(BACKGROUND_COLOR);
		buttonPanel.setOpaque(true);
		buttonPanel.setBorder(BorderFactory.createMatteBorder(6, 6, 6, 6, Color.BLACK));
		add(buttonPanel);
		
		returnButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				UIDriver.getUIDriver().hideOverlay();
			}});
		newGameButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Runs off the event dispatch thread so newGame does not hold up Swing. The
				// overlay is hidden only after newGame returns.
				new Thread(()->{
					UIDriver.getUIDriver().newGame();
					UIDriver.getUIDriver().hideOverlay();
				}).start();
			}});
		helpButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				UIDriver.getUIDriver().showHelp();
			}});
		exitButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				UIDriver.getUIDriver().exit();
			}});
	}
	
	@Override
	public void paint(Graphics g){
		// Alpha 128 of 255 darkens everything beneath by about half. This is painted before
		// super.paint so the buttons land on top.
		g.setColor(new Color(0,0,0,128));
		g.fillRect(0, 0, getWidth(), getHeight());
		super.paint(g);
	}
}
