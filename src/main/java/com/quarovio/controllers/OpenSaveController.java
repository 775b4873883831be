/*
 * Saves the active calculator panel to an XML file with a .pfcx extension, loads such files back
 * into whichever panel the file names, keeps a short list of recently used files, and builds the
 * body for an emailed report. Saving picks one of two XML writers: a resistance-row format for the
 * fittings-and-valves K-factor panel, or a generic format of physical values, named calculation
 * values and tabulated rows for all other panels. Loading streams the XML with StAX, selects a
 * panel from the root element's name, and then routes each child element by its name. The
 * last-opened folder and the recent-file paths are kept in a Preferences node keyed by this
 * class's name, and this node can be cleared through the preferences controller.
 */
package com.quarovio.controllers;

import com.quarovio.components.PFC_Frame;
import com.quarovio.entities.K_Resistance;
import com.quarovio.interfaces.PreferenceNodeClass;
import com.quarovio.matter.FisVal;
import com.quarovio.panels.CalculatorPanel;
import com.quarovio.panels.KFactors.KFactorFittings;
import com.quarovio.tools.DesktopTools;
import com.quarovio.tools.NumbersUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Class used to read/write calculation files and show file dialogs.
 */
public class OpenSaveController implements PreferenceNodeClass {
    private final PFC_Frame frame;
    /**
     * Default name offered in the save dialog until a file has been opened or saved, since
     * saveFile pre-selects only the name part of fileName.
     */
    private String savedFileName = "Calculation_1";
    private ArrayList<File> lastFiles = new ArrayList<>();
    /**
     * Caps how many older entries saveFileList carries over and how many keys fileListFromPrefs
     * reads back (file0 to file4).
     */
    private final static int LAST_FILES = 5; //number of saved last files
    private File fileName;
    /**
     * Set by saveFile before writing, and replaced by readXMLFile whenever a root element matches
     * a calculator panel, so both XML writers and every row setter act on this panel.
     */
    private CalculatorPanel calculator; //calculator panel that is presently used
    private String calculatorName; //name of the calculator panel that is presently used
    private final FileNameExtensionFilter filter = new FileNameExtensionFilter("Pipe flow calculation files (*.pfcx)", "pfcx");
    JFileChooser fileChooser = null;
    private String emailText = "";  
    /**
     * Holds the "fileFolder" key and the "file0", "file1"... recent-file keys, all under a user
     * node named after this class.
     */
    private Preferences prefs = Preferences.userRoot().node(OpenSaveController.class.getName());
    /**
     * Collects calculation_value attributes during one readXMLFile call and is handed to the panel
     * at the end; readXMLFile replaces it with a new map first, so values from an earlier file do
     * not carry over.
     */
    HashMap<String, String> calculationValues = new HashMap<>();
    
    public OpenSaveController(PFC_Frame frame){
        this.frame = frame;
        fileName = new File(savedFileName);
        // Registering here lets deleteAllPreferences on the preferences controller reach this
        // class's deletePreferences.
        frame.preferencesController.addPreferenceNodeClass(this);
        //creating the file chooser with the system look and feel
        LookAndFeel previousLF = UIManager.getLookAndFeel();            
        // The chooser is created while the system look and feel is active so that it takes on that
        // look, and the previous look and feel is restored right after. If switching fails, the
        // exception is swallowed and fileChooser stays null.
        try {
            // Set System L&F
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            fileChooser = new JFileChooser(new File(System.getProperty("user.home")));
            UIManager.setLookAndFeel(previousLF);
        } catch (IllegalAccessException | UnsupportedLookAndFeelException | InstantiationException | ClassNotFoundException ex) {
        } 
    }

    private void writeFile(File file, String text) {
        FileWriter pw;
        try {
            // close runs in the inner finally even if write throws, and an IOException from either
            // one shows the error dialog and skips the success dialog.
            pw = new FileWriter(file);
            try {
                pw.write(text);
            } finally {
                pw.close();
            }
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(frame, "Error saving file " + file.getName());
            return;
        }
        JOptionPane.showMessageDialog(frame, "File " + file.getName() + " saved.");
    }

