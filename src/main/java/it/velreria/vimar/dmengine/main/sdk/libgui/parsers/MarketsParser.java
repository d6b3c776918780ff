/*
 * Parses a markets XML string in the constructor into a three-level tree of markets, their
 * categories and each category's services, and keeps that tree for getMarkets. Each level is
 * filled by a nested loop over getElementsByTagName, which matches descendants at any depth in
 * document order. Attributes are copied as strings, and a missing one comes back as an empty
 * string, not null. A malformed string makes the constructor throw, so no half-built parser is
 * returned.
 */
package it.velreria.vimar.dmengine.main.sdk.libgui.parsers;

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
 * Manage a markets xml document:
 * &lt;markets&gt;&lt;market label&gt;&lt;category id label&gt;&lt;service id label description/&gt;...
 */
public class MarketsParser {

	private ArrayList<Market> markets = new ArrayList<Market>();

	public MarketsParser(String xml) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// DOCTYPE declarations are refused where the parser supports this feature. A parser
		// without it throws here, and the exception is dropped so parsing still goes ahead.
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Element root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		NodeList marketTags = root.getElementsByTagName("market");
		for (int i = 0; i < marketTags.getLength(); i++) {
			Element m = (Element) marketTags.item(i);
			Market market = new Market();
			market.label = m.getAttribute("label");
			// The search starts from this market element, so each category goes to the market that
			// encloses it. Services are matched to their enclosing category the same way.
			NodeList categoryTags = m.getElementsByTagName("category");
			for (int j = 0; j < categoryTags.getLength(); j++) {
				Element c = (Element) categoryTags.item(j);
				MarketCategory category = new MarketCategory();
				category.id = c.getAttribute("id");
				category.label = c.getAttribute("label");
				NodeList serviceTags = c.getElementsByTagName("service");
				for (int k = 0; k < serviceTags.getLength(); k++) {
					Element s = (Element) serviceTags.item(k);
					MarketService service = new MarketService();
					service.id = s.getAttribute("id");
					service.label = s.getAttribute("label");
					service.description = s.getAttribute("description");
					category.services.add(service);
				}
				market.categories.add(category);
			}
			markets.add(market);
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Market> getMarkets() {
		return markets;
	}

	public static class Market {
		private String label;
		private ArrayList<MarketCategory> categories = new ArrayList<MarketCategory>();

		public String getLabel() {
			return label;
		}
		public ArrayList<MarketCategory> getCategories() {
			return categories;
		}
	}

	public static class MarketCategory {
		private String id;
		private String label;
		private ArrayList<MarketService> services = new ArrayList<MarketService>();

		public String getId() {
			return id;
		}
		public String getLabel() {
			return label;
		}
		public ArrayList<MarketService> getServices() {
			return services;
		}
	}

	public static class MarketService {
		private String id;
		private String label;
		private String description;

		public String getId() {
			return id;
		}
		public String getLabel() {
			return label;
		}
		public String getDescription() {
			return description;
		}
	}
}
