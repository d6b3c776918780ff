/*
 * Builds one RenewalPackagesPackage in the constructor for each package element, with its title
 * text, its service ids and its priced renewals, and keeps the list for getPackages. Each package
 * is filled by searching only inside its own element, so services and renewals attach to the
 * package that encloses them. Any parse error is thrown from the constructor. When the parser is
 * parceled, the same error is logged and the creator yields null.
 */
package it.velreria.vimar.dmengine.module.sdk.libmodule.parsers;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import it.velreria.vimar.dmengine.module.sdk.libmodule.dataclasses.RenewalPackagesPackage;
import it.velreria.vimar.dmengine.module.sdk.libmodule.dataclasses.RenewalPackagesRenewal;
import it.velreria.vimar.dmengine.module.sdk.libmodule.dataclasses.RenewalPackagesService;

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
 * Reads the renewal packages XML:
 * &lt;packages&gt;&lt;package id name&gt;&lt;title&gt;..&lt;/title&gt;&lt;services&gt;&lt;service id/&gt;&lt;/services&gt;
 * &lt;renewals&gt;&lt;renewal id price currency/&gt;&lt;/renewals&gt;&lt;/package&gt;...&lt;/packages&gt;.
 * A parcel carries just the XML, and the creator parses it again.
 */
public class RenewalPackagesParser implements Parcelable {

	private static final String TAG = RenewalPackagesParser.class.getSimpleName();
	/**
	 * Source text kept for writeToParcel; the package list is rebuilt from it after a trip through
	 * a parcel.
	 */
	private String xml;
	private ArrayList<RenewalPackagesPackage> packages = new ArrayList<RenewalPackagesPackage>();

	public RenewalPackagesParser(String xml) throws ParserConfigurationException, SAXException, IOException {
		this.xml = xml;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations; ignored where the parser does not support the feature
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Element root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		NodeList packageTags = root.getElementsByTagName("package");
		for (int i = 0; i < packageTags.getLength(); i++) {
			Element p = (Element) packageTags.item(i);
			RenewalPackagesPackage pack = new RenewalPackagesPackage();
			pack.setId(p.getAttribute("id"));
			pack.setName(p.getAttribute("name"));
			NodeList titleTags = p.getElementsByTagName("title");
			// Only the first title below the package is used, and with none the title is left
			// unset. getTextContent joins the text of every node inside that title, so <title>Base
			// <b>plan</b></title> gives "Base plan".
			if (titleTags.getLength() > 0)
				pack.setTitleInterTagValue(titleTags.item(0).getTextContent());
			// getElementsByTagName matches at any depth, so every service element in the package
			// is taken, not only those directly under services.
			NodeList serviceTags = p.getElementsByTagName("service");
			for (int j = 0; j < serviceTags.getLength(); j++) {
				RenewalPackagesService service = new RenewalPackagesService();
				service.setId(((Element) serviceTags.item(j)).getAttribute("id"));
				pack.addService(service);
			}
			NodeList renewalTags = p.getElementsByTagName("renewal");
			for (int j = 0; j < renewalTags.getLength(); j++) {
				Element r = (Element) renewalTags.item(j);
				RenewalPackagesRenewal renewal = new RenewalPackagesRenewal();
				renewal.setId(r.getAttribute("id"));
				// Price and currency are copied from the attributes as strings with no number
				// parsing; a missing attribute gives an empty string.
				renewal.setPrice(r.getAttribute("price"));
				renewal.setCurrency(r.getAttribute("currency"));
				pack.addRenewal(renewal);
			}
			packages.add(pack);
		}
	}

	public ArrayList<RenewalPackagesPackage> getPackages() {
		return packages;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(xml);
	}

	public static final Parcelable.Creator<RenewalPackagesParser> CREATOR = new Parcelable.Creator<RenewalPackagesParser>() {

		@Override
		public RenewalPackagesParser createFromParcel(Parcel source) {
			// Stays null when the parceled XML fails to parse, so readers must check the result.
			RenewalPackagesParser rpp = null;
			try {
				rpp = new RenewalPackagesParser(source.readString());
			} catch (Exception e) {
				Log.e(TAG, ""+e.getMessage());
			}
			return rpp;
		}

		@Override
		public RenewalPackagesParser[] newArray(int size) {
			return new RenewalPackagesParser[size];
		}
	};
}