    /**
     * Opens the given calculation file and adds it to the last files list.
     */
    public void openFile(File file) {
        readXMLFile(file);
        saveFileList(file);
    }
    /**
     * Opens calculation file and loads calculation to the
     * last calculator panel.
     */
    public void openFile() {
        // Starts in the folder saved by the last open or save, or in the user's home directory if
        // no folder has been saved.
        File fileFolder = new File(prefs.get("fileFolder", new File(System.getProperty("user.home")).toString()));
        fileChooser.addChoosableFileFilter(filter);
        fileChooser.setFileFilter(filter);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setCurrentDirectory(fileFolder);
        int returnVal = fileChooser.showOpenDialog(frame);
        // Only an explicit cancel ends the method here; any other return value carries on with the
        // chooser's selected file.
        if (JFileChooser.CANCEL_OPTION == returnVal) {
            return;
        }
        fileName = fileChooser.getSelectedFile();
        fileFolder = fileChooser.getCurrentDirectory();
        // Stores the folder so the next open or save dialog starts there.
        prefs.put("fileFolder", fileFolder.toString());
        frame.setTitle("Pipe flow calculators by www.vendor-site.example - " + fileName.getName().toString());
        readXMLFile(fileName);
        saveFileList(fileName);
    }

    /**
     * Saves calculation to the file selected by the user.
     * @param calculator Pipe flow calculator panel to be saved to file
     */
    public void saveFile(CalculatorPanel calculator) {
        // Same starting folder lookup as openFile, so open and save share one remembered folder.
        File fileFolder = new File(prefs.get("fileFolder", new File(System.getProperty("user.home")).toString()));
        this.calculator = calculator;
        this.calculatorName = calculator.getCalculatorName();
        fileChooser.addChoosableFileFilter(filter);
        fileChooser.setFileFilter(filter);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fileChooser.setCurrentDirectory(fileFolder);
        // Offers just the name of the last file, so the dialog shows it in the folder chosen
        // above.
        fileChooser.setSelectedFile(new File(fileName.getName()));
        int returnVal = fileChooser.showSaveDialog(frame);
        if (JFileChooser.CANCEL_OPTION == returnVal) {
            return;
        }
        fileName = fileChooser.getSelectedFile();
        fileFolder = fileChooser.getCurrentDirectory();
        prefs.put("fileFolder", fileFolder.toString());
        frame.setTitle("Pipe flow calculators by www.vendor-site.example - " + fileName.getName());
        //checking if file name extension has been added.
        if (!fileName.getAbsolutePath().endsWith(".pfcx")) {
            String shortName = fileName.getAbsolutePath();
            String longName = shortName+".pfcx";
            fileName = new File(longName);
        }
        //If calculator panel is 'K factor - fittings' special xml writer generateResistanceXMLFileSave
        if (calculator.getCalculatorName().equals("K factor - fittings and valves")) {
            writeFile(fileName, generateResistanceXMLFileSave());
        } else {
            writeFile(fileName, generateXMLFileSave());
        }
        saveFileList(fileName);
    }
    
    /**
     * Adds last opened file to the list of files and saves the file list.
     * In file preferences, the list is saved as:
     * key: "file" + i
     * value: the i-last opened file path;
     * This function loads the file list, adds new file to the file list and
     * saves the new file list.
     * @param file Calculations file to be added
     */
    private void saveFileList(File file) {
        // Rebuilds the recent list with the given file first, followed by the stored files in
        // their old order with any equal path skipped. The counter i counts only carried-over
        // files, so the list holds the new file plus at most LAST_FILES older ones; for example,
        // with five stored files and a new one, six paths are written, keys file0 to file5.
        int i = 0;
        lastFiles.clear();
        lastFiles.add(file);
        for(File f: fileListFromPrefs()) {
            if(f.equals(file)) {
                continue;
            }
            lastFiles.add(f);
            if(++i >= LAST_FILES) {
                break;
            }
        }
        fileListToPrefs(lastFiles);
    }
    /**
     * Loads the saved file list from file preferences at file location.
     */
    private ArrayList<File> fileListFromPrefs() {
        ArrayList<File> fileList = new ArrayList<>();
        for(int i=0; i<LAST_FILES; i++) {
            // Keys with no stored value are skipped, so a gap in the numbering does not stop the
            // rest of the list from loading.
            String fileName = prefs.get("file"+i, null);
            if(fileName != null) {
                fileList.add(new File(fileName));
            }
        }
        return fileList;
    }

