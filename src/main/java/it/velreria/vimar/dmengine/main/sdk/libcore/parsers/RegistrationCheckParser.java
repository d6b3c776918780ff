package it.velreria.vimar.dmengine.main.sdk.libcore.parsers;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Its only lasting state is the raw XML. A parcel round-trips the string and the creator parses it
 * again.
 */
public class RegistrationCheckParser implements Parcelable {
	
	private static final String TAG = RegistrationCheckParser.class.getSimpleName();
	private Document dom; 
	private Element root;	
	private String xml;
	
	public String getXml() {
		return xml;
	}

	public RegistrationCheckParser(String xml) throws ParserConfigurationException, SAXException, IOException {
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
		// Parse errors are swallowed and root stays null. Only factory setup errors reach the
		// caller.
		try {			
			dom = builder.parse(is);
			root = dom.getDocumentElement();
		} catch (Exception e) {}
	}
	
	/**
	 * Collects entry elements from every properties element at any depth. Returns null, not an
	 * empty map, when the XML did not parse or no entry has both a key and a value. For a
	 * duplicate key the last value wins: two blocks that both set "a" keep the value from the
	 * second.
	 */
	public HashMap<String, String> getConfigurationInfo() {		
		HashMap<String, String> result = null;
		if(root == null)
			return result;
		NodeList propertiesTag = root.getElementsByTagName("properties");
		
		for (int i = 0; i < propertiesTag.getLength(); i++) {
			NodeList childs_propertiesTagNodeList = propertiesTag.item(i).getChildNodes();
			for(int j=0; j<childs_propertiesTagNodeList.getLength(); j++) {				
				// Matches "entry" ignoring case. An entry with no text is still stored, with an
				// empty value.
				if(childs_propertiesTagNodeList.item(j).getNodeName().compareToIgnoreCase("entry") == 0) {
					String key = null;
					String value = null;
					try {
						key = childs_propertiesTagNodeList.item(j).getAttributes().getNamedItem("key").getNodeValue();
					} catch(NullPointerException npe) {						
						Log.e(TAG, npe.getMessage());						
					}
					
					try {
						value = childs_propertiesTagNodeList.item(j).getTextContent();
					} catch(NullPointerException npe) {
						Log.e(TAG, npe.getMessage());
					}
					
					if(key != null && value != null) {
						if(result==null) {
							result = new HashMap<String, String>();	
						}						
						result.put(key, value);
					}											
				}
			}
		}
		return result;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(xml);	
	}

	public static byte[] serialize(final RegistrationCheckParser registrationCheckParser)  {
     
		Parcel p = Parcel.obtain();         
		registrationCheckParser.writeToParcel(p, 1);
		byte[] serializedClass = p.marshall();
		p.recycle();
		return serializedClass;
	}
 
	public static RegistrationCheckParser deSerialize(final byte[] serializedClass) {
 		     
		Parcel p = Parcel.obtain();
		p.unmarshall(serializedClass, 0, serializedClass.length);
		p.setDataPosition(0);
		RegistrationCheckParser rcp = RegistrationCheckParser.CREATOR.createFromParcel(p);   
		p.recycle();
		return rcp;
	}
	
	public static Parcelable.Creator<RegistrationCheckParser> CREATOR = new Parcelable.Creator<RegistrationCheckParser>() {

		@Override
		public RegistrationCheckParser createFromParcel(Parcel source) {
			// Null on parser setup failure; the error is only logged.
			RegistrationCheckParser crp = null;
			try {
				crp = new RegistrationCheckParser(source.readString());
			} catch (ParserConfigurationException e) {
				Log.e(TAG, e.getMessage());
			} catch (SAXException e) {
				Log.e(TAG, e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
			return crp;
		}

		@Override
		public RegistrationCheckParser[] newArray(int size) {
			return new RegistrationCheckParser[size];
		}
	};
	
}
