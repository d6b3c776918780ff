/*
 * Parses an interface XML string into a DOM tree and turns its menu, image, theme and language
 * declarations into data objects. The constructor stores the string, then loadDom builds the tree
 * and calls parse, which reads the root's number attribute and the first menu child with its
 * theme_id. The constructor then calls getMenuItems, which reads the menu_item children of that
 * menu node and caches the resulting InterfaceMenuItem list for all later lookups. getImgs,
 * getImgsList, getThemes and getLanguages instead search the whole tree again on each call. When
 * parcelled, the object carries only the XML string, and rebuilding it parses that string again;
 * serialize and deSerialize turn that parcel into a byte array and back.
 */
package it.velreria.vimar.dmengine.main.sdk.libgui.parsers;

import android.os.Parcel;
import android.os.Parcelable;

import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceBrowser;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceEmbedded;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceImg;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceLanguage;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceMenuItem;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceMenuItem.MENUITEM_PARAMS;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceModule;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceParam;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceTheme;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceTitle;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Manage an interface xml document.
 * It contains declarations such as the menu, menu_items, images, themes, languages,
 * modules, browsers and embedded services.
 */
public class InterfaceParser implements Parcelable {
   

    /**
     * Raw source text, and the only state writeToParcel stores, so every other field must be
     * rebuilt from it by parsing again.
     */
    private String xml;

    public String getXml() {
        return xml;
    }

    /**
     * dom and root are set once by loadDom; every query method reads from root, so all of them
     * depend on the constructor having parsed successfully.
     */
    private Document dom;
    private Element root;
    /**
     * First element child of root named menu, found by parse; it stays null when the root has no
     * such child.
     */
    private Node menu;
    /**
     * Rebuilt as a new list on every call to getAllMenuItemNodes, so an earlier returned list is
     * not refilled by later calls.
     */
    private ArrayList<Node> menu_items;
    /**
     * These tag names are matched with case-sensitive equals in parse and getAllMenuItemNodes,
     * unlike the case-insensitive compares used for the children of each menu item.
     */
    private String TAG_MENU = "menu";
    private String TAG_MENU_ITEM = "menu_item";


    /**
     * Read with Element.getAttribute, which by the DOM standard returns an empty string rather
     * than null when the attribute is absent.
     */
    private String ATTRIBUTE_INTERFACE_NUMBER = "number";
    private String interface_number; // the number attribute of the root tag
    private String theme_id; // the id of the theme indicated in the menu tag

    /**
     * Order matters: loadDom must run first because getMenuItems reads the menu node that parse
     * sets. Malformed XML makes builder.parse throw SAXException, which propagates out of the
     * constructor. If the root has no menu child, menu stays null and the getMenuItems call fails
     * with a NullPointerException.
     */
    public InterfaceParser(String xml) throws ParserConfigurationException, SAXException, IOException {
        this.xml = xml;
        // now I call the dom loader
        loadDom();
        // Then I call the menu items loader
        getMenuItems();
    }

    // It is used in two steps:
    // 1. it takes the xml string and creates the DOM structure that holds it into memory
    // 2. it reads the interface number and the menu node through parse()
    private void loadDom() throws ParserConfigurationException, SAXException, IOException {
        // create the DocumentBuilderFactory and DocumentBuilder
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // external entities must not be resolved; parsers that don't know these features ignore them
        try {
            // Each feature is set in its own try block, so a rejection of the first does not stop
            // the second from being applied.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (ParserConfigurationException e) {
        }
        try {
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
        }
        // The builder is created after the features are set, so it parses with those settings.
        DocumentBuilder builder = factory.newDocumentBuilder();
        // create the InputSource to be parsed
        InputSource is = new InputSource(new StringReader(xml));

        // begin parsing
        if (is != null) {
            // parse the document and create the dom tree
            dom = builder.parse(is);
            // let walk the tree
            // first let's take the root element
            root = dom.getDocumentElement();
            // let's read the interface number and the menu node
            parse();
        }
    }

