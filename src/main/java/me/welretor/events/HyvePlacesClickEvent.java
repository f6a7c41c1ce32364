/*
 * Holds one Business in a public field for the receiver of this event.
 */
package me.welretor.events;

import me.welretor.api.model.Business;

public class HyvePlacesClickEvent {
	
	public Business business;
	
	public HyvePlacesClickEvent(Business business){
		this.business = business;
	}
}
