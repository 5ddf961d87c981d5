package com.alvavo.news.glasslavonije;

/** Podaci jedne kolumne iz feeda **/
class KolsData {

	public String naskol;
	public String naslov;
	public String kolumnist;

	public String foto = "";

	/**
	 * Stays 0 when kolumnaid is missing or not a number.
	 */
	public int id;

	public String datum;

}
