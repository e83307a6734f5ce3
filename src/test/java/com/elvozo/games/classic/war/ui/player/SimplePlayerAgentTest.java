package com.elvozo.games.classic.war.ui.player;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elvozo.games.classic.war.structure.GameState;

import java.awt.geom.Point2D;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/**
 * The attack phase as the Simple agent plays it: which attack it picks on a small world. Player 0
 * is the agent and player 1 its enemy. Each world is also tried with the points of countries 0 and
 * 1 exchanged, since the agent walks hash sets and the order must not decide.
 */
public class SimplePlayerAgentTest {
	@Test
	void attacksWhereItCanHoldTheConqueredCountry() {
		for(boolean exchanged : new boolean[] {false, true}) {
			// 0 (10 armies) can take 1, whose only neighbour is 0; 2 (9) next to 0 is no threat
			// to 1 once it is taken.
			assertEquals("0 -> 1 with 4", attack(new int[][] {{0, 1}, {0, 2}}, new int[] {0, 1, 1}, new int[] {10, 1, 9}, exchanged));
			// 1 (6 armies) could take 2 too, but 3 (5) next to 2 would take it back; 0 (12) can
			// hold it, with 4 (11) beside it.
			assertEquals("0 -> 2 with 5", attack(new int[][] {{0, 2}, {1, 2}, {2, 3}, {0, 4}}, new int[] {0, 0, 1, 1, 1}, new int[] {12, 6, 1, 5, 11}, exchanged));
			// 2 (6 armies) faces only 0, so it may send all but one; 3 (12) has 4 (11) to guard.
			assertEquals("2 -> 0 with 5", attack(new int[][] {{2, 0}, {3, 1}, {3, 4}}, new int[] {1, 1, 0, 0, 1}, new int[] {1, 1, 6, 12, 11}, exchanged));
		}
	}

	/**
	 * The attack the agent picks first in a one-continent world, as "source -> target with armies".
	 */
	private static String attack(int[][] links, int[] owners, int[] armies, boolean exchanged) {
		int n = owners.length;
		Point2D[] points = new Point2D[n];
		GameState.LocationDetails[] locations = new GameState.LocationDetails[n];
		for(int i = 0; i < n; i++) {
			int place = exchanged && i < 2 ? 1-i : i;
			points[i] = new Point2D.Double(.1*(place+1), .5);
			locations[i] = new GameState.LocationDetails(i, points[i]);
		}
		Point2D[] vertices = new Point2D[2*links.length];
		Set<GameState.Segment> segments = new HashSet<GameState.Segment>();
		for(int k = 0; k < links.length; k++) {
			vertices[2*k] = new Point2D.Double(k/10., 0);
			vertices[2*k+1] = new Point2D.Double(k/10., 1);
			segments.add(new GameState.Segment(2*k, 2*k+1, links[k][0], links[k][1]));
		}
		GameState.PlayerDetails[] players = {new GameState.PlayerDetails(0, "A", SimplePlayerAgent.TYPE), new GameState.PlayerDetails(1, "B", DumbPlayerAgent.TYPE)};
		Set<Integer> continent = new HashSet<Integer>();
		IntStream.range(0, n).forEach(continent::add);
		GameState state = new GameState(locations, players, vertices, segments, new HashSet<GameState.LocationTunnelRoute>(), List.of(continent), 0, 0, GameState.Phase.TURN_ATTACK, 1);
		for(int i = 0; i < n; i++) {
			state.setLocationOwner(i, owners[i]);
			state.addArmiesToLocation(points[i], armies[i]);
		}
		SimplePlayerAgent agent = new SimplePlayerAgent();
		agent.setID(0);
		TroopMoveDefinition move = agent.getAttack(state);
		if(move == null)
			return "none";
		return state.getLocationDetails(move.getSourceLocation()).getId()+" -> "+state.getLocationDetails(move.getDestLocation()).getId()+" with "+move.getArmyCount();
	}
}
