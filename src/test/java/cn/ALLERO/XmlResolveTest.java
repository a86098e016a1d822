package cn.ALLERO;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class XmlResolveTest {
	@Test
	public void turnsNestedPortalXmlIntoTheMapsTheScreensRead() {
		HashMap<String, Object> map = IMYMEDIA_XML_Resolve.Resoive("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Contents>\n"
				+ "<Content_Imgtext id=\"7\" text=\"风筝\" kw=\"剧情\">\n"
				+ "<LookType type=\"1\" Networkstatus=\"2\" name=\"标清\">rtsp://h/s?a=1&amp;b=2</LookType>\n"
				+ "<InfoUrl>http://h/detail?id=7</InfoUrl>\n</Content_Imgtext>\n"
				+ "<RPage url1=\"\" url2=\"http://h/contents?ch=1&amp;page=2\"/>\n</Contents>");

		assertEquals("Contents", map.get("RootKey"));
		// Each element under the root becomes a map: NodeKey holds its name, its attributes are
		// entries, and its children are listed under its name.
		List<Map<String, Object>> items = (List<Map<String, Object>>) map.get("Contents");
		assertEquals(2, items.size());
		Map<String, Object> item = items.get(0);
		assertEquals("Content_Imgtext", item.get("NodeKey"));
		assertEquals("风筝", item.get("text"));
		List<Map<String, Object>> children = (List<Map<String, Object>>) item.get("Content_Imgtext");
		assertEquals(2, children.size());
		assertEquals("LookType", children.get(0).get("NodeKey"));
		// Entities are decoded: &amp; becomes &.
		assertEquals("rtsp://h/s?a=1&b=2", children.get(0).get("LookType"));
		assertEquals("2", children.get(0).get("Networkstatus"));
		assertEquals("http://h/detail?id=7", children.get(1).get("InfoUrl"));
		assertEquals("RPage", items.get(1).get("NodeKey"));
		// An empty attribute stays an empty string, not null.
		assertEquals("", items.get(1).get("url1"));
		assertEquals("http://h/contents?ch=1&page=2", items.get(1).get("url2"));

		// compact XML: an element whose only child is an element
		map = IMYMEDIA_XML_Resolve.Resoive("<Contents><Content_Imgtext id=\"7\"><InfoUrl>http://h/d</InfoUrl></Content_Imgtext></Contents>");
		item = ((List<Map<String, Object>>) map.get("Contents")).get(0);
		// A child element directly after its parent's tag is still listed.
		assertEquals("http://h/d", ((List<Map<String, Object>>) item.get("Content_Imgtext")).get(0).get("InfoUrl"));
	}
}
