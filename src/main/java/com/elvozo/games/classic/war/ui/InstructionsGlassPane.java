/*
 * Overlay that dims whatever lies beneath it and shows the bundled help page in a centered,
 * scrollable panel with a Done button. Done asks the UI driver to hide the overlay again.
 */
package com.elvozo.games.classic.war.ui;

import com.elvozo.games.classic.war.UIDriver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

@SuppressWarnings("serial")
public class InstructionsGlassPane extends JPanel {

	private static final Color BACKGROUND_COLOR = new Color(94, 32, 0);
	private static final Color TEXT_COLOR = new Color(161, 223, 255);
	
	private JButton doneButton = new JButton("Done");

	public InstructionsGlassPane() {
		super();
		// Transparent so the translucent fill painted in paint lets the game show through;
		// GridBagLayout centers the single main panel.
		setOpaque(false);
		setLayout(new GridBagLayout());
		// Swallow input so that it does not reach the components beneath the overlay.
		addMouseListener(new MouseAdapter() {});
		addMouseMotionListener(new MouseMotionAdapter() {});
		addKeyListener(new KeyAdapter() {});
		addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
			}
		});
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBackground(BACKGROUND_COLOR);
		mainPanel.setOpaque(true);
		mainPanel.setBorder(BorderFactory.createMatteBorder(6, 6, 6, 6, Color.BLACK));
		mainPanel.setPreferredSize(new Dimension(560,420));
		
		JEditorPane textArea = new JEditorPane();
		textArea.setBackground(BACKGROUND_COLOR);
		URL url = InstructionsGlassPane.class.getResource("/resources/help.html");
		textArea.setContentType("text/html");
		// Opening the stream first makes an unreadable help page surface as an IOException, whose
		// message is then shown as plain text instead.
		try (InputStream in = url.openStream()) {
			textArea.setPage(url);
        }catch(IOException e){
        	textArea.setContentType("text/plain");
			textArea.setText(e.getMessage());
		}
		textArea.setEditable(false);
		// The vertical scrollbar is always shown and the horizontal one never, so the HTML wraps
		// to the panel's width.
		JScrollPane scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		mainPanel.add(scrollPane, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(doneButton);
		buttonPanel.setOpaque(false);
		mainPanel.add(buttonPanel, BorderLayout.PAGE_END);
		
		add(mainPanel);
		
		doneButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				UIDriver.getUIDriver().hideOverlay();
			}
		});
	}

	@Override
	public void paint(Graphics g) {
		// Half-transparent black (alpha 128 of 255) is filled before the children paint, dimming
		// the area around the panel; the panel itself is opaque and stays undimmed.
		g.setColor(new Color(0, 0, 0, 128));
		g.fillRect(0, 0, getWidth(), getHeight());
		super.paint(g);
	}
}
