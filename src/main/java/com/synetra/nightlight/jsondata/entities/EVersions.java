/*
 * Holds three int values, one each for lights, sounds and backgrounds.
 */
package com.synetra.nightlight.jsondata.entities;

public class EVersions {

	public int lights;
	public int sounds;
	public int backgrounds;
}
