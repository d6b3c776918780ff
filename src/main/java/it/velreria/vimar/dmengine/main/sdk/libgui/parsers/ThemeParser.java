/*
 * Parses a theme XML string into a DOM once, at construction, and answers questions about that
 * theme on demand. parse() reads four root attributes eagerly and remembers the menu and screen
 * elements found two levels below the root. Every other getter walks the DOM again on each call.
 * Menu getters scan only the direct children of menu, while the widget, button, sub-menu-arrow and
 * padding getters search the whole tree by tag name. Parcelling writes only the XML text, so
 * unparcelling rebuilds all state by parsing it again; serialize and deSerialize wrap that round
 * trip in a byte array.
 */
package it.velreria.vimar.dmengine.main.sdk.libgui.parsers;

import android.os.Parcel;
import android.os.Parcelable;

import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.ThemeButton;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.ThemeModule;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.ThemeParam;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.ThemeWidget;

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

public class ThemeParser implements Parcelable{

	/**
	 * Source XML text, and the only state written to a Parcel. Every other field is derived from
	 * it by loadDom and parse.
	 */
	private String xml;
	/**
	 * Parsed document and its root element, set once in loadDom before parse runs; every getter
	 * reads from root or from nodes found under it.
	 */
	private Document dom;
	private Element root;

	/**
	 * Root attributes copied by parse. DOM getAttribute returns an empty string, not null, when
	 * the attribute is absent.
	 */
	private String themeId;
	private String themeVersion;
	/**
	 * Grandchildren of root named screen and menu. Each stays null if no such element exists; the
	 * menu getters dereference menu in their loop condition, outside any try, so they need a menu
	 * element to be present.
	 */
	private Node screen;
	private Node menu;
	private String themeType;
	private String themeResolution;
	
	public String getXml() {
		return xml;
	}

	/**
	 * Parsing happens here, so a malformed string makes the constructor throw and no instance is
	 * created.
	 */
	public ThemeParser(String stringXml) throws ParserConfigurationException, SAXException, IOException {
		xml = stringXml;
		loadDom();
	}

