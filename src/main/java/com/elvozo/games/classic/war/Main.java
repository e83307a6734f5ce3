/*
 * Starts the program by constructing a UIDriver.
 */
package com.elvozo.games.classic.war;

public class Main {
	public static void main(String[] args){
		new UIDriver();
	}
}
