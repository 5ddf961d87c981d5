/*
 * Holds one parsed ad entry's tekst, link, photo and broj as strings.
 */
package com.alvavo.news.glasslavonije;

class AdsData{
	String tekst,link,photo,broj;
}
