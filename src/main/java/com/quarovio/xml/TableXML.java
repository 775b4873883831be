/*
 * Loads XML resources into entity objects and saves a gas's properties to an XML file, using the
 * StAX event and stream APIs. Each of the three readXML overloads walks the events of a classpath
 * resource. It turns every start element other than root into a map of attribute names to values
 * and passes that map to the target's createFluid, one call per element. writeXML produces the
 * same shape in reverse: a root element wrapping one fluid element whose attributes come from the
 * GasType getters. Stream and I/O errors are shown in a Swing error dialog and printed to standard
 * output instead of being thrown to the caller.
 */
package com.quarovio.xml;

import com.quarovio.entities.Fluid;
import com.quarovio.entities.Fuel;
import com.quarovio.entities.GasType;
import com.quarovio.entities.NamedFluid;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class TableXML {

    /**
     * Tolerates a null stream, which getResourceAsStream returns when the resource is absent; a
     * failed close is only printed, so it cannot replace the outcome of the read in the finally
     * block.
     */
    private void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ex) {
            System.out.println("IOException: " + ex.toString());
        }
    }
    
    

    /**
     * Reads every non-root element of the resource at filePath into fluid. The path goes through
     * Class.getResourceAsStream, so a name without a leading slash is looked up relative to this
     * class's package. Parsing the attribute values is left to createFluid.
     */
    public void readXML(String filePath, Fluid fluid) {
        InputStream f = this.getClass().getResourceAsStream(filePath);
        
        String attrName;
        String attrValue;
        HashMap<String, String> map = new HashMap<>();
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // Disabling external entities stops the parser from fetching or expanding entity
            // references that point outside the document.
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLEventReader eventReader = factory.createXMLEventReader(f);
            while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();
                switch (event.getEventType()) {
                    case XMLStreamConstants.START_ELEMENT:
                        StartElement startElement = event.asStartElement();
                        String qName = startElement.getName().getLocalPart();
                        // The root wrapper carries no record, so continue moves on to the next
                        // event; every other start element, at any depth, counts as one record.
                        if (qName.equals("root")) {
                            continue;
                        }
                        Iterator<Attribute> attributes = startElement.getAttributes();
                        // One map instance is reused: it is emptied before each element and passed
                        // by reference, so createFluid sees only the current element's attributes
                        // and must copy whatever it keeps before the next element clears it. An
                        // element without attributes still triggers a call, with an empty map.
                        map.clear();
                        while (attributes.hasNext()) {
                            Attribute attribute = attributes.next();
                            // For an attribute without a namespace, QName.toString gives just the
                            // local name, e.g. density; a namespaced attribute would come out as
                            // {uri}density and not match plain keys.
                            attrName = attribute.getName().toString();
                            attrValue = attribute.getValue();
                            map.put(attrName, attrValue);
                        }
                        fluid.createFluid(map);
                        break;
                }
            }

        } catch (XMLStreamException ex) {
            JOptionPane.showMessageDialog(
                    null,
                    "Error loading file " + filePath,
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            System.out.println("XMLStreamException: " + ex.toString());
        } finally {
            // Runs whether parsing succeeds or fails, so the resource stream is released even when
            // parsing stops on an error.
            closeQuietly(f);
        }
    }

    /**
     * Same event walk as the Fluid overload, feeding each non-root element's attribute map to the
     * Fuel target's createFluid.
     */
    public void readXML(String filePath, Fuel fluid) {
        InputStream f = this.getClass().getResourceAsStream(filePath);
        
        String attrName;
        String attrValue;
        HashMap<String, String> map = new HashMap<>();
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLEventReader eventReader = factory.createXMLEventReader(f);
            while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();
                switch (event.getEventType()) {
                    case XMLStreamConstants.START_ELEMENT:
                        StartElement startElement = event.asStartElement();
                        String qName = startElement.getName().getLocalPart();
                        if (qName.equals("root")) {
                            continue;
                        }
                        Iterator<Attribute> attributes = startElement.getAttributes();
                        map.clear();
                        while (attributes.hasNext()) {
                            Attribute attribute = attributes.next();
                            attrName = attribute.getName().toString();
                            attrValue = attribute.getValue();
                            map.put(attrName, attrValue);
                        }
                        fluid.createFluid(map);
                        break;
                }
            }

        } catch (XMLStreamException ex) {
            JOptionPane.showMessageDialog(
                    null,
                    "Error loading file " + filePath,
                    "Error",
                    JOptionPane.ERROR_MESSAGE
            );
            System.out.println("XMLStreamException: " + ex.toString());
        } finally {
            closeQuietly(f);
        }
    }

    /**
     * Same walk again for a NamedFluid target; Java picks among the overloads by the static type
     * of the second argument.
     */
    public void readXML(String filePath, NamedFluid fluid) {
        InputStream f = this.getClass().getResourceAsStream(filePath);
        
        String attrName;
        String attrValue;
        HashMap<String, String> map = new HashMap<>();
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLEventReader eventReader = factory.createXMLEventReader(f);
            while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();
                switch (event.getEventType()) {
                    case XMLStreamConstants.START_ELEMENT:
                        StartElement startElement = event.asStartElement();
                        String qName = startElement.getName().getLocalPart();
                        if (qName.equals("root")) {
                            continue;
                        }
                        Iterator<Attribute> attributes = startElement.getAttributes();
                        map.clear();
                        while (attributes.hasNext()) {
                            Attribute attribute = attributes.next();
                            attrName = attribute.getName().toString();
                            attrValue = attribute.getValue();
                            map.put(attrName, attrValue);
                        }
                        fluid.createFluid(map);
                        break;
                }
            }

        } catch (XMLStreamException ex) {
            JOptionPane.showMessageDialog(
                    null, 
                    "Error loading file " + filePath, 
                    "Error", 
                    JOptionPane.ERROR_MESSAGE
            );
            System.out.println("XMLStreamException: " + ex.toString());
        } finally {
            closeQuietly(f);
        }
    }

    /**
     * Writes gas to the file path arg, replacing any existing content, as root containing one
     * fluid element. readXML skips root and maps this element's attributes, so reading the file
     * back gives keys such as name, symbol and molar_mass. Each numeric getter must return
     * non-null, since toString is called on its result.
     */
    public void writeXML(String arg, GasType gas) {
        // try-with-resources closes the FileWriter on every path, including after an XML error
        // partway through the document.
        try (FileWriter f = new FileWriter(arg)) {

            XMLOutputFactory output = XMLOutputFactory.newInstance();
            XMLStreamWriter writer = output.createXMLStreamWriter(f);

            writer.writeStartDocument();
            writer.writeStartElement("root");
            // start element
            writer.writeStartElement("fluid");
            writer.writeAttribute("name", gas.getName());
            writer.writeAttribute("symbol", gas.getSymbol());
            writer.writeAttribute("density", gas.getDensity().toString());
            writer.writeAttribute("viscosity", gas.getViscosity().toString());
            writer.writeAttribute("molar_mass", gas.getMolarMass().toString());
            writer.writeAttribute("gas_constant", gas.getGasConstant().toString());
            writer.writeAttribute("spec_heat_press", gas.getSpecHeatPressure().toString());
            writer.writeAttribute("spec_heat_volume", gas.getSpecHeatVolume().toString());
            writer.writeAttribute("heat_ratio", gas.getHeatRatio().toString());
            // end element
            writer.writeEndElement();
            // Closes root, the outer element, after fluid; writeEndDocument then closes anything
            // still open.
            writer.writeEndElement();
            writer.writeEndDocument();

            writer.flush();
            // XMLStreamWriter.close does not close the underlying writer, so f stays open for the
            // flush below and is closed by the try block.
            writer.close();

            f.flush();

        } catch (XMLStreamException ex) {
            JOptionPane.showMessageDialog(
                    null, 
                    "Error saving file " + arg, 
                    "Error", 
                    JOptionPane.ERROR_MESSAGE
            );
            System.out.println("XMLStreamException: " + ex.toString());
        } catch (FileNotFoundException ex) {
            JOptionPane.showMessageDialog(
                    null, "Error loading file " + arg, 
                    "Error", 
                    JOptionPane.ERROR_MESSAGE
            );
            System.out.println("FileNotFoundException: " + ex.toString());
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(
                    null, 
                    "Error saving file " + arg, 
                    "Error", 
                    JOptionPane.ERROR_MESSAGE
            );
            System.out.println("IOException: " + ex.toString());
        }

    }

}
