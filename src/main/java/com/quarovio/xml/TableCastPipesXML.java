/*
 * Streams an inch-based pipe table with StAX and turns each pipe element into a Pipe measured in
 * metres. A pipes element sets the nominal size and outside diameter shared by every pipe element
 * after it. Each pipe then adds its own wall thickness and schedule, and Pipe.calculateID is
 * called with the resulting OD and WT. The list is a field that each call clears and refills, so a
 * list returned earlier changes on the next call.
 */
package com.quarovio.xml;

import com.quarovio.equipment.Pipe;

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

public class TableCastPipesXML
{
	private List<Pipe> pipes = new ArrayList<Pipe>();

	public List<Pipe> readXML(String fileName)
	{
		// The name is resolved relative to this class's package unless it starts with a slash.
		InputStream is = getClass().getResourceAsStream(fileName);
		HashMap<String, String> values = new HashMap<String, String>();
		Pipe pipe = null;
		pipes.clear();
		String nps = "";
		Double do_inch = 0.0;
		XMLEventReader eventReader = null;

		try
		{
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// External entities are not resolved while parsing.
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
					case "pipes":
						Iterator<Attribute> attributes = startElement.getAttributes();
						values.clear();
						while (attributes.hasNext())
						{
							Attribute attribute = attributes.next();
							// Attributes without a namespace key by their bare local name, which
							// the lookups below expect.
							values.put(attribute.getName().toString(), attribute.getValue());
						}
						nps = values.get("nps");
						// A missing do_inch makes Double.valueOf throw NullPointerException, which
						// the XMLStreamException catch does not handle.
						do_inch = Double.valueOf(values.get("do_inch"));
						break;

					case "pipe":
						attributes = startElement.getAttributes();
						values.clear();
						while (attributes.hasNext())
						{
							Attribute attribute = attributes.next();
							values.put(attribute.getName().toString(), attribute.getValue());
						}
						pipe = new Pipe();
						pipes.add(pipe);
						pipe.setNPS(nps);
						// Converts inches to metres, so do_inch 2.375 gives 0.060325 m. A pipe
						// before any pipes element gets OD 0 and an empty NPS.
						pipe.setOD(do_inch * 0.0254);
						pipe.setWT(Double.valueOf(values.get("t_inch")) * 0.0254);
						pipe.setSCH(values.get("sch"));
						pipe.calculateID(pipe, pipe.getOD(), pipe.getWT());
					default:
						break;
					}
					break;
				}
			}
		} catch (XMLStreamException ex)
		{
			// After the dialog, the pipes read before the error are still returned.
			JOptionPane.showMessageDialog(null, "Error loading file " + fileName, "Error", JOptionPane.ERROR_MESSAGE);
			System.out.println("XMLStreamException: " + ex.toString());
		} finally
		{
			try
			{
				if (eventReader != null)
					eventReader.close();
			} catch (XMLStreamException ex)
			{
				System.out.println("XMLStreamException: " + ex.toString());
			}
			try
			{
				if (is != null)
					is.close();
			} catch (IOException ex)
			{
				System.out.println("IOException: " + ex.toString());
			}
		}
		return pipes;
	}
}
