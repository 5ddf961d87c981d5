/*
 * Holds one feed entry as BebsDataHandler fills it from XML.
 */
package com.alvavo.news.glasslavonije;

class BebsData {
	public int id;
	public String naslov;
	public String nadnas;
	public String foto;
}
