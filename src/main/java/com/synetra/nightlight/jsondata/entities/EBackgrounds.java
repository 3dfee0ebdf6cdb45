/*
 * Wraps a list of backgrounds; the constructor and setter store the given list as-is.
 */
package com.synetra.nightlight.jsondata.entities;

import java.util.List;

public class EBackgrounds {

	/**
	 * May be null, since the constructor and setter accept whatever list they are given.
	 */
	private List<EBackground> backgrounds;

	public EBackgrounds(List<EBackground> backgrounds) {
		this.backgrounds = backgrounds;
	}

	@Override
	public String toString() {
		return "EBackgrounds{" +
						"backgrounds=" + backgrounds +
						'}';
	}

	public List<EBackground> getBackgrounds() {
		return backgrounds;
	}

	public void setBackgrounds(List<EBackground> backgrounds) {
		this.backgrounds = backgrounds;
	}
}
