/*
 * Turns list-shaped XML text into objects by reflection. The text loses any XML declaration, is
 * wrapped in a synthetic root and is parsed to DOM. Each item element then becomes a new instance
 * of the given class, and its public String fields are filled from the item's child elements by
 * matching name. The private helpers walk only element children, decide whether the outer layer is
 * a list wrapper, and serialise nested markup back to text.
 */
package com.quaralia.androidmobile.core.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * xml解析
 */
public class XMLUtil {
	/**
	 * 把列表xml解析为对象列表：&lt;List&gt;&lt;Item&gt;&lt;Field&gt;值&lt;/Field&gt;...&lt;/Item&gt;...&lt;/List&gt;，
	 * 也可以是没有外层节点的若干Item。每个Item生成一个cls对象，子节点的值按节点名写入同名的public String字段
	 * （子节点含有节点时写入其内部xml），没有值的字段为""。解析不了时返回空列表。
	 */
	public static <T> ArrayList<T> DomAnalysisCommon(String xml, Class<T> cls) {
		ArrayList<T> list = new ArrayList<T>();
		// Null or blank input gives an empty list before any parsing.
		if (xml == null || xml.trim().length() == 0) {
			return list;
		}
		try {
			// Wrapping the text in <root> keeps several top-level items one well-formed document.
			// The declaration is stripped first because it may not appear inside an element.
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader("<root>" + xml.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "") + "</root>")))
					.getDocumentElement();
			List<Element> items = elements(root);
			// One top-level element whose children have children is a list wrapper, and its
			// children are the items: <List><Item><A>1</A></Item></List> yields one item.
			// Otherwise the top-level elements themselves are the items, but only if at least one
			// has element children, so a flat <A>1</A> gives an empty list.
			if (items.size() == 1 && hasGrandChildren(items.get(0))) {
				items = elements(items.get(0));
			} else if (!hasGrandChildren(root)) {
				return list;
			}
			for (Element item : items) {
				T t = cls.newInstance();
				for (Field f : cls.getFields()) {
					// Static fields and fields the constructor already set keep their values.
					if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers()) && f.get(t) == null) {
						f.set(t, "");
					}
				}
				for (Element e : elements(item)) {
					try {
						Field f = cls.getField(e.getNodeName());
						// Fields of any other type are left untouched even when the node name
						// matches.
						if (f.getType() == String.class) {
							f.set(t, elements(e).isEmpty() ? e.getTextContent() : innerXml(e));
						}
					} catch (NoSuchFieldException ex) {
						// 对象中没有该字段
					}
				}
				list.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a parse error or a class without an accessible no-argument
			// constructor, discards the items already built, so a partial list is never returned.
			list.clear();
		}
		return list;
	}

	private static List<Element> elements(Node n) {
		List<Element> list = new ArrayList<Element>();
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				list.add((Element) c);
			}
		}
		return list;
	}

	/**
	 * True when some child element has element children of its own; children holding only text
	 * don't count.
	 */
	private static boolean hasGrandChildren(Element e) {
		for (Element c : elements(e)) {
			if (!elements(c).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private static String innerXml(Element e) throws Exception {
		Transformer tf = TransformerFactory.newInstance().newTransformer();
		tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter sw = new StringWriter();
		// Every child node, text included, goes through the transformer into the same writer. The
		// result is the concatenated markup without the element's own tags and without XML
		// declarations.
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			tf.transform(new DOMSource(c), new StreamResult(sw));
		}
		return sw.toString();
	}
}
