/*
 * Holds one background entry with a numeric id and a file name.
 */
package com.synetra.nightlight.jsondata.entities;

public class EBackground extends EJsonDataItemBase {

	public int id;
	public String file;

	@Override
	public String toString() {
		return "EBackground{" +
						"id=" + id +
						", file='" + file + '\'' +
						'}';
	}
}
