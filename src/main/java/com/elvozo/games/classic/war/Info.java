/*
 * Holds program-wide constants and a per-user Preferences node; because the node path is absolute,
 * it resolves from the user root rather than from Main's package node.
 */
package com.elvozo.games.classic.war;

import java.util.prefs.Preferences;

public class Info {
	public static final String VERSION = "2017.11.29";
	public static final String NAME = "Conquestination";
	public static final String ORGANIZATION = "Example Studio";
	public static final String AUTHOR = "Jane Doe";
	private static final String PREF_NODE_NAME = "/com/elvozo/games/classic/war";
	
	public static final Preferences PREFERENCES = Preferences.userNodeForPackage(Main.class).node(PREF_NODE_NAME);
}
