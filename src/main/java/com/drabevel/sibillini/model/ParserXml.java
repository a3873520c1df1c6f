/*
 * Loads several categories of place and news data from XML and hands each record to static methods
 * on General. The sources are bundled raw resources or a URL read from string resources. Each
 * parse method first calls its General reset method, then creates a non-namespace-aware
 * XmlPullParser and walks the events. A start "row" tag builds a fresh entity from its attributes,
 * and the matching end "row" tag passes that entity to General. parseFeed reads "item" elements
 * from a network stream instead and numbers them with count; any exception is printed and the
 * method returns normally.
 */
package com.drabevel.sibillini.model;

import android.content.Context;

import com.drabevel.sibillini.R;
import com.drabevel.sibillini.entity.Didascalia;
import com.drabevel.sibillini.entity.InfoEmergenze;
import com.drabevel.sibillini.entity.InfoEscursioni;
import com.drabevel.sibillini.entity.InfoNatura;
import com.drabevel.sibillini.entity.InfoStoriaCultura;
import com.drabevel.sibillini.entity.InfoTurismo;
import com.drabevel.sibillini.entity.News;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParserXml {
	
	/**
	 * Running index that parseFeed stamps on each news item, reset to 0 at the start of each
	 * parseFeed call, so the first item gets 0 and the third gets 2.
	 */
	int count = 0;
	/**
	 * Used both to open raw resources and to read the URL strings for the network sources.
	 */
	Context cnt;
	
	/**
	 * Each field holds the entity currently being filled; it lives on the instance so the END_TAG
	 * branch can hand over the object built by the earlier START_TAG branch.
	 */
	News news;
	Didascalia didascalia;
	InfoTurismo infoTurismo;
	InfoEmergenze infoEmergenze;
	InfoEscursioni infoEscursioni;
	InfoStoriaCultura storiaCultura;
	InfoNatura infoNatura;
	
	/**
	 * The context is kept for the lifetime of the parser and used by every parse method.
	 */
	public ParserXml(Context context){
		cnt = context;
	}
	
	
	/**
	 * Reads natura_it when the language is 0, otherwise natura_en. itinerario and indirizzo become
	 * "" when missing or empty; coordinates have commas turned into dots, or become "0.0" when
	 * empty.
	 */
	public void parseInfoNatura(){
		InputStream is;
		try{
			// Runs before the resource is opened, so the reset happens even if the parse then
			// fails.
			General.cancelInfoNatura();
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    // With namespace processing off, names are compared exactly as written in the file,
		    // including any prefix.
		    factory.setNamespaceAware(false);
		    XmlPullParser xpp = factory.newPullParser();
		    
		    // language 0 selects the Italian resources
		    if(General.getLanguage() == 0){
		    	is = cnt.getResources().openRawResource(R.raw.natura_it);
		    }
		    else
		    	is = cnt.getResources().openRawResource(R.raw.natura_en);
		    
		    // The stream is decoded as UTF-8 regardless of any encoding the document declares.
		    xpp.setInput(is, "UTF-8");
		    
		    // The loop starts at START_DOCUMENT and ends at END_DOCUMENT; only tags named "row"
		    // matter, so wrapper elements are passed over.
		    int eventType = xpp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	         if(eventType == XmlPullParser.START_TAG) {
	            // equalsIgnoreCase means "ROW" or "Row" also start a record.
	            if (xpp.getName().equalsIgnoreCase("row")){
	            	infoNatura = new InfoNatura();
	            	infoNatura.setCodice(xpp.getAttributeValue("", "codice"));
	            	infoNatura.setNome(xpp.getAttributeValue("", "nome"));
	            	// A missing attribute (null) and an empty one both end up as "", so the entity
	            	// never gets null here.
	            	if(xpp.getAttributeValue("", "itinerario") != null && !xpp.getAttributeValue("", "itinerario").equalsIgnoreCase(""))
	            		infoNatura.setItinerario(xpp.getAttributeValue("", "itinerario"));
	            	else
	            		infoNatura.setItinerario("");
	            	infoNatura.setDescrizione(xpp.getAttributeValue("", "descrizione"));
	            	if(xpp.getAttributeValue("", "indirizzo") != null && !xpp.getAttributeValue("", "indirizzo").equalsIgnoreCase(""))
	            		infoNatura.setIndirizzo(xpp.getAttributeValue("", "indirizzo"));
	            	else
	            		infoNatura.setIndirizzo("");
	            	infoNatura.setTipologia(xpp.getAttributeValue("", "tipologia"));
	            	// A value such as "42,85" is stored as "42.85", so a dot-based number parser
	            	// can read it; an empty value becomes "0.0".
	            	if(!xpp.getAttributeValue("", "latitudine").equalsIgnoreCase(""))
	                	infoNatura.setLatitudine(xpp.getAttributeValue("", "latitudine").replace(",", "."));
	                else
	                	infoNatura.setLatitudine("0.0");
	                if(!xpp.getAttributeValue("", "longitudine").equalsIgnoreCase(""))
	                	infoNatura.setLongitudine(xpp.getAttributeValue("", "longitudine").replace(",", "."));
	                else
	                	infoNatura.setLongitudine("0.0");
	            }
	        	
	         } 
	         else if(eventType == XmlPullParser.END_TAG) {
	            // A new InfoNatura is created at each start "row", so each call to setInfoNatura
	            // receives a distinct object.
	            if(xpp.getName().equalsIgnoreCase("row")){
	            	General.setInfoNatura(infoNatura);
	            }
	            
	         }	 
	          // next() advances one event at a time; attributes are read only while the parser
	          // sits on the START_TAG.
	          eventType = xpp.next();
	        }
	        is.close();
	    } catch (MalformedURLException e) {
			// Errors are printed and swallowed; records already passed to General before the
			// failure stay with General.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as parseInfoNatura over storia_cultura_it or storia_cultura_en. Here indirizzo is
	 * copied unchanged, while itinerario defaults to "" when missing or empty.
	 */
	public void parseStoriaCultura(){
		InputStream is;
		try{
			// Reset first, so the category is rebuilt from this parse.
			General.cancelInfoStoriaCultura();
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(false);
		    XmlPullParser xpp = factory.newPullParser();
		    
		    if(General.getLanguage() == 0){
		    	is = cnt.getResources().openRawResource(R.raw.storia_cultura_it);
		    }
		    else
		    	is = cnt.getResources().openRawResource(R.raw.storia_cultura_en);
		    
		    xpp.setInput(is, "UTF-8");
		    
		    int eventType = xpp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	         if(eventType == XmlPullParser.START_TAG) {
	            if (xpp.getName().equalsIgnoreCase("row")){
	            	storiaCultura = new InfoStoriaCultura();
	            	storiaCultura.setCodice(xpp.getAttributeValue("", "codice"));
	                storiaCultura.setNome(xpp.getAttributeValue("", "nome"));
	                storiaCultura.setDescrizione(xpp.getAttributeValue("", "descrizione"));
	                storiaCultura.setIndirizzo(xpp.getAttributeValue("", "indirizzo"));
	                storiaCultura.setTipologia(xpp.getAttributeValue("", "tipologia"));
	                // "13,25" becomes "13.25"; an empty attribute gives "0.0".
	                if(!xpp.getAttributeValue("", "latitudine").equalsIgnoreCase(""))
	                	storiaCultura.setLatitudine(xpp.getAttributeValue("", "latitudine").replace(",", "."));
	                else
	                	storiaCultura.setLatitudine("0.0");
	                if(!xpp.getAttributeValue("", "longitudine").equalsIgnoreCase(""))
	                	storiaCultura.setLongitudine(xpp.getAttributeValue("", "longitudine").replace(",", "."));
	                else
	                	storiaCultura.setLongitudine("0.0");
	                // Both the null check and the empty check are needed to default itinerario to
	                // "".
	                if(xpp.getAttributeValue("", "itinerario") != null && !xpp.getAttributeValue("", "itinerario").equalsIgnoreCase(""))
	                	storiaCultura.setItinerario(xpp.getAttributeValue("", "itinerario"));
	                else
	                	storiaCultura.setItinerario("");
	            }
	        	
	         } 
	         else if(eventType == XmlPullParser.END_TAG) {
	            // The end of a row publishes the object built at its start.
	            if(xpp.getName().equalsIgnoreCase("row"))
	            	General.setInfoStoriaCultura(storiaCultura);
	         }	 
	          eventType = xpp.next();
	        }
	        is.close();
	    } catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads escursioni_it or escursioni_en. Six optional fields (dislivello, tempo_salita,
	 * tempo_discesa, difficolta, segnaletica, km) are set only when non-empty, so an empty
	 * attribute leaves the setter uncalled.
	 */
	public void parseEscursioni(){
		InputStream is;
		try{
			General.cancelInfoEscursioni();
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(false);
		    XmlPullParser xpp = factory.newPullParser();
		    
		    if(General.getLanguage() == 0){
		    	is = cnt.getResources().openRawResource(R.raw.escursioni_it);
		    }
		    else
		    	is = cnt.getResources().openRawResource(R.raw.escursioni_en);
		    
		    xpp.setInput(is, "UTF-8");
		    
		    int eventType = xpp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	         if(eventType == XmlPullParser.START_TAG) {
	            if (xpp.getName().equalsIgnoreCase("row")){
	            	infoEscursioni = new InfoEscursioni();
	            	infoEscursioni.setCodice(xpp.getAttributeValue("", "codice"));
	            	infoEscursioni.setNome(xpp.getAttributeValue("", "nome"));
	            	infoEscursioni.setDescrizione(xpp.getAttributeValue("", "descrizione"));
	            	// When dislivello is "", setDislivello is skipped and the entity keeps
	            	// whatever value it starts with.
	            	if(!xpp.getAttributeValue("", "dislivello").equalsIgnoreCase(""))
	            		infoEscursioni.setDislivello(xpp.getAttributeValue("", "dislivello"));
	            	if(!xpp.getAttributeValue("", "tempo_salita").equalsIgnoreCase(""))
	            		infoEscursioni.setTempo_salita(xpp.getAttributeValue("", "tempo_salita"));
	            	if(!xpp.getAttributeValue("", "tempo_discesa").equalsIgnoreCase(""))
	            		infoEscursioni.setTempo_discesa(xpp.getAttributeValue("", "tempo_discesa"));
	            	if(!xpp.getAttributeValue("", "difficolta").equalsIgnoreCase(""))
	            		infoEscursioni.setDifficolta(xpp.getAttributeValue("", "difficolta"));
	            	if(!xpp.getAttributeValue("", "segnaletica").equalsIgnoreCase(""))
	            		infoEscursioni.setSegnaletica(xpp.getAttributeValue("", "segnaletica"));
	            	// The "km" attribute maps to setChilometri.
	            	if(!xpp.getAttributeValue("", "km").equalsIgnoreCase(""))
	            		infoEscursioni.setChilometri(xpp.getAttributeValue("", "km"));
	            	infoEscursioni.setValutazione(xpp.getAttributeValue("", "valutazione"));
	            	infoEscursioni.setTipologia(xpp.getAttributeValue("", "tipologia"));
	                // Coordinates come from the starting point attributes latitudine_partenza and
	                // longitudine_partenza, with commas turned into dots and empty values becoming
	                // "0.0".
	                if(!xpp.getAttributeValue("", "latitudine_partenza").equalsIgnoreCase(""))
	                	infoEscursioni.setLatitudine(xpp.getAttributeValue("", "latitudine_partenza").replace(",", "."));
	                else
	                	infoEscursioni.setLatitudine("0.0");
	                if(!xpp.getAttributeValue("", "longitudine_partenza").equalsIgnoreCase(""))
	                	infoEscursioni.setLongitudine(xpp.getAttributeValue("", "longitudine_partenza").replace(",", "."));
	                else
	                	infoEscursioni.setLongitudine("0.0");
	            }
	        	
	         } 
	         else if(eventType == XmlPullParser.END_TAG) {
	            // Each completed row is handed to General.setInfoEscursioni.
	            if(xpp.getName().equalsIgnoreCase("row"))
	            	General.setInfoEscursioni(infoEscursioni);
	         }	 
	          eventType = xpp.next();
	        }
	        is.close();
	    } catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the single info_turismo resource whatever the language. Contact fields (telefono,
	 * mail, sito, fax, localita) are copied exactly as found, so a missing attribute arrives as
	 * null.
	 */
	public void parseTurismo(){
		InputStream is;
		try{
			General.cancelInfoTurismo();
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(false);
		    XmlPullParser xpp = factory.newPullParser();
		    
		    is = cnt.getResources().openRawResource(R.raw.info_turismo);
		    // UTF-8 decoding, as in the other resource parsers.
		    xpp.setInput(is, "UTF-8");
		    
		    int eventType = xpp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	         if(eventType == XmlPullParser.START_TAG) {
	            if (xpp.getName().equalsIgnoreCase("row")){
	            	infoTurismo = new InfoTurismo();
	            	infoTurismo.setCodice(xpp.getAttributeValue("", "codice"));
	            	infoTurismo.setNome(xpp.getAttributeValue("", "nome"));
	            	infoTurismo.setDescrizione(xpp.getAttributeValue("", "descrizione"));
	            	infoTurismo.setIndirizzo(xpp.getAttributeValue("", "indirizzo"));
	            	infoTurismo.setTelefono(xpp.getAttributeValue("", "telefono"));
	            	infoTurismo.setMail(xpp.getAttributeValue("", "mail"));
	            	infoTurismo.setSito(xpp.getAttributeValue("", "sito"));
	            	infoTurismo.setFax(xpp.getAttributeValue("", "fax"));
	            	infoTurismo.setLocalita(xpp.getAttributeValue("", "localita"));
	            	infoTurismo.setTipologia(xpp.getAttributeValue("", "tipologia"));
	            	// Same coordinate handling as the other parsers: "43,1" becomes "43.1", and ""
	            	// becomes "0.0".
	            	if(!xpp.getAttributeValue("", "latitudine").equalsIgnoreCase(""))
	                	infoTurismo.setLatitudine(xpp.getAttributeValue("", "latitudine").replace(",", "."));
	                else
	                	infoTurismo.setLatitudine("0.0");
	                if(!xpp.getAttributeValue("", "longitudine").equalsIgnoreCase(""))
	                	infoTurismo.setLongitudine(xpp.getAttributeValue("", "longitudine").replace(",", "."));
	                else
	                	infoTurismo.setLongitudine("0.0");
	            }
	        	
	         } 
	         else if(eventType == XmlPullParser.END_TAG) {
	            // Publishes the record built at the matching start "row".
	            if(xpp.getName().equalsIgnoreCase("row"))
	            	General.setInfoTurismo(infoTurismo);
	         }	 
	          eventType = xpp.next();
	        }
	        is.close();
	    } catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses info_emergenze for language 0 and info_emergenze_en otherwise. Only nome, info and type
	 * are read, with no coordinates.
	 */
	public void parseEmergenze(){
		InputStream is;
		try{
			General.cancelInfoEmergenze();
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(false);
		    XmlPullParser xpp = factory.newPullParser();
		    
		    if(General.getLanguage() == 0){
		    	is = cnt.getResources().openRawResource(R.raw.info_emergenze);
		    }
		    else
		    	is = cnt.getResources().openRawResource(R.raw.info_emergenze_en);
		    // Parsing starts once the chosen resource stream is attached.
		    xpp.setInput(is, "UTF-8");
		    
		    int eventType = xpp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	         if(eventType == XmlPullParser.START_TAG) {
	            if (xpp.getName().equalsIgnoreCase("row")){
	            	infoEmergenze = new InfoEmergenze();
	            	infoEmergenze.setNome(xpp.getAttributeValue("", "nome"));
	            	infoEmergenze.setInfo(xpp.getAttributeValue("", "info"));
	            	infoEmergenze.setType(xpp.getAttributeValue("", "type"));
	            }
	        	
	         } 
	         else if(eventType == XmlPullParser.END_TAG) {
	            // Each completed row is passed to General.setInfoEmergenze.
	            if(xpp.getName().equalsIgnoreCase("row"))
	            	General.setInfoEmergenze(infoEmergenze);
	         }	 
	          eventType = xpp.next();
	        }
	        is.close();
	    } catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Downloads captions over the network from the URL held in url_didascalie_ita or
	 * url_didascalie_eng. Each row yields a Didascalia with codice and didascalia text.
	 */
	public void parseDidascalie(){
		try{
			// Reset before the download, so a network failure still clears the captions General
			// holds.
			General.cancelDidascalie();
			
			URL url = null;
	    	XmlPullParserFactory factory;
	    	factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(false);
		    XmlPullParser xpp = factory.newPullParser();
		    
		    if(General.getLanguage() == 0){
		    	// new URL throws MalformedURLException if the string resource is not a valid URL;
		    	// that exception is caught at the end.
		    	url = new URL(cnt.getString(R.string.url_didascalie_ita));
		    }
		    else
		    	url = new URL(cnt.getString(R.string.url_didascalie_eng));
		    
	    	URLConnection ucon;
	    	InputStream is = null;
	    	// openConnection and getInputStream do the network work; a connection failure raises
	    	// IOException, caught below.
	    	ucon = url.openConnection();
	    	is = ucon.getInputStream();
	    	xpp.setInput(is, "UTF-8");
				
	        int eventType = xpp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	         if(eventType == XmlPullParser.START_TAG) {
	            if (xpp.getName().equalsIgnoreCase("row")){
	               	didascalia = new Didascalia();
	               	didascalia.setCodice(xpp.getAttributeValue("", "codice"));
	               	// An empty didascalia attribute is stored as "".
	               	if(xpp.getAttributeValue("", "didascalia").equalsIgnoreCase(""))
	               		didascalia.setDidascalia("");
	               	else
	               		didascalia.setDidascalia(xpp.getAttributeValue("", "didascalia"));
	            }
	         } 
	         else if(eventType == XmlPullParser.END_TAG) {
	            // Each finished row is handed to General.setDidascalia.
	            if(xpp.getName().equalsIgnoreCase("row")){
	               	General.setDidascalia(didascalia);
	            }
	         }	 
	          eventType = xpp.next();
	        }
	        is.close();
	    } catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads a news feed from the url or url_eng string resource and builds a News from each
	 * "item". Child elements fill title, link, date, description and category, and each item is
	 * numbered from count.
	 */
	public void parseFeed(){
		try {
			General.cancelFeed();
			// Restarting at 0 means codes run 0, 1, 2 and so on for each refresh, not across
			// refreshes.
			count = 0;
			URL url = null;
			if(General.getLanguage() == 0){
				url = new URL(cnt.getResources().getString(R.string.url));
			}
			else{
				url = new URL(cnt.getResources().getString(R.string.url_eng));
			}
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    // Namespace processing is off, which is why the prefixed name "content:encoded" can be
		    // matched as plain text below.
		    factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			xpp.setInput(is, "UTF-8");
			  
			// insideItem keeps channel-level title and link elements, which appear outside any
			// item, from being written into a News.
			boolean insideItem = false;
			int eventType = xpp.getEventType();
			  
			while(eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG){
					// A new News object is started for each item.
					if (xpp.getName().equalsIgnoreCase("item")) {
		            	 insideItem = true;
		            	 news = new News();
		            } else if(xpp.getName().equalsIgnoreCase("title")){
		            	if (insideItem){
		            		// nextText returns the element's text and leaves the parser on the
		            		// title's END_TAG; the next() below then moves past it.
		            		news.setTitle(xpp.nextText());
		            	}
		            } else if(xpp.getName().equalsIgnoreCase("link")){
		            	if (insideItem){
			            	news.setLink(xpp.nextText());
		            	}
		            } else if(xpp.getName().equalsIgnoreCase("pubDate")){
		            	if (insideItem){
			            	// The pubDate text is stored as it appears, without parsing it as a
			            	// date.
			            	news.setData(xpp.nextText());
		            	}
		            } else if(xpp.getName().equalsIgnoreCase("content:encoded")){
		            	if (insideItem){
			            	// content:encoded carries the item body and is stored as the
			            	// description.
			            	news.setDescrizione(xpp.nextText());
		            	}
		            } else if(xpp.getName().equalsIgnoreCase("category")){
		            	if (insideItem){
			            	news.setCategory(xpp.nextText());
		            	}
		            }
		        } 
		        else if(eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("item")) {
		        	 insideItem = false;
		             // With three items, they receive codes 0, 1 and 2 in document order, and
		             // count ends at 3.
		             news.setCodice(count);
		             count++;
		             // The item is stamped with its code before being passed to General.setFeed.
		             General.setFeed(news);
		        }
				eventType = xpp.next();
			}
			is.close();
		} catch (MalformedURLException e) {
			// A failed download or parse is printed and swallowed; items already passed to General
			// stay, and count holds how many were stamped.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
