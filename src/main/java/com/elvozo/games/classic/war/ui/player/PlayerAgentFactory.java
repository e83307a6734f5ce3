package com.elvozo.games.classic.war.ui.player;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PlayerAgentFactory {
	private static HashMap<String, Class<? extends PlayerAgent>> registry = new HashMap<String, Class<? extends PlayerAgent>>();
	
	static {
		registry.put(HumanPlayerAgent.TYPE, HumanPlayerAgent.class);
		registry.put(DumbPlayerAgent.TYPE, DumbPlayerAgent.class);
		registry.put(SimplePlayerAgent.TYPE, SimplePlayerAgent.class);
	}
	
	/**
	 * Returns whether a class is registered with the given PlayerAgent type.
	 * @param type
	 * @return
	 */
	public static boolean hasRegisteredAgent(String type) {
		return registry.containsKey(type);
	}
	
	public static Set<String> getAllRegisteredTypes(){
		// Returns a copy, so callers cannot add or remove registry entries through it.
		return new HashSet<String>(registry.keySet());
	}
	
	/**
	 * 
	 * @param type
	 * @return A new PlayerAgent instance specific to the given PlayerAgent type.
	 * @throws IllegalArgumentException is thrown when the type is not recognized.
	 */
	@SuppressWarnings("deprecation")
	public static PlayerAgent createAgentInstance(String type){
		Class<? extends PlayerAgent> agentType = registry.get(type);
		if(agentType == null)
			throw new IllegalArgumentException("Unrecognized player agent type.");
		try {
			// newInstance needs an accessible no-argument constructor. Any exception that
			// constructor throws propagates as is, even a checked one.
			return agentType.newInstance();
		} catch (IllegalAccessException | InstantiationException e) {
			throw new RuntimeException(e);
		}
	}
}
