/*
 * The kinds of list: regular, agenda, exhibitors, speakers and file.
 */
package me.welretor.api.model;

public enum ListType {

	Regular,
	Agenda,
	Exhibitors,
	Speakers,
	File
}
