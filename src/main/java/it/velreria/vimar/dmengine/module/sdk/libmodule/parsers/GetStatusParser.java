/*
 * Parses a services status XML string into a list of GetStatusService, one for each service
 * element anywhere below the root, in document order. Only the raw XML is kept for parceling:
 * writeToParcel writes that string and CREATOR builds a new parser from it. The list is therefore
 * parsed again on the receiving side instead of being sent item by item. A missing attribute comes
 * back from getAttribute as an empty string.
 */
package it.velreria.vimar.dmengine.module.sdk.libmodule.parsers;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import it.velreria.vimar.dmengine.module.sdk.libmodule.dataclasses.GetStatusService;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the services status XML:
 * &lt;services&gt;&lt;service id name type expired expire_date credits/&gt;...&lt;/services&gt;.
 * The list is read once, in the constructor.
 */
public class GetStatusParser implements Parcelable {

	private static final String TAG = GetStatusParser.class.getSimpleName();
	/**
	 * Kept only so writeToParcel can send the source text; the parsed list is derived from it.
	 */
	private String xml;
	private ArrayList<GetStatusService> status = new ArrayList<GetStatusService>();

	public GetStatusParser(String xml) throws ParserConfigurationException, SAXException, IOException {
		this.xml = xml;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations; ignored where the parser does not support the feature
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Element root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		NodeList serviceTags = root.getElementsByTagName("service");
		for (int i = 0; i < serviceTags.getLength(); i++) {
			Element s = (Element) serviceTags.item(i);
			GetStatusService service = new GetStatusService();
			service.setId(s.getAttribute("id"));
			service.setName(s.getAttribute("name"));
			service.setType(s.getAttribute("type"));
			service.setExpired(s.getAttribute("expired"));
			service.setExpireDate(s.getAttribute("expire_date"));
			service.setCredits(s.getAttribute("credits"));
			status.add(service);
		}
	}

	/**
	 * Returns the live list built in the constructor, which is empty when the XML has no service
	 * elements.
	 */
	public ArrayList<GetStatusService> getStatus() {
		return status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(xml);
	}

	public static final Parcelable.Creator<GetStatusParser> CREATOR = new Parcelable.Creator<GetStatusParser>() {

		@Override
		public GetStatusParser createFromParcel(Parcel source) {
			// A string that fails to parse is logged and yields null instead of a parser, so
			// readers of the parcel must handle null.
			GetStatusParser gsp = null;
			try {
				gsp = new GetStatusParser(source.readString());
			} catch (Exception e) {
				Log.e(TAG, ""+e.getMessage());
			}
			return gsp;
		}

		@Override
		public GetStatusParser[] newArray(int size) {
			return new GetStatusParser[size];
		}
	};
}
