/*
 * Holds one parsed entry as DataHandler fills it from XML.
 */
package com.alvavo.news.glasslavonije;

public class Data {
	public int id;
	public String naslov;
	public String nadnas;
	public String foto;
	public String tmbfoto;
	public String blok;
	public int rubrika;
}
