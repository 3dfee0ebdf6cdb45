/*
 * Holds one sound group: id, position, an expandable flag, a mouth movement flag, and name and
 * image resources in both string and int form.
 */
package com.synetra.nightlight.jsondata.entities;

public class ESoundGroup {

	public int id;
	public String predefined_name_res;
	public String predefined_image_res;
	public boolean eligible_for_mouth_movement;
	public int position;
	public boolean expandable;
	public int group_name_res;
	public int group_image_res;

	@Override
	public String toString() {
		// Leaves out the expandable flag.
		return "ESoundGroup{" +
						"id=" + id +
						", predefined_name_res='" + predefined_name_res + '\'' +
						", predefined_image_res='" + predefined_image_res + '\'' +
						", eligible_for_mouth_movement=" + eligible_for_mouth_movement +
						", position=" + position +
						", group_name_res=" + group_name_res +
						", group_image_res=" + group_image_res +
						'}';
	}
}
