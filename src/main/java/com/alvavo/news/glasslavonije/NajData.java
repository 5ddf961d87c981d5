/*
 * Declares a plain holder pairing an integer id with a naslov string.
 */
package com.alvavo.news.glasslavonije;

class NajData {
	public int id;
	public String naslov;
}