    /**
     * Public and free of side effects on the tree, so a second call just re-reads the same number,
     * menu and theme_id from root.
     */
    public void parse() {
        String value;
        // this is the number of the interface
        try {
            // The catch keeps the constructor going if the attribute lookup throws, leaving
            // interface_number null.
            interface_number = root.getAttribute(ATTRIBUTE_INTERFACE_NUMBER);
        } catch (Exception e) {
        }
        // now I need to check the menu tag that includes the theme_id, and keep it, and the menu_items
        Node tmp;
        // Only direct children of root are scanned, so a menu element nested deeper is never
        // picked up.
        for (int i = 0; i < root.getChildNodes().getLength(); i++) {
            tmp = root.getChildNodes().item(i);
            // The ELEMENT_NODE check skips whitespace text and comment nodes between tags.
            if (tmp.getNodeType() == Node.ELEMENT_NODE && tmp.getNodeName().equals(TAG_MENU)) {
                // menu node!
                menu = tmp;
                try {
                    // getNamedItem returns null when the menu has no theme_id, and the following
                    // getNodeValue then throws; the catch leaves theme_id null.
                    value = menu.getAttributes().getNamedItem("theme_id").getNodeValue();
                    theme_id = value;
                } catch (Exception e) {
                }
                break; // only the first menu node is used
            }
        }
    }

    // returns all the menu_item nodes
    // it has to check if a node is a menu item node, it could not be the case
    public ArrayList<Node> getAllMenuItemNodes() {
        // menu is a node. consider its child elements
        menu_items = new ArrayList<Node>();
        Node tmp;
        // Needs menu to be non-null; only direct element children named exactly menu_item are
        // kept, so titles or other wrappers around items are not searched.
        for (int i = 0; i < menu.getChildNodes().getLength(); i++) {
            tmp = menu.getChildNodes().item(i);
            if (tmp.getNodeType() == Node.ELEMENT_NODE && tmp.getNodeName().equals(TAG_MENU_ITEM)) {
                // this is a real menu item node
                menu_items.add(tmp);
            }
        }
        return menu_items;
    }

    public String getInterfaceNumber() {
        return interface_number;
    }

    public String getMenuThemeId() {
        return theme_id;
    }

    /**
     * getElementsByTagName matches img elements at any depth, in document order. A missing
     * attribute makes getNamedItem return null, the NullPointerException is swallowed and that
     * field stays unset, but the image is still added, so the result always has one entry per img
     * element.
     */
    public ArrayList<InterfaceImg> getImgs() {
        ArrayList<InterfaceImg> result = new ArrayList<InterfaceImg>();
        NodeList imgTag = root.getElementsByTagName("img");
        // This first instance is replaced on each pass of the loop before use.
        InterfaceImg tempIntrerfaceImg = new InterfaceImg();
        for (int i = 0; i < imgTag.getLength(); i++) {
            tempIntrerfaceImg = new InterfaceImg();
            try {
                tempIntrerfaceImg.setId(imgTag.item(i).getAttributes().getNamedItem("id").getNodeValue());
            } catch (IndexOutOfBoundsException iobe) {
                iobe.printStackTrace();
            } catch (NullPointerException npe) {
            }
            try {
                tempIntrerfaceImg.setWidth(imgTag.item(i).getAttributes().getNamedItem("width").getNodeValue());
            } catch (IndexOutOfBoundsException iobe) {
                iobe.printStackTrace();
            } catch (NullPointerException npe) {
            }
            try {
                tempIntrerfaceImg.setHeight(imgTag.item(i).getAttributes().getNamedItem("height").getNodeValue());
            } catch (IndexOutOfBoundsException iobe) {
                iobe.printStackTrace();
            } catch (NullPointerException npe) {
            }
            try {
                tempIntrerfaceImg.setExt(imgTag.item(i).getAttributes().getNamedItem("ext").getNodeValue());
            } catch (IndexOutOfBoundsException iobe) {
                iobe.printStackTrace();
            } catch (NullPointerException npe) {
            }
            result.add(tempIntrerfaceImg);
        }
        return result;
    }

    /**
     * Unlike getImgs, an img without an id throws before add, so it is skipped and this list can
     * be shorter than the number of img elements.
     */
    public ArrayList<String> getImgsList() {
        ArrayList<String> result = new ArrayList<String>();
        NodeList imgTag = root.getElementsByTagName("img");
        for (int i = 0; i < imgTag.getLength(); i++) {
            try {
                result.add(imgTag.item(i).getAttributes().getNamedItem("id").getNodeValue());
            } catch (IndexOutOfBoundsException iobe) {
                iobe.printStackTrace();
            } catch (NullPointerException npe) {
            }
        }
        return result;
    }

