package com.zaldevel.xmlparser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fills models from the server's XML replies: one model is "<root><Field>v</Field>...</root>",
 * a list is "<root><item><Field>v</Field>...</item>...</root>". Values go into the model's public
 * String fields of the same name.
 */
public class XmlUtils {

	/** Fills model from the child elements of the reply's root. */
	public static void streamText2Model(InputStream in, Object model) throws Exception {
		fillModel(parseRoot(in), model);
	}

	/**
	 * One new instance of model's class per record element under the root, filled from the
	 * record's child elements; an empty list when the root holds none.
	 */
	public static <T> List<T> streamText2ModelList(InputStream in, T model) throws Exception {
		List<T> list = new ArrayList<T>();
		NodeList records = parseRoot(in).getChildNodes();
		for (int i = 0; i < records.getLength(); i++) {
			if (records.item(i).getNodeType() == Node.ELEMENT_NODE) {
				@SuppressWarnings("unchecked")
				T item = (T) model.getClass().getDeclaredConstructor().newInstance();
				fillModel(records.item(i), item);
				list.add(item);
			}
		}
		return list;
	}

	private static Element parseRoot(InputStream in) throws Exception {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} finally {
			in.close();
		}
	}

	/** Sets model's public String fields from element's child elements of the same name. */
	private static void fillModel(Node element, Object model) throws Exception {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				try {
					model.getClass().getField(node.getNodeName()).set(model, node.getTextContent());
				} catch (NoSuchFieldException e) {
					// an element the model has no field for
				}
			}
		}
	}
}
