/*
 * Turns an XML feed into a list of Data, one per entry element. It collects each element's text
 * between its tags, stores it in the matching field when the tag closes, and adds the entry when
 * entry closes. The parse stops with an exception once Main.dialogCanceled is set, checked at
 * every element start. getData returns the list from the latest startDocument.
 */
package com.alvavo.news.glasslavonije;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DataHandler extends DefaultHandler {
	
	private List<Data> topics;
	private Data _data;
	private StringBuilder builder;
	
	public List<Data> getData()
	{
		return topics;
	}
	
	@Override
	public void startDocument() throws SAXException {
		topics = new ArrayList<Data>();
		
		builder = new StringBuilder();
	}
	  
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		
		if (Main.dialogCanceled) throw new UserTerminatedException();
		// Whitespace between tags is dropped, so a field holds only its own text.
		builder.setLength(0);
		
		if (localName.equalsIgnoreCase("entry")) {
			
			_data = new Data();
		}
	}       
	
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		
		if (localName.equals("naslov")) {
			_data.naslov = builder.toString();
		} else if (localName.equals("nadnas")) {
			_data.nadnas = builder.toString();
		} else if (localName.equals("foto")) {
			_data.foto = builder.toString();
		} else if (localName.equals("tmbfoto")) {
			_data.tmbfoto = builder.toString();
		} else if (localName.equals("id")) {  		
			try {
				// A bad id is logged, and the entry keeps id 0.
				_data.id = Integer.parseInt(builder.toString());
			} catch (Exception e) {Log.e("NewsApp",e.getMessage());}
		} else if (localName.equals("blok")) { 						
			_data.blok = builder.toString();					    
		} else if (localName.equals("rubrika")) { 						
			// Unlike id, a non-numeric rubrika is not caught, and the NumberFormatException ends
			// the parse.
			_data.rubrika = Integer.parseInt(builder.toString());					    
		} else if (localName.equalsIgnoreCase("entry")) { 
			
			topics.add(_data);
		} 
		
		// Also cleared after every closing tag so text never carries over between elements.
		builder.setLength(0);
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			super.characters(ch, start, length);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// One element's text can arrive in several chunks; appending joins them.
		builder.append(ch, start, length);
	}
	
	@Override
	public void endDocument() throws SAXException {
		
	}
	

}
