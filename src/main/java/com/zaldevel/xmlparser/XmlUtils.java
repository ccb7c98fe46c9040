package com.zaldevel.xmlparser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fills models from the server's XML replies: one model is "<root><Field>v</Field>...</root>",
 * a list is "<root><item><Field>v</Field>...</item>...</root>". Values go into the model's public
 * String fields of the same name; elements with no such field are skipped.
 */
public class XmlUtils {

	/** Fills model from the child elements of the reply's root. */
	public static void streamText2Model(InputStream in, Object model) throws Exception {
		Element root = parseRoot(in);
		fillModel(root, model);
	}

	/**
	 * One new instance of model's class per record element under the root, filled from the
	 * record's child elements; an empty list when the root holds none.
	 */
	public static <T> List<T> streamText2ModelList(InputStream in, T model) throws Exception {
		Element root = parseRoot(in);
		List<T> list = new ArrayList<T>();
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) model.getClass();
		Constructor<T> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);

		NodeList records = root.getChildNodes();
		for (int i = 0; i < records.getLength(); i++) {
			Node node = records.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				T item = constructor.newInstance();
				fillModel((Element) node, item);
				list.add(item);
			}
		}
		return list;
	}

	private static Element parseRoot(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setExpandEntityReferences(false);
		try {
			// Replies need no DTD; refuse one where the parser allows it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// Parser without this feature: go on with its defaults.
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		try {
			Document doc = builder.parse(in);
			return doc.getDocumentElement();
		} finally {
			in.close();
		}
	}

	/** Sets model's public String fields from element's child elements of the same name. */
	private static void fillModel(Element element, Object model) throws IllegalAccessException {
		Class<?> type = model.getClass();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Field field;
			try {
				field = type.getField(node.getNodeName());
			} catch (NoSuchFieldException e) {
				continue;
			}
			if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())
					&& !Modifier.isFinal(field.getModifiers())) {
				// The model's class may be non-public (e.g. a nested class): allow the write.
				field.setAccessible(true);
				field.set(model, node.getTextContent());
			}
		}
	}
}
