/*
 * Holds a zone list XML string together with its parsed DOM and turns the zone elements into
 * ZoneListZone objects. The constructor stores the string and parses it at once, so a malformed
 * string makes construction throw, and getZones then reads the cached root element. Parcelling
 * writes only the raw string; CREATOR rebuilds the object by parsing that string again, and
 * serialize and deSerialize use this same path to turn the object into bytes and back.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.parsers;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.dataclasses.ZoneListZone;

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

public class ZoneListParser implements Parcelable {

	private static String TAG = ZoneListParser.class.getSimpleName();
	
	/**
	 * Parse failures while rebuilding are logged and turned into a null result instead of an
	 * exception, so deSerialize can return null.
	 */
	public static Parcelable.Creator<ZoneListParser> CREATOR = new Parcelable.Creator<ZoneListParser>() {
		@Override
		public ZoneListParser createFromParcel(Parcel source) {
			ZoneListParser zlp = null;
			try {
				zlp = new ZoneListParser(source.readString());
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
		public ZoneListParser[] newArray(int size) {
			return new ZoneListParser[size];
		}
	};

	/**
	 * dom and root are set together by loadDom during construction and are only read afterwards;
	 * getZones relies on root being set.
	 */
	private Document dom;
	private String xml;
	public String getXml() {
		return xml;
	}

	private Element root;

	public ZoneListParser(String xml) throws ParserConfigurationException, SAXException, IOException
	{
		this.xml = xml;
		loadDom();
	}

	private void loadDom() throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xml));
		dom = db.parse(is);
		root = dom.getDocumentElement();
	}

	public ArrayList<ZoneListZone> getZones(){
		
		ArrayList<ZoneListZone> zones = new ArrayList<ZoneListZone>();
		
		// Every zones element at any depth is searched, but only its direct children are examined,
		// so zone elements nested more deeply are not collected.
		NodeList zonesTag = root.getElementsByTagName("zones");
		for(int i=0; i<zonesTag.getLength(); i++)
		{
			NodeList childs_zonesTagNodeList = zonesTag.item(i).getChildNodes();
			
			for(int j=0; j<childs_zonesTagNodeList.getLength(); j++)
			{
				
				// The name match ignores case, so "Zone" or "ZONE" also qualify; text nodes and
				// whitespace between elements fail this test and are skipped.
				if(childs_zonesTagNodeList.item(j).getNodeName().compareToIgnoreCase("zone")==0)
				{
					ZoneListZone zone = new ZoneListZone();
					
					String selected = null;
					String code = null;
					String interTagValue = null;
					
					// missing attributes are left null
					try{
						// getNamedItem returns null for an absent attribute, and the
						// NullPointerException from calling getNodeValue on it is what leaves the
						// value null.
						selected = childs_zonesTagNodeList.item(j).getAttributes().getNamedItem("selected").getNodeValue();
					}catch (NullPointerException e){
					}
					
					try{
						code = childs_zonesTagNodeList.item(j).getAttributes().getNamedItem("code").getNodeValue();
					}catch (NullPointerException e){
					}
					
					try{
						// getTextContent joins all descendant text, so <zone
						// code="3">Kitchen</zone> gives "Kitchen" as the inter-tag value.
						interTagValue = childs_zonesTagNodeList.item(j).getTextContent();
					}catch (NullPointerException e){
					}
					
					zone.setSelected(selected);
					zone.setCode(code);
					zone.setInterTagValue(interTagValue);
					
					zones.add(zone);
				}
			}
			
		}
		
		return zones;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the source string is written; dom and root are rebuilt from it on the receiving
		// side by parsing again.
		dest.writeString(xml);
	}

	
	/////////////////// SERIALIZE
	
	public  static byte[] serialize(ZoneListParser zoneListParser){
		Parcel p = Parcel.obtain();
		// writeToParcel ignores the flags value, so the bytes are just the source string as
		// marshalled by the Parcel.
		zoneListParser.writeToParcel(p, 1);
		byte[] serializedClass = p.marshall();
		p.recycle();
		return serializedClass;
	}
	
	public  static ZoneListParser deSerialize(byte[] serializedClass){
		Parcel p = Parcel.obtain();
		p.unmarshall(serializedClass, 0, serializedClass.length);
		// Rewinding to position 0 after unmarshall is needed so that readString in CREATOR starts
		// at the beginning of the data.
		p.setDataPosition(0);
		ZoneListParser zlp = ZoneListParser.CREATOR.createFromParcel(p);
		p.recycle();
		return zlp;
	}
}
