/*
 * Looks up a unit's conversion coefficient by symbol in the units.xml resource, through one lazily
 * created shared instance. The search streams the unit elements in document order and stops at the
 * first match. It falls back to 1 when no unit carries the symbol.
 */
package com.quarovio.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class UnitsXML 
{
    /**
     * Set on the first getInstance call and reused afterward.
     */
    private static UnitsXML instance;
    
    
    
    /**
     * Given a unit element with symbol km and coeff 1000, findUnitCoeffBySymbol("km") returns
     * 1000.0. An unknown or null symbol returns 1.0, which leaves a value unchanged when used as a
     * multiplier.
     */
    public Double findUnitCoeffBySymbol(String symbol)
    {
        Boolean found = false;
        String symbLocal = "";
        Double coeff = 1d;
        // units.xml is resolved relative to this class's package on the classpath.
        InputStream f 
                = this.getClass().getResourceAsStream("units.xml");
        
        String attrName;
        String attrValue;
        XMLEventReader eventReader = null;
        
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            eventReader
                    = factory.createXMLEventReader(f);
            // The match flag ends the scan early, so later unit elements are never read.
            while (eventReader.hasNext() && !found) {
                XMLEvent event = eventReader.nextEvent();
                switch (event.getEventType()) {
                    case XMLStreamConstants.START_ELEMENT:
                        StartElement startElement = event.asStartElement();
                        String qName = startElement.getName().getLocalPart();
                        if (qName.equals("unit"))
                        { 
                            Iterator<Attribute> attributes 
                                    = startElement.getAttributes();
                            while (attributes.hasNext()) 
                            {
                                Attribute attribute = attributes.next();
                                attrName = attribute.getName().toString();
                                attrValue = attribute.getValue();
                                // symbLocal and coeff persist across elements and attributes.
                                // found is checked after every attribute, but the inner loop keeps
                                // going, so a coeff listed after symbol in the same element is
                                // still picked up before the outer loop stops.
                                if (attrName.equals("symbol"))
                                    symbLocal = attrValue;
                                // Double.valueOf accepts forms like 1e-3 or 0.001; text that is
                                // not a number throws NumberFormatException, which is not caught
                                // here.
                                if (attrName.equals("coeff"))
                                    coeff = Double.valueOf(attrValue);
                                if (symbLocal.equals(symbol))
                                    found = true;
                            }
                        }
                        break;
                        
                }
            }
            // Without a match, any coeff read from non-matching units is discarded.
            if (!found)
                coeff = 1d;
        } catch (XMLStreamException ex) {
            JOptionPane.showMessageDialog(
                    null, "Error loading file units.xml", "Error", 
                    JOptionPane.ERROR_MESSAGE
            );
            System.out.println("XMLStreamException: " + ex.toString());
        } finally {
            // Reader and stream are closed separately because XMLEventReader.close does not close
            // the input stream it wraps; each close failure is only printed.
            try {
                if (eventReader != null)
                    eventReader.close();
            } catch (XMLStreamException ex) {
                System.out.println("XMLStreamException: " + ex.toString());
            }
            try {
                if (f != null)
                    f.close();
            } catch (IOException ex) {
                System.out.println("IOException: " + ex.toString());
            }
        }
        
        return coeff;
    }
    
    /**
     * Creates the instance on first use; later calls return the same object.
     */
    public static UnitsXML getInstance()
    {
        if (instance == null)
            instance = new UnitsXML();
        return instance;
    }
}
