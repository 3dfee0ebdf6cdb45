package com.synetra.nightlight.jsondata.entities;

import com.google.gson.annotations.Expose;

/**
 * Base class for the Lights and Sounds
 */
public class EJsonDataItemBase {

	@Expose
	public String filePath;

	@Expose
	public int imageResId;
}