    /**
     * Each theme element yields one InterfaceTheme holding its id and the value of its first
     * child; for <theme id="a">dark</theme> that is id a and value dark. An empty element has no
     * first child, so the value stays unset through the swallowed NullPointerException.
     */
    public ArrayList<InterfaceTheme> getThemes() {
        ArrayList<InterfaceTheme> result = new ArrayList<InterfaceTheme>();
        NodeList themeTag = root.getElementsByTagName("theme");
        InterfaceTheme tempIntrerfaceTheme = new InterfaceTheme();

        for (int i = 0; i < themeTag.getLength(); i++) {
            tempIntrerfaceTheme = new InterfaceTheme();
            try {
                tempIntrerfaceTheme.setId(themeTag.item(i).getAttributes().getNamedItem("id").getNodeValue());
            } catch (IndexOutOfBoundsException iobe) {
                iobe.printStackTrace();
            } catch (NullPointerException npe) {
            }
            try {
                // If the first child is an element rather than text, DOM getNodeValue returns
                // null, so the value is set to null.
                tempIntrerfaceTheme.setInterTagValue(themeTag.item(i).getFirstChild().getNodeValue());
            } catch (IndexOutOfBoundsException iobe) {
                iobe.printStackTrace();
            } catch (NullPointerException npe) {
            }

            result.add(tempIntrerfaceTheme);
        }
        return result;
    }

    /**
     * Same pattern as getThemes: one InterfaceLanguage per language element anywhere in the tree,
     * with its id and the value of its first child.
     */
    public ArrayList<InterfaceLanguage> getLanguages() {
        ArrayList<InterfaceLanguage> result = new ArrayList<InterfaceLanguage>();
        NodeList languageTag = root.getElementsByTagName("language");
        InterfaceLanguage tempIntrerfaceLanguage = new InterfaceLanguage();

        for (int i = 0; i < languageTag.getLength(); i++) {
            tempIntrerfaceLanguage = new InterfaceLanguage();
            try {
                tempIntrerfaceLanguage.setId(languageTag.item(i).getAttributes().getNamedItem("id").getNodeValue());
            } catch (IndexOutOfBoundsException iobe) {
                iobe.printStackTrace();
            } catch (NullPointerException npe) {
            }
            try {
                tempIntrerfaceLanguage.setInterTagValue(languageTag.item(i).getFirstChild().getNodeValue());
            } catch (IndexOutOfBoundsException iobe) {
                iobe.printStackTrace();
            } catch (NullPointerException npe) {
            }

            result.add(tempIntrerfaceLanguage);
        }
        return result;
    }

    /**
     * Cache filled by the first getMenuItems call, which the constructor makes; it is never
     * cleared, so every later call returns this same list object and changes made to it by a
     * caller are seen by all callers.
     */
    private ArrayList<InterfaceMenuItem> MenuItems = null;

