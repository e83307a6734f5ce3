/*
 * Swing layout manager that stacks a container's children top to bottom at their preferred
 * heights, aligning each one left, centered or right. The size queries sum the child heights, take
 * the widest child and add the container's insets. The add and remove hooks are empty because
 * layout reads the children straight from the container.
 */
package com.elvozo.games.classic.war.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class DashLayout implements LayoutManager {

	private HorizontalAlignment horizontalAlignment;
	
	public DashLayout(HorizontalAlignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}
	
	@Override
	public void addLayoutComponent(String name, Component comp) {}

	@Override
	public void removeLayoutComponent(Component comp){}

	@Override
	public Dimension preferredLayoutSize(Container parent){
		Dimension retval = new Dimension(0,0);
		for(Component component:parent.getComponents()) {
			Dimension cd = component.getPreferredSize();
			retval.height += cd.height;
			retval.width = Math.max(cd.width, retval.width);
		}
		Insets insets = parent.getInsets();
		retval.width += insets.left + insets.right;
		retval.height += insets.top + insets.bottom;
		return retval;
	}

	@Override
	public Dimension minimumLayoutSize(Container parent){
		Dimension retval = new Dimension(0,0);
		for(Component component:parent.getComponents()) {
			Dimension cd = component.getMinimumSize();
			retval.height += cd.height;
			retval.width = Math.max(cd.width, retval.width);
		}
		Insets insets = parent.getInsets();
		retval.width += insets.left + insets.right;
		retval.height += insets.top + insets.bottom;
		return retval;
	}

	@Override
	public void layoutContainer(Container parent){
		Dimension d = parent.getSize();
		Insets insets = parent.getInsets();
		// Children keep their preferred size even when the container is smaller; nothing is
		// stretched or shrunk.
		int y = insets.top;
		for(Component component:parent.getComponents()) {
			Dimension cd = component.getPreferredSize();
			switch (horizontalAlignment) {
				case LEFT:
					component.setBounds(insets.left, y, cd.width, cd.height);
					break;
				case CENTER:
					// Centering ignores the insets: a width of 260 and a child of 150 put x at 55.
					component.setBounds((d.width - cd.width)/2, y, cd.width, cd.height);
					break;
				case RIGHT:
					// Right alignment keeps the child against the inner right edge: width 260,
					// child 150 and inset 6 give x 104.
					component.setBounds(d.width - cd.width - insets.right, y, cd.width, cd.height);
				default:
					break;
			}
			y += cd.height;
		}
	}

	public static enum HorizontalAlignment{
		LEFT, CENTER, RIGHT
	}
}
