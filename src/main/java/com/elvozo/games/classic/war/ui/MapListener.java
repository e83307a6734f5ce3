/*
 * Callback interface that receives CountryClickEvent objects for country clicks on the map.
 */
package com.elvozo.games.classic.war.ui;

public interface MapListener {

	void countryClicked(CountryClickEvent event);
	
}
