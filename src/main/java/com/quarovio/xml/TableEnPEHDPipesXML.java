/*
 * Overrides TablePipesXML.readXML to read a pipe table in millimetres through StAX. Each pipes
 * element sets the nominal size and outside diameter for the pipe elements after it. Each pipe
 * gets its wall thickness, schedule and mass, and Pipe.calculateID is then called with OD and WT.
 * This class's pipes list is its own field, separate from the parent's private one, and it is
 * cleared on every call.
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

public class TableEnPEHDPipesXML extends TablePipesXML
{
	public enum PipeType
	{
		EN, COPPER
	};

	private List<Pipe> pipes = new ArrayList<Pipe>();
	/**
	 * With EN, the schedule and w_kg are copied; the COPPER branch copies temper instead.
	 */
	private TableEnPEHDPipesXML.PipeType type = TableEnPEHDPipesXML.PipeType.EN;

	@Override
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
						// A do_mm of 110 becomes 0.11 m through the 0.001 factor below.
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
						pipe.setOD(do_mm * 0.001);
						pipe.setWT(Double.valueOf(values.get("t_mm")) * 0.001);
						switch (type)
						{
						case EN:
							pipe.setSCH(values.get("sch"));
							// w_kg is stored as read, with no unit factor, unlike the lb/ft
							// conversion in TablePipesXML.
							pipe.setW(Double.valueOf(values.get("w_kg")));
							break;
						case COPPER:
							pipe.setTemper(values.get("temper"));
							break;
						}
						// This needs OD and WT already set; with do_mm 110 and t_mm 10 they are
						// 0.11 m and 0.01 m.
						pipe.calculateID(pipe, pipe.getOD(), pipe.getWT());
					default:
						break;
					}
					break;
				}
			}
		} catch (XMLStreamException ex)
		{
			JOptionPane.showMessageDialog(null, "Error loading file " + fileName, "Error", JOptionPane.ERROR_MESSAGE);
			System.out.println("XMLStreamException: " + ex.toString());
		} finally
		{
			try
			{
				if (eventReader != null)
					eventReader.close();
				if (is != null)
					is.close();
			} catch (XMLStreamException | IOException ex)
			{
				// Close errors are printed with the file name and not rethrown, so the list is
				// still returned.
				System.out.println("Error closing file " + fileName + ": " + ex.toString());
			}
		}
		return pipes;
	}
}
