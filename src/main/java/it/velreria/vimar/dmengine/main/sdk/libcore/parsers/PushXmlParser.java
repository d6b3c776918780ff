/*
 * Parses an XML document of push messages into PushTailXml objects and carries the XML through a
 * Parcel. Unlike the other parsers here, the constructor lets parse errors propagate, so every
 * constructed instance has a root element for getMessages to walk. The Parcel methods move only
 * the XML string, and CREATOR reparses it, returning null if that fails.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.parsers;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.dataclasses.PushTailXml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PushXmlParser implements Parcelable {

	private static final String TAG = PushXmlParser.class.getSimpleName();
	private Document dom; 
	private Element root;	
	private String xml;
	
	public String getXml() {
		return xml;
	}

	public PushXmlParser(String xml) throws ParserConfigurationException, SAXException, IOException {
		this.xml = xml;
		loadDom();
	}
	
	private void loadDom() throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
		// Refuse DOCTYPE declarations; ignored where the parser does not support the feature
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {}
		DocumentBuilder builder;  

		builder = factory.newDocumentBuilder();    
		InputSource is = new InputSource(new StringReader(this.xml));
		// Errors from parse pass straight to the constructor's caller, so no instance is built
		// from malformed XML.
		dom = builder.parse(is);    
		root = dom.getDocumentElement();  		
	}
		
	public  ArrayList<PushTailXml> getMessages() {		
		
		ArrayList<PushTailXml> messages = new ArrayList<PushTailXml>();		
		NodeList messagesTag = this.root.getChildNodes();		
		for (int i = 0; i < messagesTag.getLength(); i++) {
			// Matches direct children named message ignoring case, so MESSAGE also counts, while
			// whitespace text nodes fail the name test.
			if (messagesTag.item(i).getNodeName().compareToIgnoreCase("message") == 0) {
				PushTailXml ptxml = new PushTailXml();
				Log.w(TAG, "NAME = " + messagesTag.item(i).getNodeName());				
				// Each attribute is read in its own try block. A missing id, timestamp or
				// expiration leaves only that field null, and the message is still added.
				try {
					String id = messagesTag.item(i).getAttributes().getNamedItem("id").getNodeValue();
					Log.w(TAG, "ID = " + id);
					ptxml.setId(id);
				} catch(NullPointerException npe) {					
					Log.e(TAG, npe.toString());		
				}
				
				try {
					String timestampDate = messagesTag.item(i).getAttributes().getNamedItem("timestamp").getNodeValue();
					Log.w(TAG, "TIMESTAMP DATE = " + timestampDate);
					ptxml.setTimestamp(timestampDate);
				} catch(NullPointerException npe) {
					Log.e(TAG, npe.toString());		
				}
				
				try {
					String expireDate = messagesTag.item(i).getAttributes().getNamedItem("expiration").getNodeValue();
					Log.w(TAG, "EXPIRE DATE = " + expireDate);
					ptxml.setExpireDate(expireDate);
				} catch(NullPointerException npe) {
					Log.e(TAG, npe.toString());		
				}
				
				// Walks element children only. A payload child sets the payload. An advanced child
				// sets the payload statement, plus the target and service from its attributes.
				// When a child name repeats, the last one wins.
				if(messagesTag.item(i).hasChildNodes()) {
					NodeList childs_messageXmlTagNodeList = messagesTag.item(i).getChildNodes();
					for(int j=0; j < childs_messageXmlTagNodeList.getLength(); j++) {
						Node current = childs_messageXmlTagNodeList.item(j);
						if(current.getNodeType() == Node.ELEMENT_NODE) {
							Log.w(TAG, "MESSAGE CHILD NAME = " + current.getNodeName());
							
							if (current.getNodeName().compareToIgnoreCase("payload") == 0) {														
								try {
									// getTextContent joins all text below the element, so any
									// nested markup is flattened into one string.
									String payload = current.getTextContent();
									Log.w(TAG, "PAYLOAD = " + payload);
									ptxml.setPayload(payload);																
								} catch(NullPointerException npe) {
									Log.w(TAG, npe.toString());		
								}
							}
							
							if (current.getNodeName().compareToIgnoreCase("advanced") == 0) {														
								try {
									String payloadStatement = current.getTextContent();
									Log.w(TAG, "PAYLOAD STATEMENT = " + payloadStatement);
									ptxml.setPayloadStatement(payloadStatement);																
								} catch(NullPointerException npe) {
									Log.e(TAG, "value: " + npe.toString());
								}
								
								try {
									String target = current.getAttributes().getNamedItem("target").getNodeValue();
									Log.w(TAG, "TARGET = " + target);
									ptxml.setTarget(target);
								} catch(NullPointerException npe) {
									Log.e(TAG, "target: " + npe.toString());
								}
								
								try {
									String service = current.getAttributes().getNamedItem("service").getNodeValue();
									Log.w(TAG, "SERVICE = " + service);
									ptxml.setService(service);
								} catch(NullPointerException npe) {
									Log.e(TAG, "service: " + npe.toString());
								}
							}
							
						}
					}
				} 
				// For example, message id 7 with a payload child holding hi and an advanced child
				// with target x, service s and text body gives id 7, payload hi, payload statement
				// body, target x and service s. A message is added even when none of its fields
				// were set.
				messages.add(ptxml);
			}
		}
		return messages;		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(xml);	
	}

	/**
	 * Writes only the XML into a pooled Parcel and returns its bytes, which deSerialize turns back
	 * into a parser.
	 */
	public static byte[] serialize(final PushXmlParser getStatusParser)  {
     
		Parcel p = Parcel.obtain();         
		getStatusParser.writeToParcel(p, 1);
		byte[] serializedClass = p.marshall();
		p.recycle();
		return serializedClass;
	}
 
	public static PushXmlParser deSerialize(final byte[] serializedClass) {
 		     
		Parcel p = Parcel.obtain();
		p.unmarshall(serializedClass, 0, serializedClass.length);
		// Position must be reset to 0 after unmarshall before CREATOR reads the string.
		p.setDataPosition(0);
		PushXmlParser pxp = PushXmlParser.CREATOR.createFromParcel(p);   
		p.recycle();
		return pxp;
	}
	
	public static final Parcelable.Creator<PushXmlParser> CREATOR = new Parcelable.Creator<PushXmlParser>() {

		@Override
		public PushXmlParser createFromParcel(Parcel source) {
			// Stays null when reparsing throws, after logging, so deSerialize may return null.
			PushXmlParser pxparser = null;
			try {
				pxparser = new PushXmlParser(source.readString());
			} catch (ParserConfigurationException e) {
				
				Log.e(TAG, e.getMessage());
			} catch (SAXException e) {
				
				Log.e(TAG, e.getMessage());
			} catch (IOException e) {
				
				Log.e(TAG, e.getMessage());
			}
			return pxparser;
		}

		@Override
		public PushXmlParser[] newArray(int size) {
			return new PushXmlParser[size];
		}
	};
}