    /**
     * Replaces the existing file list in file preferences at file location.
     * @param fileList Calculations file array list to be added
     */
    private void fileListToPrefs(ArrayList<File> fileList) {
        // Writes the list in order under keys file0, file1, and so on, overwriting the values
        // already stored under those keys.
        int i = 0;
        for(File file: fileList) {
            prefs.put("file"+i, file.toString());
            i++;
        }
    }
    
    /**
     * Reads XML calculation file and loads calculation values to pipe flow calculator
     * window (either the same or a different one from the one that was used for
     * saving the file).
     */
    private void readXMLFile(File file) {
        if(file == null) {
            return;
        }
        calculationValues = new HashMap<>();
        XMLInputFactory factory;
        XMLEventReader eventReader = null;
        FileReader fileReader = null;
        XMLEvent event;
        StartElement startElement;
        Iterator<Attribute> attributes;
        try {
            factory = XMLInputFactory.newInstance();
            // External entities and DTDs are turned off on the factory before the reader is
            // created, so neither is processed while the file is read.
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            fileReader = new FileReader(file);
            eventReader = factory.createXMLEventReader(fileReader); 
            String qName;
            while(eventReader.hasNext()) {
                event = eventReader.nextEvent();
                switch(event.getEventType()) {
                    case XMLStreamConstants.START_ELEMENT:
                        startElement = event.asStartElement();
                        qName = startElement.getName().getLocalPart();
                        //checking if it is a calculatorPanel
                        if(frame.setSelectedCalculatorPanel(qName)) {
                            frame.showCalculatorPanel();
                            calculator = frame.getSelectedCalculatorPanel();
                        }
                        else {//it is a calculation value name, not a calculator
                            //value or tabulated row value
                            if(!qName.equals("calculation_value") && !qName.equals("tabulated_row") && !qName.equals("resistance_row")) {
                                attributes = startElement.getAttributes();
                                setFisVal(qName, attributes);
                            }
                            else if(qName.equals("calculation_value")){
                                attributes = startElement.getAttributes();
                                setCalculationValues(attributes);
                            }
                            else if(qName.equals("tabulated_row")) {
                                attributes = startElement.getAttributes();
                                // getColumnNumber is given a new iterator from getAttributes, so
                                // the iterator passed as the first argument still has every
                                // attribute left to read.
                                setTableValues(attributes, getColumnNumber(startElement.getAttributes()));
                            }
                            else if(qName.equals("resistance_row")) {
                                attributes = startElement.getAttributes();
                                setResistanceValues(attributes, getColumnNumber(startElement.getAttributes()));
                            }
                        }
                    // A start element falls through into this case and stops at its break, so
                    // nothing else runs for it.
                    case XMLStreamConstants.CHARACTERS:
                        break;
                    case XMLStreamConstants.END_ELEMENT:
                        break;
                }
            }
            // Named calculation values are applied once, after the whole document has been read.
            if(calculator != null) {
                calculator.setCalculationValues(calculationValues);
            }
            else{
                com.quarovio.tools.PFCLogger.error("No calculator panel found while loading file: " + file.getAbsolutePath());
            }
        } catch (FileNotFoundException ex) {
            JOptionPane.showMessageDialog(frame, "Error loading file " + file.getName(),"Error", JOptionPane.ERROR_MESSAGE);
            System.out.println("FileNotFoundException: "+ex.toString());
            // On a missing or unreadable file, every key in this class's node is cleared,
            // including the remembered folder and the recent-file list.
            deletePreferences();
        } catch (XMLStreamException ex) {
            JOptionPane.showMessageDialog(frame, "Error loading file " + file.getName(),"Error", JOptionPane.ERROR_MESSAGE);
            System.out.println("XMLStreamException: "+ex.toString());
            deletePreferences();
        } finally {
            // Both readers are closed here whether or not parsing succeeded, and exceptions from
            // close are ignored.
            if(eventReader != null) {
                try {
                    eventReader.close();
                } catch (XMLStreamException ex) {
                }
            }
            if(fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ex) {
                }
            }
        }
    }
    /**
     * Counts the attributes, i.e. the number of columns of a row.
     * @param attributes
     * @return 
     */
    private int getColumnNumber(Iterator attributes) {
        // Consumes the iterator it is given, so the caller must pass a fresh one when the
        // attributes are needed again.
        int i=0;
        while(attributes.hasNext()) {
            attributes.next();
            i++;
        }
        return i;
    }

    /**
     * Reads one resistance row and adds it to the K-factor calculator.
     */
    private void setResistanceValues(Iterator<Attribute> attributes, int columnNumber) {
        Attribute attribute;
        String name;
        int item;
        // Each attribute name holds its column index after the underscore, e.g. "value_3" goes to
        // vals[3]; the array is sized to the attribute count, so a file written by
        // generateResistanceXMLFileSave, with value_0 to value_4, gives five slots.
        String [] vals = new String[columnNumber];
        while(attributes.hasNext()) {
            attribute = attributes.next();
            name = attribute.getName().toString();
            item = Integer.valueOf(name.substring(name.indexOf("_")+1));
            vals[item] = attribute.getValue();
        }
        ((KFactorFittings)calculator).addOneResistance(vals);        
    }

    private void setTableValues(Iterator<Attribute> attributes, int columnNumber) {
        Attribute attribute;
        String name;
        int item;
        String [] vals = new String[columnNumber];
        while(attributes.hasNext()) {
            attribute = attributes.next();
            name = attribute.getName().toString();
            item = Integer.valueOf(name.substring(name.indexOf("_")+1));
            vals[item] = attribute.getValue();
        }
        // A tabulated_row read into the K-factor fittings panel is added as a resistance, and for
        // any other panel it goes to the panel's table as one calculation row.
        if(calculator instanceof KFactorFittings) {
            ((KFactorFittings)calculator).addOneResistance(vals);
        }
        else {
            calculator.getTable().addOneCalculation(vals);
        }
    }

    private void setCalculationValues(Iterator<Attribute> attributes) {
        Attribute attribute;
        while(attributes.hasNext()) {
            attribute = attributes.next();
            calculationValues.put(attribute.getName().toString(), attribute.getValue());
        }
    }

    private void setFisVal(String qName, Iterator<Attribute> attributes) {
        // A local map of this element's attributes, separate from the calculationValues field,
        // read for the "unit", "isToInput" and "value" keys.
        HashMap<String, String> calculationValues = new HashMap<>();
        Attribute attribute;
        while(attributes.hasNext()) {
            attribute = attributes.next();
            calculationValues.put(attribute.getName().toString(), attribute.getValue());
        }
        String unit = calculationValues.get("unit");
        String isToInput = calculationValues.get("isToInput");
        String value = calculationValues.get("value");
        for(FisVal fv:calculator.getAllFisVals()) {
            // Matches the element name against each value's name with spaces removed, the same
            // form generateXMLFileSave uses when it names the element.
            if(fv.getName().replace(" ", "").equals(qName)) {
                int type = fv.getType();
                
                //types that have a unit selection
                if(type == 1 ||
                    type == 3 ||
                    type == 5)
                    {
                    // Only types 1, 3 and 5 store a unit index, and it is applied before the value
                    // is set.
                    fv.getInputer().setUnit(Integer.parseInt(unit));
                }
                fv.setValue(value);
                fv.setIsToInput(Boolean.parseBoolean(isToInput));
            }
        }
    }
    
    private String generateResistanceXMLFileSave() {
        XMLOutputFactory xMLOutputFactory;
        XMLStreamWriter xMLStreamWriter;
        StringWriter stringWriter = new StringWriter();
        try {
            xMLOutputFactory = XMLOutputFactory.newInstance();
            xMLStreamWriter = xMLOutputFactory.createXMLStreamWriter(stringWriter);
            xMLStreamWriter.writeStartDocument();
            xMLStreamWriter.writeStartElement(calculatorName.replace(" ", ""));
            for(K_Resistance k_resistance:calculator.getTable().getResistancesFromTable()){
                // The row total is the single K times the count; e.g. a single K of 0.3 with a
                // count of 4 gives 1.2, which is then rounded by NumbersUtil.
                double totalK = k_resistance.getSingleK() * k_resistance.number;
                totalK = NumbersUtil.roundToSignificantFigures(totalK);
                xMLStreamWriter.writeStartElement("resistance_row");
                // Five columns, value_0 to value_4 (name, count, single K, total K, type),
                // matching the column indexes setResistanceValues reads back.
                xMLStreamWriter.writeAttribute("value_0", String.valueOf(k_resistance.getName()));
                xMLStreamWriter.writeAttribute("value_1", String.valueOf(k_resistance.number));
                xMLStreamWriter.writeAttribute("value_2", String.valueOf(k_resistance.getSingleK()));
                xMLStreamWriter.writeAttribute("value_3", String.valueOf(totalK));
                xMLStreamWriter.writeAttribute("value_4", String.valueOf(k_resistance.getType()));
                xMLStreamWriter.writeEndElement();
            }            
            xMLStreamWriter.writeEndElement();
            xMLStreamWriter.writeEndDocument();            
        } catch (XMLStreamException e) {
            System.out.println("Error in XML parsing: " + e.toString());
        }
        // If writing throws, the error is printed and whatever was already written to the buffer
        // is still returned.
        return stringWriter.getBuffer().toString();        
    }
    /**
     * Saves calculation to xml file.
     */
    private String generateXMLFileSave(){
        XMLOutputFactory xMLOutputFactory;
        XMLStreamWriter xMLStreamWriter;
        StringWriter stringWriter = new StringWriter();
        try {
                xMLOutputFactory = XMLOutputFactory.newInstance();
                xMLStreamWriter = xMLOutputFactory.createXMLStreamWriter(stringWriter);
                xMLStreamWriter.writeStartDocument();
                xMLStreamWriter.writeStartElement(calculatorName.replace(" ", ""));
                for(FisVal fv: calculator.getAllFisVals()) {
                    xMLStreamWriter.writeStartElement(fv.getName().replace(" ", ""));
                    int type = fv.getType();
                    if(type == 1 || type == 3 || type == 5) {
                        // For types 1, 3 and 5 the selected index of the unit list is stored;
                        // other types get 0, which setFisVal never reads back for them.
                        xMLStreamWriter.writeAttribute("unit", String.valueOf(fv.getInputer().getUnitList().getSelectedIndex()));
                    } else {
                        xMLStreamWriter.writeAttribute("unit", String.valueOf(0));
                    }
                    xMLStreamWriter.writeAttribute("value", fv.getStringValue());
                    xMLStreamWriter.writeAttribute("isToInput", String.valueOf(fv.isToInput()));                       
                    xMLStreamWriter.writeEndElement();
                }
                for(Map.Entry pair: calculator.getCalculationValues().entrySet()){
                    xMLStreamWriter.writeStartElement("calculation_value");
                    // Each calculation_value element carries one attribute whose name is the map
                    // key, so readXMLFile puts it back under the same key.
                    xMLStreamWriter.writeAttribute(pair.getKey().toString(), pair.getValue().toString());
                    xMLStreamWriter.writeEndElement();
                }
                int i = 0;
                int j = 0;
                for(ArrayList<String> list: calculator.getTable().getSICalculations()){
                    xMLStreamWriter.writeStartElement("tabulated_row");
                    for(String s: list) {
                        // j restarts at 0 for every row, so each row's attributes are value_0,
                        // value_1 and so on, the form setTableValues parses back into column
                        // indexes.
                        xMLStreamWriter.writeAttribute("value_"+j, s);
                        j++;
                    }
                    i++;
                    j=0;
                    xMLStreamWriter.writeEndElement();
                }
                xMLStreamWriter.writeEndElement();
                xMLStreamWriter.writeEndDocument();
                
            } catch (XMLStreamException e) {
                System.out.println("Error in XML parsing: " + e.toString());
            }      
        return stringWriter.getBuffer().toString();
    }
    /**
     * Sends calculation email.
     * @param cp calculator panel whose results are sent
     */
    public void sendFile(CalculatorPanel cp) {
        //sending email with calculation values
        DesktopTools.sendResultsEmail("Calculation results from vendor-site.example", getEmailText(cp.getCalculatorName(), cp.getEmailReport()));    
    } 
    
    /**
     * Creates email body for the calculation of type with name calculatorName, 
     * with calculation values presented in emailReport.
     */
    public String getEmailText(String calculatorName, String emailReport) {
        StringBuilder sb = new StringBuilder();
        // The body is a heading line naming the calculator, the report text, and two fixed lines,
        // each ending in a newline.
        sb.append("Here are ").append(calculatorName).append(" results.\n\n");
        sb.append(emailReport).append("\n");
        sb.append("https://www.vendor-site.example\n");
        sb.append("https://www.vendor-site.example/download.xhtml\n");
        
        return sb.toString();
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
