/*
 * Streams a concrete pipe table with StAX into Pipe objects in metres. Here a pipes element sets
 * the inner diameter and nominal size for the pipe elements that follow. Each pipe adds its wall
 * thickness and schedule, and Pipe.calculateOD is then called with ID and WT. The result list is a
 * field that is cleared at the start of each call.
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

public class TableConcretePipesXML
{
	public enum PipeType
	{
		CONCRETE
	};

	private List<Pipe> pipes = new ArrayList<Pipe>();
	/**
	 * It starts as CONCRETE, and the only branch in readXML copies the sch attribute.
	 */
	private PipeType type = PipeType.CONCRETE;

	public List<Pipe> readXML(String fileName)
	{
		InputStream is = getClass().getResourceAsStream(fileName);
		HashMap<String, String> values = new HashMap<String, String>();
		Pipe pipe = null;
		pipes.clear();
		String nps = "";
		Double di_inch = 0.0;
		int i = 0;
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
					case "pipes":
						Iterator<Attribute> attributes = startElement.getAttributes();
						values.clear();
						while (attributes.hasNext())
						{
							Attribute attribute = attributes.next();
							values.put(attribute.getName().toString(), attribute.getValue());
						}
						nps = values.get("nps");
						// The inner diameter persists until the next pipes element, so every
						// following pipe shares it.
						di_inch = Double.valueOf(values.get("di_inch"));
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
						// A di_inch of 24 becomes 0.6096 m, and t_inch is converted by the same
						// factor.
						pipe.setID(di_inch * 0.0254);
						pipe.setWT(Double.valueOf(values.get("t_inch")) * 0.0254);
						switch (type)
						{
						case CONCRETE:
							pipe.setSCH(values.get("sch"));
							break;
						}
						// This runs after ID and WT are set, because it reads them back through
						// the getters.
						pipe.calculateOD(pipe, pipe.getID(), pipe.getWT());
					default:
						break;
					}
					break;
				}
			}
		} catch (XMLStreamException ex)
		{
			// A stream error shows a dialog and prints the cause, and pipes parsed before it stay
			// in the returned list.
			JOptionPane.showMessageDialog(null, "Error loading file " + fileName, "Error", JOptionPane.ERROR_MESSAGE);
			System.out.println("XMLStreamException: " + ex.toString());
		} finally
		{
			// Close failures are ignored, so the method still returns the list.
			if (eventReader != null)
			{
				try
				{
					eventReader.close();
				} catch (XMLStreamException ex)
				{
				}
			}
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
		return pipes;
	}
}
