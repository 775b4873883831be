/*
 * Reads an ASME B16.5 flange table from an XML document into Flange objects. The base class
 * supplies loadDocument and the getString, getDouble and getInteger lookups. readXML loads the
 * document and checks the root with validateRoot. It then walks every pressureClass element and
 * turns its value into a Schedule, which readFlanges stamps onto each direct flange child. Each
 * failed check throws IllegalArgumentException, so readXML then returns no list.
 */
package com.quarovio.xml;

import com.quarovio.entities.Flange;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AsmeB165FlangeXmlReader extends AbstractFlangeXmlReader
{
	@Override
	public List<Flange> readXML(String fileName)
	{
		Document document = loadDocument(fileName);
		Element root = document.getDocumentElement();
		validateRoot(root);

		List<Flange> flanges = new ArrayList<>();
		// getElementsByTagName matches at any depth in document order, so nested pressureClass
		// elements are read too, and flanges come out grouped by class in that order.
		NodeList pressureClassNodes = root.getElementsByTagName("pressureClass");
		for (int i = 0; i < pressureClassNodes.getLength(); i++)
		{
			Node node = pressureClassNodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element pressureClassElement = (Element) node;
				Flange.Schedule schedule = parseSchedule(getString(pressureClassElement, "value"));
				readFlanges(pressureClassElement, schedule, flanges);
			}
		}
		return flanges;
	}

	private void validateRoot(Element root)
	{
		// The checks run in order: root tag, then standard, then units. The constant-first equals
		// calls turn a null lookup result into IllegalArgumentException rather than
		// NullPointerException.
		if (root == null || !"flanges".equals(root.getTagName()))
			throw new IllegalArgumentException("Expected <flanges> root element.");

		String standard = getString(root, "standard");
		if (!"ASME_B16_5".equals(standard))
			throw new IllegalArgumentException("Unsupported flange standard: " + standard);

		String units = getString(root, "units");
		// Units match ignoring case, so "MM" passes, while the standard must match exactly.
		if (!"mm".equalsIgnoreCase(units))
			throw new IllegalArgumentException("Expected flange dimensions in mm.");
	}

	private void readFlanges(Element pressureClassElement, Flange.Schedule schedule, List<Flange> flanges)
	{
		// Only direct children are scanned, and the node-type check skips text and comment nodes
		// between tags.
		NodeList childNodes = pressureClassElement.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++)
		{
			Node node = childNodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;

			Element flangeElement = (Element) node;
			if ("flange".equals(flangeElement.getTagName()))
				flanges.add(readFlange(flangeElement, schedule));
		}
	}

	private Flange readFlange(Element element, Flange.Schedule schedule)
	{
		Flange flange = new Flange();
		flange.setPressureClass(schedule);
		flange.setNps(parseFlangeSize(getString(element, "nps")));
		flange.setFlangeOD(getDouble(element, "flangeOD"));
		flange.setBoltCircleG(getDouble(element, "boltCircleG"));
		flange.setBoltHoleD(getDouble(element, "boltHoleD"));
		flange.setBoltNumber(getInteger(element, "boltNumber"));
		return flange;
	}

	private Flange.Schedule parseSchedule(String value)
	{
		if (value == null)
			throw new IllegalArgumentException("Pressure class is missing.");

		// The match is exact on the string, so "150" maps to ANSI150 but " 150" or "150.0" throws.
		switch (value)
		{
		case "150":
			return Flange.Schedule.ANSI150;
		case "300":
			return Flange.Schedule.ANSI300;
		case "600":
			return Flange.Schedule.ANSI600;
		default:
			throw new IllegalArgumentException("Unsupported pressure class: " + value);
		}
	}

	private Flange.FlangeSize parseFlangeSize(String nps)
	{
		if (nps == null)
			throw new IllegalArgumentException("Flange NPS is missing.");

		// Scans the enum in declaration order and returns the first size whose getName equals nps
		// exactly.
		for (Flange.FlangeSize size : Flange.FlangeSize.values())
		{
			if (nps.equals(size.getName()))
				return size;
		}
		throw new IllegalArgumentException("Unsupported flange NPS: " + nps);
	}
}
