/*
 * Holds one start and end pair of long values, listed per sound in mute_mouth.
 */
package com.synetra.nightlight.jsondata.entities;

public class EMuteMouth {

	public long start;
	public long end;

	@Override
	public String toString() {
		return "EMuteMouth{" +
						"start=" + start +
						", end=" + end +
						'}';
	}
}
