/*
 * Parses an XML list of instances into InstanceListElement objects and carries that XML through a
 * Parcel or a byte array. The constructor keeps the raw XML and builds the DOM at once, and
 * getInstances walks the root's children. The Parcel methods move only the XML string, so the
 * receiver reparses it. A document that fails to parse leaves root null, and getInstances turns
 * that into an empty list rather than an error.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.parsers;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.dataclasses.InstanceListElement;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class InstanceListParser implements Parcelable {
	
	private static final String TAG = InstanceListParser.class.getSimpleName();
	private Document dom; 
	private Element root;	
	private String xml;
	
	public String getXml() {
		return xml;
	}

	public InstanceListParser(String xml) throws ParserConfigurationException, SAXException, IOException {
		this.xml = xml;
		// A null XML skips parsing and leaves dom and root null. Such a parser still survives a
		// Parcel round trip, because the null string is written and read back as null.
		if(xml != null)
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
		
		// Parse failures are swallowed here and root stays null, so only a builder configuration
		// error reaches the caller.
		try {
			this.dom = builder.parse(is);
			this.root = dom.getDocumentElement();
		} catch (Exception e) {}  
	}
	
	public ArrayList<InstanceListElement> getInstances() {
		ArrayList<InstanceListElement> instances = new ArrayList<InstanceListElement>();
		if(root == null)
			return instances;
		NodeList instanceTags = root.getChildNodes();
		for(int i = 0; i < instanceTags.getLength(); i++) {
			// Only direct children named exactly instance count, and the match is case-sensitive.
			// Text and other nodes fail this name test before their attributes are read.
			if(instanceTags.item(i).getNodeName().equals("instance")) {
				InstanceListElement instance = new InstanceListElement();
				String code = null;
				String name = null;
				String description = null;
				
				// A missing attribute makes getNamedItem return null, and the NullPointerException
				// that follows is caught, leaving that field null. For example, an instance with
				// code A and name B yields code A, name B and description null.
				try {
					code = instanceTags.item(i).getAttributes().getNamedItem("code").getNodeValue();
				} catch(NullPointerException e) {
					
				}
				
				try {
					name = instanceTags.item(i).getAttributes().getNamedItem("name").getNodeValue();
				} catch(NullPointerException e) {
					
				}
				
				try {
					 description = instanceTags.item(i).getAttributes().getNamedItem("description").getNodeValue();
				} catch(NullPointerException e) {
					
				}
				
				instance.setCode(code);
				instance.setName(name);
				instance.setDescription(description);
				
				instances.add(instance);
			}
		}
		
		return instances;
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
	 * Flattens the parser to bytes that hold only its XML string, for deSerialize to read back.
	 */
	public static byte[] serialize(final InstanceListParser zoneListParser)  {
     
		Parcel p = Parcel.obtain();         
		zoneListParser.writeToParcel(p, 1);
		byte[] serializedClass = p.marshall();
		p.recycle();
		return serializedClass;
	}
 
	public static InstanceListParser deSerialize(final byte[] serializedClass) {
 		     
		Parcel p = Parcel.obtain();
		p.unmarshall(serializedClass, 0, serializedClass.length);
		// Rewinds after unmarshall, which leaves the position at the end, so readString starts at
		// the first byte.
		p.setDataPosition(0);
		InstanceListParser zlp = InstanceListParser.CREATOR.createFromParcel(p);   
		p.recycle();
		return zlp;
	}
	
	public static Parcelable.Creator<InstanceListParser> CREATOR = new Parcelable.Creator<InstanceListParser>() {

		@Override
		public InstanceListParser createFromParcel(Parcel source) {
			// Returns null when the constructor throws, after logging, so callers of deSerialize
			// must handle a null result.
			InstanceListParser zlp = null;
			try {
				zlp = new InstanceListParser(source.readString());
			} catch (ParserConfigurationException e) {
			
				Log.e(TAG, e.getMessage());
			} catch (SAXException e) {
				
				Log.e(TAG, e.getMessage());
			} catch (IOException e) {
				
				Log.e(TAG, e.getMessage());
			}
			return zlp;
		}

		@Override
		public InstanceListParser[] newArray(int size) {
			return new InstanceListParser[size];
		}
	};
	
}