    public ArrayList<InterfaceMenuItem> getMenuItems() {
        if (MenuItems == null) {
            ArrayList<InterfaceMenuItem> result = new ArrayList<InterfaceMenuItem>();
            ArrayList<Node> menuItemTag = getAllMenuItemNodes();
            // Each row pairs an XML attribute name with the map key, which is the name of the
            // matching MENUITEM_PARAMS constant; reading a new attribute needs a row here and a
            // constant in that enum.
            String[][] attributes = {
                    {"id", MENUITEM_PARAMS.id.name()},
                    {"father_id", MENUITEM_PARAMS.father_id.name()},
                    {"hidden", MENUITEM_PARAMS.hidden.name()},
                    {"theme_id", MENUITEM_PARAMS.theme_id.name()},
                    {"img_icon_id", MENUITEM_PARAMS.img_icon_id.name()},
                    {"img_icon_over_id", MENUITEM_PARAMS.img_icon_over_id.name()},
                    {"service", MENUITEM_PARAMS.service.name()},
                    {"title", MENUITEM_PARAMS.title.name()},
                    {"configurable", MENUITEM_PARAMS.configurable.name()},
                    {"notifiable", MENUITEM_PARAMS.notifiable.name()},
                    {"manage_subscription", MENUITEM_PARAMS.manage_subscription.name()},
                    {"on_demand", MENUITEM_PARAMS.on_demand.name()},
            };

            // One map is built per menu_item node and passed to InterfaceMenuItem, so item order
            // follows document order.
            for (int i = 0; i < menuItemTag.size(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                for (int j = 0; j < attributes.length; j++) {
                    String field = attributes[j][0];
                    String key = attributes[j][1];
                    try {
                        // Only attributes that exist and have a value are put, so a missing
                        // attribute leaves its key out of the map instead of mapping it to null.
                        if (menuItemTag.get(i).getAttributes().getNamedItem(field) != null &&
                                menuItemTag.get(i).getAttributes().getNamedItem(field).getNodeValue() != null)
                            map.put(key, menuItemTag.get(i).getAttributes().getNamedItem(field).getNodeValue());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                //Gestione del tag title (multilingua)
                NodeList childrenMenuItemTag = menuItemTag.get(i).getChildNodes();
                // Shared by the module and browser branches and reassigned before each use, so it
                // carries nothing from one child to the next.
                NodeList childrenParams = null;
                if (childrenMenuItemTag != null) {
                    for (int j = 0; j < childrenMenuItemTag.getLength(); j++) {
                        // getNodeName() è case sensitive
                        if (childrenMenuItemTag.item(j).getNodeName().compareToIgnoreCase("titles") == 0) {
                            // titles trovato: creo la lista dei titoli multilingua
                            NodeList titlesTag = childrenMenuItemTag.item(j).getChildNodes();
                            // Each title child gives an InterfaceTitle with its lang and text; a
                            // title lacking lang or text is still added with that field unset.
                            InterfaceTitle tempInterfaceTitle = new InterfaceTitle();
                            ArrayList<InterfaceTitle> titles = new ArrayList<InterfaceTitle>();
                            if (titlesTag != null) {
                                for (int k = 0; k < titlesTag.getLength(); k++) {
                                    if (titlesTag.item(k).getNodeName().compareToIgnoreCase("title") == 0) {
                                        tempInterfaceTitle = new InterfaceTitle();
                                        try {
                                            tempInterfaceTitle.setLang(titlesTag.item(k).getAttributes().getNamedItem("lang").getNodeValue());
                                        } catch (IndexOutOfBoundsException iobe) {
                                            iobe.printStackTrace();
                                        } catch (NullPointerException npe) {
                                        }
                                        try {
                                            tempInterfaceTitle.setInterTagValue(titlesTag.item(k).getFirstChild().getNodeValue());
                                        } catch (IndexOutOfBoundsException iobe) {
                                            iobe.printStackTrace();
                                        } catch (NullPointerException npe) {
                                        }
                                        titles.add(tempInterfaceTitle);
                                    }
                                }
                                // Put whenever the titles node was found, so a titles element
                                // without title children yields an empty list rather than no key.
                                map.put(MENUITEM_PARAMS.titles.name(), titles);
                            }
                        }
                        //Gestione del tag module
                        if (childrenMenuItemTag.item(j).getNodeName().compareToIgnoreCase("module") == 0) {
                            // The module's name, url and version come from its own attributes; its
                            // params come from nested params/param elements.
                            InterfaceModule tempInterfaceModule = new InterfaceModule();
                            try {
                                tempInterfaceModule.setName(childrenMenuItemTag.item(j).getAttributes().getNamedItem("name").getNodeValue());
                            } catch (IndexOutOfBoundsException iobe) {
                                iobe.printStackTrace();
                            } catch (NullPointerException npe) {
                            }
                            try {
                                tempInterfaceModule.setUrl(childrenMenuItemTag.item(j).getAttributes().getNamedItem("url").getNodeValue());
                            } catch (IndexOutOfBoundsException iobe) {
                                iobe.printStackTrace();
                            } catch (NullPointerException npe) {
                            }
                            try {
                                tempInterfaceModule.setVersion(childrenMenuItemTag.item(j).getAttributes().getNamedItem("version").getNodeValue());
                            } catch (IndexOutOfBoundsException iobe) {
                                iobe.printStackTrace();
                            } catch (NullPointerException npe) {
                            }
                            NodeList childrenModuleTag;
                            childrenModuleTag = childrenMenuItemTag.item(j).getChildNodes();
                            if (childrenModuleTag != null) {
                                for (int k = 0; k < childrenModuleTag.getLength(); k++) {
                                    // Every params child is scanned, so several params elements
                                    // all add their param entries to the same module.
                                    if (childrenModuleTag.item(k).getNodeName().compareToIgnoreCase("params") == 0) {
                                        //Trovo il nodo dei paramentri
                                        childrenParams = childrenModuleTag.item(k).getChildNodes();
                                        if (childrenParams != null) {
                                            //il nodo dei paramentri ha figli!
                                            InterfaceParam tempParam = new InterfaceParam();
                                            // Only children named param count; each gives an
                                            // InterfaceParam with name, lang and the value of its
                                            // first child, each left unset when missing.
                                            for (int z = 0; z < childrenParams.getLength(); z++) {
                                                if (childrenParams.item(z).getNodeName().compareToIgnoreCase("param") == 0) {
                                                    tempParam = new InterfaceParam();
                                                    try {
                                                        tempParam.setName(childrenParams.item(z).getAttributes().getNamedItem("name").getNodeValue());
                                                    } catch (IndexOutOfBoundsException iobe) {
                                                        iobe.printStackTrace();
                                                    } catch (NullPointerException npe) {
                                                    }
                                                    try {
                                                        tempParam.setLang(childrenParams.item(z).getAttributes().getNamedItem("lang").getNodeValue());
                                                    } catch (IndexOutOfBoundsException iobe) {
                                                        iobe.printStackTrace();
                                                    } catch (NullPointerException npe) {
                                                    }
                                                    try {
                                                        tempParam.setInterTagValue(childrenParams.item(z).getFirstChild().getNodeValue());
                                                    } catch (IndexOutOfBoundsException iobe) {
                                                        iobe.printStackTrace();
                                                    } catch (NullPointerException npe) {
                                                    }
                                                    tempInterfaceModule.addParam(tempParam);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Put even when no params were found, so a bare module tag still
                            // yields a module entry with only its attributes.
                            map.put(MENUITEM_PARAMS.module.name(), tempInterfaceModule);
                        }
                        // A browser reads no attributes of its own, only the param entries under
                        // its params children, read the same way as for a module.
                        if (childrenMenuItemTag.item(j).getNodeName().compareToIgnoreCase("browser") == 0) {
                            InterfaceBrowser tempInterfaceBrowser = new InterfaceBrowser();
                            NodeList browser = childrenMenuItemTag.item(j).getChildNodes();
                            if (browser != null) {
                                for (int k = 0; k < browser.getLength(); k++) {
                                    if (browser.item(k).getNodeName().compareToIgnoreCase("params") == 0) {
                                        //Trovo il nodo dei paramentri
                                        childrenParams = browser.item(k).getChildNodes();
                                        if (childrenParams != null) {
                                            //il nodo dei paramentri ha figli!
                                            InterfaceParam tempParam = new InterfaceParam();
                                            for (int z = 0; z < childrenParams.getLength(); z++) {
                                                if (childrenParams.item(z).getNodeName().compareToIgnoreCase("param") == 0) {
                                                    tempParam = new InterfaceParam();
                                                    try {
                                                        tempParam.setName(childrenParams.item(z).getAttributes().getNamedItem("name").getNodeValue());
                                                    } catch (IndexOutOfBoundsException iobe) {
                                                        iobe.printStackTrace();
                                                    } catch (NullPointerException npe) {
                                                    }
                                                    try {
                                                        tempParam.setLang(childrenParams.item(z).getAttributes().getNamedItem("lang").getNodeValue());
                                                    } catch (IndexOutOfBoundsException iobe) {
                                                        iobe.printStackTrace();
                                                    } catch (NullPointerException npe) {
                                                    }
                                                    try {
                                                        tempParam.setInterTagValue(childrenParams.item(z).getFirstChild().getNodeValue());
                                                    } catch (IndexOutOfBoundsException iobe) {
                                                        iobe.printStackTrace();
                                                    } catch (NullPointerException npe) {
                                                    }
                                                    tempInterfaceBrowser.addParam(tempParam);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            map.put(MENUITEM_PARAMS.browser.name(), tempInterfaceBrowser);
                        }
                        // An embedded entry takes only its name attribute; its children are
                        // ignored.
                        if (childrenMenuItemTag.item(j).getNodeName().compareToIgnoreCase("embedded") == 0) {
                            InterfaceEmbedded tempInterfaceEmbedded = new InterfaceEmbedded();
                            try {
                                tempInterfaceEmbedded.setName(childrenMenuItemTag.item(j).getAttributes().getNamedItem("name").getNodeValue());
                            } catch (IndexOutOfBoundsException iobe) {
                                iobe.printStackTrace();
                            } catch (NullPointerException npe) {
                            }
                            map.put(MENUITEM_PARAMS.embedded.name(), tempInterfaceEmbedded);
                        }
                    }
                }
                // If the InterfaceMenuItem constructor throws, the item is dropped after its stack
                // trace is printed, so the cached list can hold fewer entries than there are
                // menu_item nodes.
                try {
                    InterfaceMenuItem item = new InterfaceMenuItem(map);

                    result.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            MenuItems = result;
        }
        return MenuItems;
    }

    /**
     * Filters the cached list by father id with a case-insensitive compare, keeping document
     * order; it returns an empty list when nothing matches.
     */
    public ArrayList<InterfaceMenuItem> getMenuItems(String father_id) {
        ArrayList<InterfaceMenuItem> menuItems = getMenuItems();
        ArrayList<InterfaceMenuItem> resultMenuItems = new ArrayList<InterfaceMenuItem>();
        for (InterfaceMenuItem m : menuItems)
            if (m.getFatherId().compareToIgnoreCase(father_id) == 0)
                resultMenuItems.add(m);
        return resultMenuItems;
    }

    /**
     * Returns the first cached item whose id equals the argument ignoring case, or null when none
     * does.
     */
    public InterfaceMenuItem getMenuItem(String id) {
        ArrayList<InterfaceMenuItem> menuItems = getMenuItems();
        Iterator<InterfaceMenuItem> iterator = menuItems.iterator();
        while (iterator.hasNext()) {
            InterfaceMenuItem m = iterator.next();
            if (m.getId().compareToIgnoreCase(id) == 0)
                return m;
        }
        return null;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the XML string goes into the parcel; the DOM and the cached menu items are rebuilt
        // by parsing again when it is read back.
        dest.writeString(xml);
    }

    /**
     * createFromParcel runs the full constructor on the stored string, so it costs a complete
     * parse. If parsing throws one of the three checked exceptions, the trace is printed and null
     * is returned instead of a parser.
     */
    public static final Parcelable.Creator<InterfaceParser> CREATOR = new Parcelable.Creator<InterfaceParser>() {
        @Override
        public InterfaceParser createFromParcel(Parcel source) {
            InterfaceParser ip = null;
            try {
                ip = new InterfaceParser(source.readString());
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ip;
        }

        @Override
        public InterfaceParser[] newArray(int size) {
            // Only allocates the array; its slots start as null.
            return new InterfaceParser[size];
        }

    };

    /**
     * Writes the parser into a pooled Parcel, copies its contents out with marshall and then
     * recycles it, so the returned array is independent of the Parcel. The flags value is not read
     * by writeToParcel.
     */
    public static byte[] serialize(InterfaceParser interfaceParser) {
        Parcel p = Parcel.obtain();
        interfaceParser.writeToParcel(p, 1);
        byte[] serializedClass = p.marshall();
        p.recycle();
        return serializedClass;
    }

    public static InterfaceParser deSerialize(byte[] serializedClass) {
        Parcel p = Parcel.obtain();
        // unmarshall leaves the data position at the end of the copied bytes, which is why it is
        // rewound to zero before the string is read.
        p.unmarshall(serializedClass, 0, serializedClass.length);
        p.setDataPosition(0);
        // Can return null when the stored XML fails to parse again, so callers of deSerialize must
        // check the result.
        InterfaceParser ip = CREATOR.createFromParcel(p);
        p.recycle();
        return ip;
    }

}
