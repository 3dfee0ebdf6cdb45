/*
 * Inherits RBase's title, errors and code, adding no fields.
 */
package com.synetra.nightlight.ws.entities;

public class RAudioDownload extends RBase {

}
