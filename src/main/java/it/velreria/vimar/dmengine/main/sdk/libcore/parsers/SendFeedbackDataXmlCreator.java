/*
 * Builds one UTF-8 XML document that merges the feedback records stored by the service repository.
 * Each stored record is itself an XML string: it is parsed with a DOM builder, and every service
 * element found in it is copied through nodeIntoSerializer into a single feedback_data/services
 * wrapper. nodeIntoSerializer walks a DOM node recursively and replays its tag, attributes, child
 * elements and text onto the open serializer, so it has to be called while the serializer is
 * inside an open element. Returns null when the repository has nothing to send.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.parsers;

import android.util.Log;
import android.util.Xml;

import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmServiceCommons;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Crea l'xml per la comunicazione di ritorno di informazioni
 *
 */
public class SendFeedbackDataXmlCreator {

private static final String TAG = SendFeedbackDataXmlCreator.class.getSimpleName();

	
	public static String createFeedbackDataXml() throws ParserConfigurationException
	{
		ArrayList<String> list = DmServiceCommons.serviceRepositoryManager.getAllFeedbackData();

		// Stays null when the repository list is null or empty, so callers get no document at all
		// rather than an empty wrapper.
		String retValue = null;
		
		if(list != null && list.size()>0)
		{

			XmlSerializer xml = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			
			try {
				xml.setOutput(writer);
				xml.startDocument("UTF-8",true);
				
				xml.startTag("", "feedback_data");
					xml.startTag("", "services");

					// One builder is reused for every stored record; a record that fails to parse
					// is logged and skipped, so the remaining records are still merged.
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					
					// copy every <service> element of each stored feedback document
					for(String xml_back_data:list)
					{
						InputSource is = new InputSource(new StringReader(xml_back_data));
						Document tempDoc = null;
						try {
							tempDoc = db.parse(is);
						} catch (SAXException e) {
							Log.e(TAG, e.getMessage());
						} catch (IOException e) {
							Log.e(TAG, e.getMessage());
						}

				        if (tempDoc != null) 
				        {
				        	// getElementsByTagName searches the whole subtree in document order,
				        	// so service elements are found at any depth, not only directly under
				        	// the root.
				        	NodeList servicesList = tempDoc.getElementsByTagName("service");
				        	for (int i = 0; i < servicesList.getLength(); i++) {
				        		nodeIntoSerializer(servicesList.item(i), xml);
				        	}
				        }

					}

					xml.endTag("", "services");
				xml.endTag("", "feedback_data");
				xml.endDocument();
				
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			retValue = writer.toString();
			Log.d(TAG,"LD: Close Intervento xml:\n"+retValue);
		}
		
		return retValue;
	}
	
	public static void nodeIntoSerializer(Node n, XmlSerializer s) {
		String nodeName = n.getNodeName();
		
		try {
			s.startTag("", nodeName);
			
			// Attributes are written in the order the DOM map reports them, always with an empty
			// namespace.
			NamedNodeMap attrs = n.getAttributes();
			
			if(attrs!=null)
				for (int i = 0; i < attrs.getLength(); i++) {
					Node currentAttr = attrs.item(i);
					s.attribute("", currentAttr.getNodeName(), currentAttr.getNodeValue());
				}

			NodeList nList = n.getChildNodes();
			
			// Only element and text children are replayed; comments, CDATA sections and processing
			// instructions are dropped from the copy.
			for (int ii = 0; ii < nList.getLength(); ii++) {
				switch (nList.item(ii).getNodeType()) {
				case Node.ELEMENT_NODE:
					nodeIntoSerializer(nList.item(ii), s);
					break;
					
				case Node.TEXT_NODE: {
					 
					s.text(nList.item(ii).getNodeValue());
					break;
				}
				}
			}
			s.endTag("", nodeName);

				
		} catch (Exception e) {
			// Errors are logged and not rethrown, so the caller's loop carries on with the next
			// node.
			Log.e(TAG, e.getMessage());
		}
	
	}

}
