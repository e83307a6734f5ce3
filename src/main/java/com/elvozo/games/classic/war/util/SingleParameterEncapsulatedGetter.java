package com.elvozo.games.classic.war.util;

/**
 * This is an encapsulated getter function.
 * @param <P> The parameter type
 * @param <R> The return type
 */
public interface SingleParameterEncapsulatedGetter <P,R>{
	/**
	 * 
	 * @param p The parameter.
	 * @return A return value.
	 */
	public R get(P p);
}
