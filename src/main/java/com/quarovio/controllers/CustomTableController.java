package com.quarovio.controllers;

import com.quarovio.components.PFC_Frame;
import com.quarovio.entities.Fluid;
import com.quarovio.entities.GasType;
import com.quarovio.entities.LiquidType;
import com.quarovio.interfaces.PreferenceNodeClass;
import com.quarovio.xml.TableXML;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class CustomTableController extends TableXML implements PreferenceNodeClass {

    private File fileName;

    private final FileNameExtensionFilter filter = new FileNameExtensionFilter(
        "Custom fluid properties (*.cfpx)", "cfpx");
    JFileChooser fileChooser = null;
    /**
     * One node per user, named after this class. deletePreferences clears every key in it.
     */
    private Preferences prefs = Preferences.userRoot().node(CustomTableController.class.getName());

    HashMap<String, String> calculationValues = new HashMap<>();

    public static final String FILE_FOLDER = "customFluidFolder";
    public static final String FILE_KEY_GAS = "customGasFile";
    public static final String FILE_KEY_LIQUID = "customLiquidFile";
    private static final String FILE_NOT_FOUND = "fileNotFound";
    private static final String FILE_NAME_GAS = "custom_gas.cfpx";
    private static final String FILE_NAME_LIQUID = "custom_liquid.cfpx";
    public static final String FILE_KEY_PUMP = "pumpFile";

    /**
     * Static, so the flags are shared by every instance, gas and liquid alike, and keep their
     * value for the life of the JVM.
     */
    private static boolean savedPrefsFileExists = true;
    private static boolean savedPrefsFileValid = true;


    public CustomTableController() {
        // Registers this instance with the frame's preferences controller as a
        // PreferenceNodeClass.
        PFC_Frame.preferencesController.addPreferenceNodeClass(this);

        LookAndFeel previousLF = UIManager.getLookAndFeel();
        try {
            // The file chooser is created with the system look & feel, then the previous one is restored.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            // The chooser is built while the system look and feel is active, so it keeps the
            // native appearance after the previous one is restored.
            fileChooser = new JFileChooser(new File(System.getProperty("user.home")));
            UIManager.setLookAndFeel(previousLF);
        }
        catch (IllegalAccessException | UnsupportedLookAndFeelException | InstantiationException |
                ClassNotFoundException e) {
        }
    }


    public void loadFromPreferences(Fluid fluid, String fileKey) {
        // The stored path is compared by its last name part against "fileNotFound". If no path is
        // stored, fileName falls back to the default name in the working directory and nothing is
        // read.
        fileName = new File(prefs.get(fileKey, FILE_NOT_FOUND));
        if (fileName.getName().equals(FILE_NOT_FOUND)) {
            if (fileKey.equals(FILE_KEY_GAS)) {
                fileName = new File(FILE_NAME_GAS);
            }
            else if (fileKey.equals(FILE_KEY_LIQUID)) {
                fileName = new File(FILE_NAME_LIQUID);
            }
            return;
        }

        readXMLFile(fileName, fluid, fileKey);

    }

    /**
     * Opens a dialog whereby the user can browse for a file to open.
     *
     * @param fileKey the file key, either "customGasFile" or "customLiquidFile", depending on what this
     *                method was called from
     *
     * @return true if the user selected a file to open, or false if the user cancelled the dialog
     */
    public boolean openFile(String fileKey) {
        // Falls back to the user's home directory when no folder has been stored yet.
        File fileFolder = new File(prefs.get(FILE_FOLDER, new File(System.getProperty("user.home")).toString()));

        fileChooser.addChoosableFileFilter(filter);
        fileChooser.setFileFilter(filter);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setCurrentDirectory(fileFolder);

        if (JFileChooser.CANCEL_OPTION == fileChooser.showOpenDialog(null)) {
            // User cancelled dialog.
            return false;
        }
        else {
            fileName = fileChooser.getSelectedFile();
            fileFolder = fileChooser.getCurrentDirectory();
            // The folder and chosen file are stored before any read, so the next dialog opens in
            // the same place.
            prefs.put(FILE_FOLDER, fileFolder.toString());
            prefs.put(fileKey, fileName.toString());
            // A file the user chose starts with no failed reads.
            savedPrefsFileExists = true;
            savedPrefsFileValid = true;

            return true;
        }
    }

    /**
     * Saves the properties of all fluids to the file stored for <code>key</code>, or asks for a file if none is stored.
     *
     * @param allFluids the list with all <code>GasType</code> or <code>LiquidType</code> objects to be saved
     * @param key       either "customGasFile" or "customLiquidFile"
     */
    public void saveFile(List<? extends Fluid> allFluids, String key) {
        // getFileName returns a File named "fileNotFound" only when no path is stored for this
        // key. For any key other than gas or liquid, it returns whatever fileName already held.
        if (getFileName(key).toString().equals(FILE_NOT_FOUND)) {
            /*
             * Possible scenarios when getFileName(fileKey) returns this string:
             * - The user wants to save a new custom fluid, i.e. there is none in use yet.
             */
            saveAs(allFluids, key);
        }
        else {
            /*
             * Possible scenarios here:
             * - The user has one custom fluid and has modified properties of that fluid and wants to save the changes.
             * - The user has chosen a custom fluid previously and wants to add more gas properties to that fluid.
             */
            saveXMLFile(getFileName(key), allFluids, key);
        }
    }


    /**
     * Saves the properties of the fluid to a file.
     *
     * @param allFluids the list with all <code>GasType</code> or <code>LiquidType</code> objects to be saved
     * @param key       either "customGasFile" or "customLiquidFile"
     */
    private void saveAs(List<? extends Fluid> allFluids, String key) {
        File fileFolder = new File(prefs.get(FILE_FOLDER, new File(System.getProperty("user.home")).toString()));

        fileChooser.addChoosableFileFilter(filter);
        fileChooser.setFileFilter(filter);
        // Unlike openFile, the save dialog also allows directories to be selected.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fileChooser.setCurrentDirectory(fileFolder);

        if (JFileChooser.CANCEL_OPTION == fileChooser.showSaveDialog(null)) {
            // User cancelled dialog.
            return;
        }
        else {
            fileName = fileChooser.getSelectedFile();
            fileFolder = fileChooser.getCurrentDirectory();
            prefs.put(FILE_FOLDER, fileFolder.toString());

            // The suffix check is case-sensitive. For example, "mix.CFPX" is saved as
            // "mix.CFPX.cfpx".
            if (!fileName.getAbsolutePath().endsWith(".cfpx")){
                String shortName = fileName.getAbsolutePath();
                String longName = shortName + ".cfpx";
                fileName = new File(longName);
            }

            // The path is stored after the suffix is added, so a later loadFromPreferences finds
            // the file that was actually written.
            prefs.put(key, fileName.toString());
            savedPrefsFileExists = true;
            savedPrefsFileValid = true;

            saveXMLFile(fileName, allFluids, key);
        }
    }


    /**
     * Returns the file of the custom fluid stored in the preferences for the given key.
     * If no file is stored, the returned file is named "fileNotFound".
     *
     * @param key either "customGasFile" or "customLiquidFile"
     *
     * @return the stored custom fluid file
     */
    private File getFileName(String key) {
        if (key.equals(FILE_KEY_GAS)) {
            fileName = new File(prefs.get(FILE_KEY_GAS, FILE_NOT_FOUND));
        }
        else if (key.equals(FILE_KEY_LIQUID)) {
            fileName = new File(prefs.get(FILE_KEY_LIQUID, FILE_NOT_FOUND));
        }
        return fileName;
    }


    /**
     * This reads whatever file fileName last pointed to, as set by openFile, saveAs,
     * loadFromPreferences or getFileName.
     */
    public boolean readXMLFile(Fluid fluid, String fluidType) {
        return readXMLFile(fileName, fluid, fluidType);
    }


    /**
     * Method for reading calculation values from XML file.
     */
    private boolean readXMLFile(File file, Fluid fluid, String fluidType) {
        HashMap<String, String> values = new HashMap<>();

        // Both static flags must be false before this gives up, so it takes a failed read (missing
        // or unparseable file) plus a wrong-type root in this run. Once both are false, every
        // later read clears the preferences and returns false, until the user opens or saves a
        // file, which sets them back to true.
        if ((!savedPrefsFileExists && !savedPrefsFileValid)) {
            /*
             * If reading from the saved preferences file (i.e. the file that holds the last custom fluid properties
             * file path) fails more than once, the custom properties files is invalid and no longer shown in the
             * "load" submenus of "custom gas" and "custom liquid".
             */
            deletePreferences();
            return false;
        }

        FileInputStream inputStream = null;
        XMLEventReader eventReader = null;
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // DTD processing and external entities are turned off, so the parser does not resolve
            // entities from outside the file.
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            inputStream = new FileInputStream(file);
            eventReader = factory.createXMLEventReader(inputStream);

            // End elements and all other event types are skipped; only start elements carry data.
            while(eventReader.hasNext()){
                XMLEvent event = eventReader.nextEvent();
                switch(event.getEventType()){
                    case XMLStreamConstants.START_ELEMENT:
                        StartElement startElement = event.asStartElement();
                        String qName = startElement.getName().getLocalPart();
                        if (qName.equals("root")) {
                            Attribute typeAttribute = startElement.getAttributeByName(new QName("type"));
                            // The root "type" must equal the fluidType passed in. The writer
                            // stores the file key there, so callers pass "customGasFile" or
                            // "customLiquidFile".
                            if (typeAttribute == null || !typeAttribute.getValue().equals(fluidType)) {
                                savedPrefsFileValid = false;
                                JOptionPane.showMessageDialog(null, "Error loading file " + fileName + ". The file is not " +
                                        "for the selected fluid type.", "Error", JOptionPane.ERROR_MESSAGE);
                                System.out.println("Wrong file name in CustomTableController.");
                                return false;
                            }
                        }
                        else {
                            // Every start element other than "root" is taken as one fluid, at any
                            // depth, and gives one createFluid call.
                            Iterator<Attribute> attributes = startElement.getAttributes();
                            // The same map is cleared and refilled for each element, so it holds
                            // only the current element's attributes.
                            values.clear();
                            while (attributes.hasNext()) {
                                Attribute attribute = attributes.next();
                                // The keys are the attribute names exactly as written in
                                // generateXMLFileSave, such as "molar_mass" and "spec_heat_press".
                                values.put(attribute.getName().toString(), attribute.getValue());
                            }
                            fluid.createFluid(values);
                        }
                        break;
                    case XMLStreamConstants.END_ELEMENT:
                        break;
                }
            }
        } catch (XMLStreamException ex) {
            System.out.println("XMLStreamException: " + ex.toString());
            // A missing or unreadable file clears this whole preferences node. That removes the
            // stored folder and both custom fluid paths, not just this key.
            savedPrefsFileExists = false;
            deletePreferences();
            JOptionPane.showMessageDialog(null, "Error loading file " + fileName, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (FileNotFoundException ex) {
            System.out.println("FileNotFoundException: " + ex.toString());
            savedPrefsFileExists = false;
            deletePreferences();
            JOptionPane.showMessageDialog(null, "Error loading file " + fileName, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        } finally {
            if (eventReader != null) {
                try {
                    eventReader.close();
                } catch (XMLStreamException ex) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                }
            }
        }
        return true;
    }



    /**
     * Writes the given fluids as XML to the file <code>fileName</code>.
     */
    private void saveXMLFile(File fileName, List<? extends Fluid> fluids, String fluidType) {
        try {
            FileWriter pw = new FileWriter(fileName);
            try {
                pw.write(generateXMLFileSave(fluids, fluidType));
            } finally {
                pw.close();
            }
            JOptionPane.showMessageDialog(null, "File saved");
        }
        catch (IOException ex) {
            JOptionPane.showMessageDialog(null, "Error saving file " + fileName.getName());
        }
    }


    /**
     * Generates an XML string.
     *
     * @return a string in XML-syntax format.
     */
    private String generateXMLFileSave(List<? extends Fluid> fluids, String fluidType) {
        StringWriter stringWriter = new StringWriter();
        try {
            XMLOutputFactory xMLOutputFactory = XMLOutputFactory.newInstance();
            XMLStreamWriter xMLStreamWriter = xMLOutputFactory.createXMLStreamWriter(stringWriter);
            xMLStreamWriter.writeStartDocument();
            xMLStreamWriter.writeStartElement("root");
            xMLStreamWriter.writeAttribute("type", fluidType);

            // The type is matched against the literal key strings. Any other type writes a root
            // with no fluid children. Each list element must match the branch's cast, or a
            // ClassCastException follows.
            if (fluidType.equals("customGasFile")) {
                for (Fluid fluid : fluids) {
                    xMLStreamWriter.writeStartElement("fluid");
                    xMLStreamWriter.writeAttribute("name", ((GasType) fluid).getName());
                    xMLStreamWriter.writeAttribute("symbol", ((GasType) fluid).getSymbol());
                    xMLStreamWriter.writeAttribute("density", ((GasType) fluid).getDensity().toString());
                    xMLStreamWriter.writeAttribute("viscosity", ((GasType) fluid).getViscosity().toString());
                    xMLStreamWriter.writeAttribute("molar_mass", ((GasType) fluid).getMolarMass().toString());
                    xMLStreamWriter.writeAttribute("gas_constant", ((GasType) fluid).getGasConstant().toString());
                    xMLStreamWriter.writeAttribute("spec_heat_press", ((GasType) fluid).getSpecHeatPressure().toString());
                    xMLStreamWriter.writeAttribute("spec_heat_volume", ((GasType) fluid).getSpecHeatVolume().toString());
                    xMLStreamWriter.writeAttribute("heat_ratio", ((GasType) fluid).getHeatRatio().toString());
                    xMLStreamWriter.writeEndElement();
                }
            }
            else if (fluidType.equals("customLiquidFile")) {
                for (Fluid fluid : fluids) {
                    xMLStreamWriter.writeStartElement("fluid");
                    xMLStreamWriter.writeAttribute("name", ((LiquidType) fluid).getName());
                    xMLStreamWriter.writeAttribute("symbol", ((LiquidType) fluid).getSymbol());
                    xMLStreamWriter.writeAttribute("density", ((LiquidType) fluid).getDensity().toString());
                    xMLStreamWriter.writeAttribute("viscosity", ((LiquidType) fluid).getViscosity().toString());
                    xMLStreamWriter.writeAttribute("molar_mass", ((LiquidType) fluid).getMolarMass().toString());
                    xMLStreamWriter.writeAttribute("spec_heat", ((LiquidType) fluid).getSpecHeat().toString());
                    xMLStreamWriter.writeEndElement();
                }
            }

            xMLStreamWriter.writeEndElement();
            xMLStreamWriter.writeEndDocument();
        }
        catch (XMLStreamException e) {
            System.out.println("Error in XML parsing: " + e.toString());
        }

        // On a stream error, the text written so far is returned as is.
        return stringWriter.getBuffer().toString();
    }


    @Override
    public void deletePreferences() {
        try {
            prefs.clear();
        } catch (BackingStoreException ex) {
            System.out.println("Error when trying to delete preferences: " + ex.toString());
        }
    }

}