	private void loadDom() throws ParserConfigurationException, SAXException, IOException {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// refuse DTDs so no external entities get resolved
		try {
			// With this feature on, any input carrying a DOCTYPE makes builder.parse throw
			// SAXException. Parsers that lack the feature throw ParserConfigurationException here,
			// and the fallback only stops entity references from being expanded.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			factory.setExpandEntityReferences(false);
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xml));	    
		if (is != null) {
			dom = builder.parse(is);
			// root must be set before parse(), which reads its attributes and children straight
			// away.
			root = dom.getDocumentElement();
			parse();
		}
	}	
	
	/**
	 * Public and can be called again; it reassigns every derived field from the current root.
	 */
	public void parse() {
		try{
			themeId = root.getAttribute("id"); //theme renderer id
		}
		catch (Exception e) {}
		
	
		try{
			themeVersion = root.getAttribute("number"); //theme renderer number	
		}
		catch (Exception e) {}
		
	
		try{
			themeType = root.getAttribute("renderer_type");	
		}
		catch (Exception e) {}
	
		try{
			themeResolution = root.getAttribute("screen_resolution");
		}
		catch (Exception e) {}
		
		
		// Walks every child of root and then every child of those. Nodes without children, such as
		// text nodes, give an inner count of 0. A later match overwrites an earlier one, so with
		// <theme><a><menu/></a><b><menu/></b></theme> the menu under b is kept.
		int size = root.getChildNodes().getLength();
		for(int i=0;i<size;i++){
			Node model_style = root.getChildNodes().item(i);
			int size2 = model_style.getChildNodes().getLength();
			for(int j=0;j<size2;j++){
				Node temp=model_style.getChildNodes().item(j);
				if((temp.getNodeType() == Node.ELEMENT_NODE)&&(temp.getNodeName().equals("menu"))){
					menu=temp;
				}
				else if((temp.getNodeType() == Node.ELEMENT_NODE)&&(temp.getNodeName().equals("screen"))){
					screen = temp;
				}
			}
		}
	}
	
	/**
	 * Builds the list of image ids: the screen background first, then the normal and over image of
	 * each button in document order. Three buttons give 1 + 2*3 = 7 entries, and a missing id
	 * shows up as a null entry rather than being skipped.
	 */
	public ArrayList<String> getImgsList(){
		
		ArrayList<String> result = new ArrayList<String>();
		
		//add background
		result.add(this.getScreenIdBackground());
		
		//add buttons
		ArrayList<ThemeButton> buttons = this.getButtons();
		
		for(ThemeButton tb : buttons){
			result.add(tb.getIdImage());
			result.add(tb.getIdImageOver());
		}
		
		return result;
	}

	public String getThemeId(){	
		return themeId;
	}
	
	public String getThemeResolution(){
		return this.themeResolution;
	}
	
	public String getThemeNumber(){			
		return themeVersion;
	}
	
	
	public String getThemeRendererType(){		
		return themeType;
	}


	
	/**
	 * getNamedItem returns null for an absent attribute, so the NullPointerException is caught,
	 * printed, and null is returned; the same happens when no screen element exists.
	 */
	public String getScreenIdBackground(){
		String result = null;

		try {
			result = screen.getAttributes().getNamedItem("id_background").getNodeValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;	
	}
	
	/**
	 * Returned as the raw attribute string; callers interpret the value.
	 */
	public String getScreenHideTopBar(){
		String result = null;

		try {
			result = screen.getAttributes().getNamedItem("hide_top_bar").getNodeValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;	
	}
	
	public String getScreenHideBottomBar(){
		String result = null;

		try {
			result = screen.getAttributes().getNamedItem("hide_bottom_bar").getNodeValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;	
	}
	
	/**
	 * Same lookup as the screen getters but on the menu element; a missing attribute or a null
	 * menu both yield null after printing the trace.
	 */
	public String getMenuWidth(){
		String tmp=null;

		try {
			tmp = menu.getAttributes().getNamedItem("width").getNodeValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmp;
	}
	
	public String getMenuHeight(){
		String tmp=null;

		try {
			tmp = menu.getAttributes().getNamedItem("height").getNodeValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmp;		
	}
	
	public String getMenuLeft(){
		String tmp=null;

		try {
			tmp = menu.getAttributes().getNamedItem("left").getNodeValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmp;			
	}
	
	public String getMenuTop(){
		String tmp=null;

		try {
			tmp = menu.getAttributes().getNamedItem("top").getNodeValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmp;		
	}
	
	/**
	 * Only the first direct renderer child is consulted: the break runs even when that element
	 * lacks image_width, so a later renderer that has it is ignored and null is returned.
	 */
	public String getMenuRendererImageWidth(){
		String temp=null;
		for(int i=0;i<menu.getChildNodes().getLength();i++){
			Node renderer = menu.getChildNodes().item(i);
			if((renderer.getNodeType() == Node.ELEMENT_NODE)&&(renderer.getNodeName().equals("renderer"))){
				try {					
					temp = renderer.getAttributes().getNamedItem("image_width").getNodeValue();
				} catch (IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch (NullPointerException npe){}
				break;
			}
		}
		return temp;
	}

	
	public String getMenuRendererImageHeight(){
		String temp=null;
		for(int i=0;i<menu.getChildNodes().getLength();i++){
			Node renderer = menu.getChildNodes().item(i);
			if((renderer.getNodeType() == Node.ELEMENT_NODE)&&(renderer.getNodeName().equals("renderer"))){
				try{
					temp = renderer.getAttributes().getNamedItem("image_height").getNodeValue();
				} catch (IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch (NullPointerException npe){}
				break;
			}
		}
		return temp;
	}

	
	/**
	 * Value is the text of the first child node, trimmed. An empty <color/> has no first child,
	 * and the resulting NullPointerException is swallowed silently, giving null.
	 */
	public String getMenuColor(){
		String temp=null;
		for(int i=0;i<menu.getChildNodes().getLength();i++){
			Node color_tag = menu.getChildNodes().item(i);
			if((color_tag.getNodeType() == Node.ELEMENT_NODE)&&(color_tag.getNodeName().equals("color"))){
				try {
					temp=color_tag.getFirstChild().getNodeValue().trim();
				} catch (IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch (NullPointerException npe){}
				break;
			}
		}
		return temp;
	}
	
	/**
	 * Same first-match, trimmed-text rule as getMenuColor, for the color_over child.
	 */
	public String getMenuColorOver(){
		String temp=null;
		for(int i=0;i<menu.getChildNodes().getLength();i++){
			Node color_over_tag = menu.getChildNodes().item(i);
			if((color_over_tag.getNodeType() == Node.ELEMENT_NODE)&&(color_over_tag.getNodeName().equals("color_over"))){
				try {
					temp=color_over_tag.getFirstChild().getNodeValue().trim();
				} catch (IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch (NullPointerException npe) { }
				break;
			}
		}
		return temp;
	}
	
	
	public String getMenuFontFamily(){
		String temp=null;
		for(int i=0;i<menu.getChildNodes().getLength();i++){
			Node tag = menu.getChildNodes().item(i);
			if((tag.getNodeType() == Node.ELEMENT_NODE)&&(tag.getNodeName().equals("font_family"))){
				try {
					temp=tag.getFirstChild().getNodeValue().trim();
				} catch (IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch (NullPointerException npe){}
				break;
			}
		}
		return temp;
	}
	
	
	/**
	 * Parses the trimmed text as a float. "12.5" gives 12.5f, while "12px" or an empty element
	 * throws, is caught, and yields null.
	 */
	public Float getMenuFontSize(){
		Float temp=null;
		for(int i=0;i<menu.getChildNodes().getLength();i++){
			Node tag = menu.getChildNodes().item(i);
			if((tag.getNodeType() == Node.ELEMENT_NODE)&&(tag.getNodeName().equals("font_size"))){
				try {
					temp=Float.parseFloat(tag.getFirstChild().getNodeValue().trim());
				} catch (Exception e){
					e.printStackTrace();
					temp=null;
				}
				break;
			}
		}
		return temp;
	}
	
	
	public String getMenuFontStyle(){
		String temp=null;
		for(int i=0;i<menu.getChildNodes().getLength();i++){
			Node tag = menu.getChildNodes().item(i);
			if((tag.getNodeType() == Node.ELEMENT_NODE)&&(tag.getNodeName().equals("font_style"))){
				try {
					temp=tag.getFirstChild().getNodeValue().trim();
				} catch (IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch (NullPointerException npe){}
				break;
			}
		}
		return temp;
	}

	
	/**
	 * Searches the whole document, not only the menu, and takes the first match in document order.
	 * An empty NodeList returns null from item(0), so the NPE path gives null.
	 */
	public String getMenuSubMenuArrow(){
		String temp=null;

		NodeList submenu_arrow_list=root.getElementsByTagName("sub_menu_arrow");

		try {
			temp=submenu_arrow_list.item(0).getFirstChild().getNodeValue().trim();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}		
		return temp;
	}

	
	/**
	 * Same whole-document, first-match lookup as getMenuSubMenuArrow, for
	 * menu_item_padding_bottom.
	 */
	public String getMenuMenuItemPaddingBottom(){
		String temp=null;

		NodeList menuitem_padding_bottom_list=root.getElementsByTagName("menu_item_padding_bottom");

		try {
			temp=menuitem_padding_bottom_list.item(0).getFirstChild().getNodeValue().trim();	
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
		return temp;
	}

	
	/**
	 * Stops at the first direct text_position child of menu and returns its trimmed text, or null
	 * if that element is empty.
	 */
	public String getMenuTextPosition(){
		String temp=null;
		for(int i=0;i<menu.getChildNodes().getLength();i++){
			Node tag = menu.getChildNodes().item(i);
			if((tag.getNodeType() == Node.ELEMENT_NODE)&&(tag.getNodeName().equals("text_position"))){
				try{
					temp=tag.getFirstChild().getNodeValue().trim();
				} catch (IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch (NullPointerException npe){}
				break;
			}
		}
		return temp;
	}
	
	/**
	 * Same first-match rule over menu's direct children. The value is returned as text, so any
	 * unit or number format is left to the caller.
	 */
	public String getImgPadding(){
		String temp=null;
		for(int i=0;i<menu.getChildNodes().getLength();i++){
			Node tag = menu.getChildNodes().item(i);
			if((tag.getNodeType() == Node.ELEMENT_NODE)&&(tag.getNodeName().equals("image_padding"))){
				try{
					temp=tag.getFirstChild().getNodeValue().trim();
				} catch (IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch (NullPointerException npe){}
				break;
			}
		}
		return temp;
	}
	
	public String getTxtPadding(){
		String temp=null;
		for(int i=0;i<menu.getChildNodes().getLength();i++){
			Node tag = menu.getChildNodes().item(i);
			if((tag.getNodeType() == Node.ELEMENT_NODE)&&(tag.getNodeName().equals("text_padding"))){
				try{
					temp=tag.getFirstChild().getNodeValue().trim();
				} catch (IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch (NullPointerException npe){}
				break;
			}
		}
		return temp;
	}
	
	
	/**
	 * Column count is returned as a string; a non-numeric value is not detected here.
	 */
	public String getColumnNumber(){
		String temp=null;
		for(int i=0;i<menu.getChildNodes().getLength();i++){
			Node tag = menu.getChildNodes().item(i);
			if((tag.getNodeType() == Node.ELEMENT_NODE)&&(tag.getNodeName().equals("column_number"))){
				try{
					temp=tag.getFirstChild().getNodeValue().trim();
				} catch (IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch (NullPointerException npe){}
				break;
			}
		}
		return temp;
	}

	/**
	 * Same first-match, trimmed-text lookup as the other menu children, for cell_space.
	 */
	public String getCellSpace(){
		String temp=null;
		for(int i=0;i<menu.getChildNodes().getLength();i++){
			Node tag = menu.getChildNodes().item(i);
			if((tag.getNodeType() == Node.ELEMENT_NODE)&&(tag.getNodeName().equals("cell_space"))){
				try{
					temp=tag.getFirstChild().getNodeValue().trim();
				} catch (IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch (NullPointerException npe){}
				break;
			}
		}
		return temp;
	}

	
	public String getCellWidth(){
		String temp=null;
		for(int i=0;i<menu.getChildNodes().getLength();i++){
			Node tag = menu.getChildNodes().item(i);
			if((tag.getNodeType() == Node.ELEMENT_NODE)&&(tag.getNodeName().equals("cell_width"))){
				try{
					temp=tag.getFirstChild().getNodeValue().trim();
				} catch (IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch (NullPointerException npe){}
				break;
			}
		}
		return temp;
	}

	
	public String getCellHeight(){
		String temp=null;
		for(int i=0;i<menu.getChildNodes().getLength();i++){
			Node tag = menu.getChildNodes().item(i);
			if((tag.getNodeType() == Node.ELEMENT_NODE)&&(tag.getNodeName().equals("cell_height"))){
				try{
					temp=tag.getFirstChild().getNodeValue().trim();
				} catch (IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch (NullPointerException npe){}
				break;
			}
		}
		return temp;
	}
	
	/**
	 * Collects one ThemeWidget per widget element found under any widgets element. Each widget
	 * gets its position and size attributes, its last module child and the params that sit
	 * directly under it.
	 */
	public ArrayList<ThemeWidget> getWidgets(){
		
		ArrayList<ThemeWidget> tempWidget = new ArrayList<ThemeWidget>();
		
		// getElementsByTagName matches exactly and case-sensitively, while the child tests below
		// use compareToIgnoreCase, so <Widget> inside <widgets> is accepted but <Widgets> is not
		// found.
		NodeList widgetsTag=root.getElementsByTagName("widgets");
		
		if(widgetsTag != null){
			
			for(int h=0;h<widgetsTag.getLength();h++){
				
				NodeList childs_widgetsNodeList=widgetsTag.item(h).getChildNodes();
				

				for(int i=0; i<childs_widgetsNodeList.getLength(); i++){
					if(childs_widgetsNodeList.item(i).getNodeName().compareToIgnoreCase("widget") == 0){
						
						ThemeWidget tw = new ThemeWidget();
		
						String left = null;
						String top = null;
						String width = null;
						String height = null;
						
						// Stays an empty ThemeModule when the widget has no module child. With
						// several module children each replaces the previous one, so the last
						// wins.
						ThemeModule tempModule = new ThemeModule();
						// Params placed directly under the widget. Several params blocks all
						// append to this one list.
						ArrayList<ThemeParam> tempParams = new ArrayList<ThemeParam>();
						
						try {
							left = childs_widgetsNodeList.item(i).getAttributes().getNamedItem("left").getNodeValue();
						} catch (Exception e) {}
						
						try {
							top = childs_widgetsNodeList.item(i).getAttributes().getNamedItem("top").getNodeValue();
						} catch (Exception e) {}
						
						try {
							width = childs_widgetsNodeList.item(i).getAttributes().getNamedItem("width").getNodeValue();
						} catch (Exception e) {}
						
						try {
							height = childs_widgetsNodeList.item(i).getAttributes().getNamedItem("height").getNodeValue();
						} catch (Exception e) {}
						
						NodeList childs_widgetNodeList = childs_widgetsNodeList.item(i).getChildNodes();
						
						if(childs_widgetNodeList!=null){
							
							
							for(int j=0;j<childs_widgetNodeList.getLength();j++){
								
								// A module's own params are kept separately from the widget-level
								// params in tempParams.
								if(childs_widgetNodeList.item(j).getNodeName().compareToIgnoreCase("module") == 0){
									
									String name = null;
									String url = null;
									String version = null;
									
									ArrayList<ThemeParam> parameters = new ArrayList<ThemeParam>();
									
									try {
										name = childs_widgetNodeList.item(j).getAttributes().getNamedItem("name").getNodeValue();
									} catch (Exception e) {}
									
									try {
										url = childs_widgetNodeList.item(j).getAttributes().getNamedItem("url").getNodeValue();
									} catch (Exception e) {}
									
									try {
										version = childs_widgetNodeList.item(j).getAttributes().getNamedItem("version").getNodeValue();
									} catch (Exception e) {}
									
									NodeList childs_muduleNodeList = childs_widgetNodeList.item(j).getChildNodes();
									
									if(childs_muduleNodeList != null){
										
										for(int k=0;k<childs_muduleNodeList.getLength();k++){
											   
											if(childs_muduleNodeList.item(k).getNodeName().compareToIgnoreCase("params") == 0){
												
												NodeList childs_paramsNodeList = childs_muduleNodeList.item(k).getChildNodes(); 
													
												if(childs_paramsNodeList != null){
													
													for(int l=0; l<childs_paramsNodeList.getLength(); l++){
														
														// A ThemeParam is created for every child node,
														// including whitespace text, but only added when the
														// node is a param element.
														ThemeParam temp_param = new ThemeParam();
														
														if(childs_paramsNodeList.item(l).getNodeName().compareToIgnoreCase("param") == 0){
															
															String param_name = null;
															String intertag = null;
														
															try {
																param_name = childs_paramsNodeList.item(l).getAttributes().getNamedItem("name").getNodeValue();
															} catch (Exception e) {}
															
															try {
																// getTextContent concatenates all descendant text,
																// so nested markup inside a param contributes its
																// text too.
																intertag = childs_paramsNodeList.item(l).getTextContent().trim();
															} catch (Exception e) {}
															
															temp_param.setName(param_name);
															temp_param.setInterTagValue(intertag);
															parameters.add(temp_param);
															
														}
														
													}
												}
											}
										}	
									}
									
									ThemeModule tm = new ThemeModule();
									tm.setName(name);
									tm.setUrl(url);
									tm.setVersion(version);
									tm.setParams(parameters);
									tempModule = tm;
									
								}
								else if(childs_widgetNodeList.item(j).getNodeName().compareToIgnoreCase("params") == 0){
									
									NodeList childs_paramsNodeList = childs_widgetNodeList.item(j).getChildNodes(); 
									
									if(childs_paramsNodeList != null){
										
										for(int k=0; k<childs_paramsNodeList.getLength(); k++){
											
											ThemeParam temp_param = new ThemeParam();
											
											if(childs_paramsNodeList.item(k).getNodeName().compareToIgnoreCase("param") == 0){
												
												String param_name = null;
												String intertag = null;
											
												try {
													param_name = childs_paramsNodeList.item(k).getAttributes().getNamedItem("name").getNodeValue();
												} catch (Exception e) {}
												
												try {
													intertag = childs_paramsNodeList.item(k).getTextContent().trim();
												} catch (Exception e) {}
												
												temp_param.setName(param_name);
												temp_param.setInterTagValue(intertag);
												tempParams.add(temp_param);
												
											}
											
										}
									}
									
								}
									
							}
							
						}
						// Attributes absent from the XML are stored as null, not as empty strings.
						tw.setLeft(left);
						tw.setTop(top);
						tw.setWidth(width);
						tw.setHeight(height);
						tw.setModule(tempModule);
						tw.setParams(tempParams);
						
						tempWidget.add(tw);					
					}
				}
			}
			
		}
		
		return tempWidget;
		
	}
	
	/**
	 * Collects one ThemeButton per button element under any buttons element, reading the id
	 * attribute and the text of named children. The tag matching follows the same mixed case rules
	 * as getWidgets.
	 */
	public ArrayList<ThemeButton> getButtons(){

		ArrayList<ThemeButton> result = new ArrayList<ThemeButton>();
		
		NodeList buttonsTag=root.getElementsByTagName("buttons");
		
		if(buttonsTag != null){
			
			for(int h=0;h<buttonsTag.getLength();h++){
				
				NodeList childs_buttonsNodeList=buttonsTag.item(h).getChildNodes();
				
				for(int i=0; i<childs_buttonsNodeList.getLength(); i++){
				
					if(childs_buttonsNodeList.item(i).getNodeName().compareToIgnoreCase("button") == 0){	
					
						ThemeButton tb = new ThemeButton();
						
						String button_id = null;
						String ibt_id_image = null; 
						String ibt_id_image_over = null;
						String ibt_width = null; 
						String ibt_height = null; 
						String ibt_icon_left = null; 
						String ibt_icon_top = null; 
						String ibt_title_left = null; 
						String ibt_title_top = null;
					
						// A missing id attribute prints a stack trace and leaves the id null; the
						// button is still added.
						try {
							button_id = childs_buttonsNodeList.item(i).getAttributes().getNamedItem("id").getNodeValue();
						} 
						catch (Exception e) {
							e.printStackTrace();
						}	
						
						NodeList childs_buttonNodeList = childs_buttonsNodeList.item(i).getChildNodes();
						
						if(childs_buttonNodeList!=null){
							
							for(int j=0;j<childs_buttonNodeList.getLength();j++){
								
								// A repeated child tag overwrites the earlier value, so the last
								// occurrence wins. Child tags that are not listed here are
								// ignored.
								if(childs_buttonNodeList.item(j).getNodeName().compareToIgnoreCase("id_image") == 0){
									
									try {
										ibt_id_image = childs_buttonNodeList.item(j).getTextContent().trim();
									} catch (Exception e) {}
								}
								else if(childs_buttonNodeList.item(j).getNodeName().compareToIgnoreCase("id_image_over") == 0){
									try {
										ibt_id_image_over = childs_buttonNodeList.item(j).getTextContent().trim();
									} catch (Exception e) {}
								}
								else if(childs_buttonNodeList.item(j).getNodeName().compareToIgnoreCase("width") == 0){
									try {
										ibt_width = childs_buttonNodeList.item(j).getTextContent().trim();
									} catch (Exception e) {}
								}
								else if(childs_buttonNodeList.item(j).getNodeName().compareToIgnoreCase("height") == 0){
									try {
										ibt_height = childs_buttonNodeList.item(j).getTextContent().trim();
									} catch (Exception e) {}
								}
								else if(childs_buttonNodeList.item(j).getNodeName().compareToIgnoreCase("icon_left") == 0){
									try {
										ibt_icon_left = childs_buttonNodeList.item(j).getTextContent().trim();
									} catch (Exception e) {}
								}
								else if(childs_buttonNodeList.item(j).getNodeName().compareToIgnoreCase("icon_top") == 0){
									try {
										ibt_icon_top = childs_buttonNodeList.item(j).getTextContent().trim();
									} catch (Exception e) {}
								}
								else if(childs_buttonNodeList.item(j).getNodeName().compareToIgnoreCase("title_left") == 0){
									try {
										ibt_title_left = childs_buttonNodeList.item(j).getTextContent().trim();
									} catch (Exception e) {}
								}
								else if(childs_buttonNodeList.item(j).getNodeName().compareToIgnoreCase("title_top") == 0){
									try {
										ibt_title_top = childs_buttonNodeList.item(j).getTextContent().trim();
									} catch (Exception e) {}
								}
									
							}
							
						}
						tb.setId(button_id);
						tb.setIdImage(ibt_id_image);
						tb.setIdImageOver(ibt_id_image_over);
						tb.setWidth(ibt_width);
						tb.setHeight(ibt_height);
						tb.setIconLeft(ibt_icon_left);
						tb.setIconTop(ibt_icon_top);
						tb.setTitleLeft(ibt_title_left);
						tb.setTitleTop(ibt_title_top);
						
						result.add(tb);
					
					}
				}
				
			}
		}
		
		return result;
	}


	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the XML string is written; the reader reparses it instead of copying the parsed
		// fields.
		dest.writeString(xml);
	}
	
	  public static final Parcelable.Creator<ThemeParser> CREATOR
      = new Parcelable.Creator<ThemeParser>() {
	    @Override
	    public ThemeParser createFromParcel(Parcel source) {
	    	// Returns null when the stored XML fails to parse again, so callers of
	    	// createFromParcel and deSerialize must handle a null result.
	    	ThemeParser tp = null;
			try {
				tp = new ThemeParser(source.readString());
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return tp;
	    }
	
	    @Override
	    public ThemeParser[] newArray(int size) {
	    	return new ThemeParser[size];
	    }
  };

  /**
   * Returns the raw Parcel bytes for the stored XML. writeToParcel does not read the flags
   * argument.
   */
  public static byte[] serialize(ThemeParser themeParser) {
	    Parcel p = Parcel.obtain();
	    themeParser.writeToParcel(p, PARCELABLE_WRITE_RETURN_VALUE);
	    // marshall must run before recycle, since recycle hands the Parcel back for reuse.
	    byte[] serializedClass = p.marshall();
	    p.recycle();
	    return serializedClass;
	}

  /**
   * Accepts only bytes produced by serialize, since it reads back exactly one string. It may
   * return null if the reparse fails.
   */
  public static ThemeParser deSerialize(byte[] serializedClass) {
	    Parcel p = Parcel.obtain();
	    p.unmarshall(serializedClass, 0, serializedClass.length);
	    p.setDataPosition(0); // rewind before reading
	    ThemeParser tp = CREATOR.createFromParcel(p);
	    p.recycle();
	    return tp;
	}
}
