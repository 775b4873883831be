/*
 * Streams a surface roughness table with StAX into SurfaceRoughness entries. Each group element
 * sets a name and short name that every later condition element inherits until the next group.
 * Each condition adds its own name plus minimum and maximum values. The surfaces field is cleared
 * and refilled on each call, so a list returned earlier changes too.
 */
package com.quarovio.xml;

import com.quarovio.entities.SurfaceRoughness;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class TableSurfaceXML
{
	private List<SurfaceRoughness> surfaces = new ArrayList<SurfaceRoughness>();

	public List<SurfaceRoughness> readXML(String fileName)
	{
		InputStream is = getClass().getResourceAsStream(fileName);
		HashMap<String, String> values = new HashMap<String, String>();
		surfaces.clear();
		// These start empty, so a condition before any group gets empty group names rather than
		// null.
		String name = "";
		String shortName = "";
		XMLEventReader eventReader = null;

		try
		{
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			eventReader = factory.createXMLEventReader(is);

			while (eventReader.hasNext())
			{
				XMLEvent event = eventReader.nextEvent();

				switch (event.getEventType())
				{
				case XMLStreamConstants.START_ELEMENT:
					StartElement startElement = event.asStartElement();
					String qName = startElement.getName().getLocalPart();

					switch (qName)
					{
					case "group":
						Iterator<Attribute> attributes = startElement.getAttributes();
						values.clear();
						while (attributes.hasNext())
						{
							Attribute attribute = attributes.next();
							values.put(attribute.getName().toString(), attribute.getValue());
						}
						name = values.get("name");
						// A group missing either attribute leaves that name null for its
						// conditions.
						shortName = values.get("short");
						break;

					case "condition":
						attributes = startElement.getAttributes();
						values.clear();
						while (attributes.hasNext())
						{
							Attribute attribute = attributes.next();
							values.put(attribute.getName().toString(), attribute.getValue());
						}
						SurfaceRoughness surface = new SurfaceRoughness();
						surfaces.add(surface);
						surface.setGroup(name);
						surface.setShortGroup(shortName);
						surface.setConditionName(values.get("name"));
						// A missing min or max makes Double.valueOf throw NullPointerException,
						// and bad text throws NumberFormatException; neither is caught here.
						surface.setMinimum(Double.valueOf(values.get("min")));
						surface.setMaximum(Double.valueOf(values.get("max")));
					default:
						break;
					}
					break;
				}
			}
		} catch (XMLStreamException ex)
		{
			// The dialog and printout report the failure, and entries parsed before it are still
			// returned.
			JOptionPane.showMessageDialog(null, "Error loading file " + fileName, "Error", JOptionPane.ERROR_MESSAGE);
			System.out.println("XMLStreamException: " + ex.toString());
		} finally
		{
			if (eventReader != null)
			{
				try
				{
					eventReader.close();
				} catch (XMLStreamException ex)
				{
				}
			}
			// Each close has its own try, so a failing reader close does not stop the stream
			// close.
			if (is != null)
			{
				try
				{
					is.close();
				} catch (IOException ex)
				{
				}
			}
		}
		return surfaces;
	}
}
