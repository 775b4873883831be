/*
 * Reads a pipe table in millimetres with StAX into Pipe objects measured in metres. A pipes
 * element gives the nominal size and outside diameter shared by the pipe elements that follow.
 * Each pipe adds its wall thickness and, for the EN type, its mass from w_kg, and then
 * Pipe.calculateID is called with OD and WT. Neither branch copies a schedule. The pipes field is
 * cleared and refilled on each call.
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

public class TableEnPipesXML
{
	public enum PipeType
	{
		EN, COPPER
	};

	private List<Pipe> pipes = new ArrayList<Pipe>();
	/**
	 * Selects between the mass and temper branches below, starting as EN.
	 */
	private TableEnPipesXML.PipeType type = TableEnPipesXML.PipeType.EN;

	public List<Pipe> readXML(String fileName)
	{
		InputStream is = getClass().getResourceAsStream(fileName);
		HashMap<String, String> values = new HashMap<String, String>();
		Pipe pipe = null;
		pipes.clear();
		String nps = "";
		Double do_mm = 0.0;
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
						// Double.valueOf throws NumberFormatException on text such as "60,3", and
						// that exception escapes the XMLStreamException catch.
						do_mm = Double.valueOf(values.get("do_mm"));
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
						// A do_mm of 60.3 gives 0.0603 m, and t_mm is scaled the same way.
						pipe.setOD(do_mm * 0.001);
						pipe.setWT(Double.valueOf(values.get("t_mm")) * 0.001);
						switch (type)
						{
						case EN:
							// An EN pipe without w_kg throws NullPointerException from
							// Double.valueOf.
							pipe.setW(Double.valueOf(values.get("w_kg")));
							break;
						case COPPER:
							pipe.setTemper(values.get("temper"));
							break;
						}
						pipe.calculateID(pipe, pipe.getOD(), pipe.getWT());
					default:
						break;
					}
					break;
				}
			}
		} catch (XMLStreamException ex)
		{
			// A parse error leaves a partial list, which is still returned.
			JOptionPane.showMessageDialog(null, "Error loading file " + fileName, "Error", JOptionPane.ERROR_MESSAGE);
			System.out.println("XMLStreamException: " + ex.toString());
		} finally
		{
			try
			{
				// Close errors are swallowed, so cleanup does not replace the result.
				if (eventReader != null)
					eventReader.close();
			} catch (XMLStreamException ex)
			{
			}
			try
			{
				if (is != null)
					is.close();
			} catch (IOException ex)
			{
			}
		}
		return pipes;
	}
}
