/*
 * Holds three lists: sounds, sound groups and sound packs. Each list is stored and returned as-is
 * by plain getters and setters, and any of them can be null.
 */
package com.synetra.nightlight.jsondata.entities;

import java.util.List;

public class ESounds {

	private List<ESound> sounds;
	private List<ESoundGroup> groups;
	private List<ESoundPack> packs;

	@Override
	public String toString() {
		// Prints groups before sounds and packs.
		return "ESounds{" +
						"groups=" + groups +
						", sounds=" + sounds +
						", packs=" + packs +
						'}';
	}

	public List<ESound> getSounds() {
		return sounds;
	}

	public void setSounds(List<ESound> sounds) {
		this.sounds = sounds;
	}

	public List<ESoundGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<ESoundGroup> groups) {
		this.groups = groups;
	}

	public List<ESoundPack> getPacks() {
		return packs;
	}

	public void setPacks(List<ESoundPack> packs) {
		this.packs = packs;
	}
}
