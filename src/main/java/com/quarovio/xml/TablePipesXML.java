/*
 * Reads an inch-based pipe table with StAX and builds Pipe objects in metric units. A pipes
 * element sets the nominal size and outside diameter shared by the pipe elements after it. In the
 * ANSI branch, each pipe adds its wall thickness, schedule and a mass converted from lb/ft, then
 * Pipe.calculateID is called with OD and WT. TableEnPEHDPipesXML extends this class and replaces
 * readXML. The list field is cleared and refilled on every call.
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

public class TablePipesXML
{
	public enum PipeType
	{
		ANSI, COPPER
	};

	private List<Pipe> pipes = new ArrayList<Pipe>();
	private PipeType type = PipeType.ANSI;
	/**
	 * When true, readXML prints the finished list before returning it.
	 */
	boolean bTest = false;

	public List<Pipe> readXML(String fileName)
	{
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
						// A pipes element without do_inch makes Double.valueOf throw
						// NullPointerException, which is not an XMLStreamException and so leaves
						// readXML.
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
						// An OD of 8.625 in becomes 0.219075 m, and t_inch is scaled by the same
						// factor.
						pipe.setOD(do_inch * 0.0254);
						pipe.setWT(Double.valueOf(values.get("t_inch")) * 0.0254);
						switch (type)
						{
						case ANSI:
							pipe.setSCH(values.get("sch"));
							// lb/ft to kg/m
							pipe.setW(Double.valueOf(values.get("w_lb")) * 1.48815);
							break;
						case COPPER:
							pipe.setTemper(values.get("temper"));
							break;
						}
						pipe.calculateID(pipe, pipe.getOD(), pipe.getWT());
					// The pipe case falls into default, which only breaks, so nothing else runs.
					default:
						break;
					}
					break;
				}
			}
		} catch (XMLStreamException ex)
		{
			// After a parse error, the pipes read before it are still returned.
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
			}
			try
			{
				if (is != null)
					is.close();
			} catch (IOException ex)
			{
			}
		}
		if (bTest)
			System.out.println("TablePipesXML Pipes: " + pipes);
		return pipes;
	}
}
