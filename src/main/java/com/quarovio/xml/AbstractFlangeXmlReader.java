package com.quarovio.xml;

import com.quarovio.entities.Flange;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Base of the flange table readers. The file is a resource beside this class
 * (com/quarovio/xml/), and the values are attributes of its elements. Any missing or bad value
 * throws IllegalArgumentException.
 */
public abstract class AbstractFlangeXmlReader
{
	/**
	 * Reads all flanges of the file.
	 *
	 * @param fileName resource name, relative to this package
	 * @return the flanges in document order
	 */
	public abstract List<Flange> readXML(String fileName);

	/**
	 * Parses the resource into a DOM document. DOCTYPE declarations are refused.
	 *
	 * @param fileName resource name, relative to this package
	 * @return the parsed document
	 */
	protected Document loadDocument(String fileName)
	{
		try (InputStream is = getClass().getResourceAsStream(fileName))
		{
			if (is == null)
				throw new IllegalArgumentException("Flange file not found: " + fileName);

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder().parse(is);
		}
		catch (ParserConfigurationException | SAXException | IOException ex)
		{
			throw new IllegalArgumentException("Cannot read flange file " + fileName + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * @return the attribute value, or null when the element has no such attribute
	 */
	protected String getString(Element element, String name)
	{
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/**
	 * @return the attribute as a double
	 * @throws IllegalArgumentException when the attribute is missing or not a number
	 */
	protected double getDouble(Element element, String name)
	{
		// NumberFormatException is an IllegalArgumentException
		return Double.parseDouble(getRequired(element, name));
	}

	/**
	 * @return the attribute as an int
	 * @throws IllegalArgumentException when the attribute is missing or not an integer
	 */
	protected int getInteger(Element element, String name)
	{
		return Integer.parseInt(getRequired(element, name));
	}

	private String getRequired(Element element, String name)
	{
		String value = getString(element, name);
		if (value == null)
			throw new IllegalArgumentException("Missing " + name + " in <" + element.getTagName() + ">.");
		return value;
	}
}
