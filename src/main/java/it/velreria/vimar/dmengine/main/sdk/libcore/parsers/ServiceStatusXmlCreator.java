/*
 * Produces the credit status XML: for every service status held by the repository it writes one
 * service element carrying its id, the credits used as reported by the repository and the credits
 * parsed from the status object, all under a single services root, as in the sample below.
 * nodeIntoSerializer is the same recursive DOM-to-serializer copier used for feedback data,
 * replaying a node's tag, attributes, element children and text onto an open serializer.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.parsers;

import android.util.Log;
import android.util.Xml;

import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmServiceCommons;
import it.velreria.vimar.dmengine.module.sdk.libmodule.dataclasses.GetStatusService;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class ServiceStatusXmlCreator {

	private static final String TAG = ServiceStatusXmlCreator.class.getSimpleName();

/*
	<service id="45" credits="389" credit_used="101" />

	<service id="46" credits="54" credit_used="23" />
 *  */
	public static String createStatusUpdateXml() throws ParserConfigurationException
	{
		ArrayList<GetStatusService> list = DmServiceCommons.serviceRepositoryManager.getAllServiceStatus();

		String retValue = null;

		org.xmlpull.v1.XmlSerializer xml = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			xml.setOutput(writer);
			
			xml.startDocument("UTF-8",true);
			
				xml.startTag("", "services");


				// There is no empty check here: an empty list still yields a document containing
				// an empty services element.
				for(GetStatusService gss:list)
				{
					Integer used = null;
					
					// missing or unreadable values are written as 0
					try{
						// The used count is looked up by the service id; any exception from the
						// repository leaves used null, so it falls back to 0 below.
						used = DmServiceCommons.serviceRepositoryManager.getCreditsUsed(gss.getId());
					}
					catch(Exception e)
					{
						
					}
					
					int u = 0;
					
					if(used != null)
						u = used;

					Integer credits = null;
					int c = 0;
					
					try{
						// Credits arrive as a string; a non-numeric value such as "abc" makes
						// parseInt throw, credits stays null and c stays 0, so the element is
						// written with credits="0".
						credits = Integer.parseInt(gss.getCredits());
					}
					catch(Exception e)
					{
						
					}

					if(credits != null)
						c = credits;

					// Attribute order here is id, credit_used, credits; XML gives attribute order
					// no meaning, so the sample above still matches in content.
					xml.startTag("", "service");
						xml.attribute("", "id", gss.getId());
						xml.attribute("", "credit_used", u+"");
						xml.attribute("", "credits", c+"");
					xml.endTag("", "service");
				}

				xml.endTag("", "services");
				xml.endDocument();
			
		} catch (Exception e) {
			// Any serializer error is wrapped unchecked, so callers see a RuntimeException instead
			// of a partial string.
			throw new RuntimeException(e);
		}

		retValue = writer.toString();
		
		return retValue;
	}
	
	public static void nodeIntoSerializer(Node n, org.xmlpull.v1.XmlSerializer s) {
		String nodeName = n.getNodeName();
		
		try {
			s.startTag("", nodeName);
			
			NamedNodeMap attrs = n.getAttributes();
			
			if(attrs!=null)
				for (int i = 0; i < attrs.getLength(); i++) {
					Node currentAttr = attrs.item(i);
					s.attribute("", currentAttr.getNodeName(), currentAttr.getNodeValue());
				}

			NodeList nList = n.getChildNodes();
			
			// Only element and text children are copied; other node types such as comments are
			// dropped.
			for (int ii = 0; ii < nList.getLength(); ii++) {
				switch (nList.item(ii).getNodeType()) {
				case Node.ELEMENT_NODE:
					nodeIntoSerializer(nList.item(ii), s);
					break;
					
				case Node.TEXT_NODE:{
					 
					s.text(nList.item(ii).getNodeValue());
					break;
				}
				}
			}
			s.endTag("", nodeName);

				
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	
	}

}
