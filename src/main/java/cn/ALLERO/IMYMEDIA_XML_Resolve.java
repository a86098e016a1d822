/*
 * Parses an XML string into nested maps and lists. Resoive prepares and parses the text with
 * external DTDs and entities turned off, then hands the root's children to subResoive. subResoive
 * turns each node into a map of its attributes and content, recursing into element children.
 */
package cn.ALLERO;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class IMYMEDIA_XML_Resolve extends DefaultHandler {
	/**
	 * Result key whose value is the root tag name; the same name then keys the root's child list.
	 */
	static final String RootKey = "RootKey";
	static final String NodeKey = "NodeKey";
	
	public static HashMap<String, Object> Resoive(String XML_Url){
		HashMap<String, Object> result = new HashMap<String, Object>();
		XML_Url = XML_Url.replaceAll("&", "");
		StringReader Read_Url = new StringReader(XML_Url);
		InputSource Source_Url = new InputSource(Read_Url);		        
		try{
			DocumentBuilderFactory db_factory= DocumentBuilderFactory.newInstance();
			// keep the parser from loading external DTDs and entities
			for (String feature : new String[] {
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					"http://xml.org/sax/features/external-general-entities",
					"http://xml.org/sax/features/external-parameter-entities"}) {
				try {
					db_factory.setFeature(feature, false);
				} catch (Exception unsupported) {
					// not every parser knows these features
				}
			}
			DocumentBuilder db_Builder	= db_factory.newDocumentBuilder();
			Document doc = db_Builder.parse(Source_Url);
			Element root= doc.getDocumentElement();			
			result.put(RootKey, root.getTagName().trim());
			result.put(root.getTagName().trim(), subResoive(root.getChildNodes()));
			
		} catch(Exception e) {
			// On any parse failure the stack trace is printed and the map is returned as filled so
			// far, often empty.
			e.printStackTrace();
		}
		Read_Url.close();
		return result;
	}
	
	static private List<Map<String, Object>> subResoive(NodeList nl){
		List<Map<String, Object>> list_root = new ArrayList<Map<String, Object>>();
		for (int i=0; i<nl.getLength(); i++){
			HashMap<String, Object> property_map = new HashMap<String,Object>();
			Node n = nl.item(i);
			if(n.hasAttributes()){
				NamedNodeMap attribute = n.getAttributes();
				for (int j=0; j<attribute.getLength(); j++){
					Node temp_node = attribute.item(j);
					String key = temp_node.getNodeName().trim();
					String value = temp_node.getNodeValue().trim();
					
					value = value.replaceAll("amp;", "&");
					// The regex matches a literal backslash followed by 'n', not a newline
					// character.
					value = value.replaceAll("\\\\n", System.getProperty("line.separator"));
					
					property_map.put(key, value);
				}
			}
			
			
			if(n.hasChildNodes()){
				// Several children, or a single element child, mean nested content and recurse. A
				// lone text child is stored as a trimmed string under the node's name.
				if(n.getChildNodes().getLength() > 1 || n.getFirstChild() instanceof Element){
					property_map.put(n.getNodeName(), subResoive(n.getChildNodes()));
				} else{
					String value = n.getFirstChild().getNodeValue().trim();

					value = value.replaceAll("amp;", "&");
					value = value.replaceAll("\\\\n", System.getProperty("line.separator"));
					
					property_map.put(n.getNodeName(), value);
				}
			}
			// Nodes with neither attributes nor children are skipped, such as whitespace text
			// nodes between elements.
			if(property_map.size() > 0 ){
				// Written last, so it replaces any attribute or child value that used the key
				// "NodeKey".
				property_map.put(NodeKey, n.getNodeName());
				list_root.add(property_map);
			}
		}
		return list_root;
	}
	
}
