package com.ixnodor.transform.design.serial.database;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.sql.SchemaException;
import com.ixnodor.transform.util.sql.connection.ConnectionInfoList;
import com.ixnodor.transform.util.sql.connection.ConnectionXML;
import com.ixnodor.transform.util.sql.schema.Schema;
import com.ixnodor.transform.util.sql.schema.Table;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Conversion of XML/Db schema Objects to data field sections.
 * It is used for importing existing database (sql) schemas,
 * DTDs and XSDs as field structures.
 */
public class Schema2DataFormat {
    /**
     * Resolved against the designer config directory.
     */
    public static final String DATABASE_DATASOURCE_XML    = "database/data-sources.xml";
    
    /** Logger related code **/
    protected static Log log = LogFactory.getLog( "com.ixnodor.transform.design.serial.database" );

    Table2SectionConverter converter;
    DesignUIContext designUIContext;
    /**
     * True until a wizard is accepted. Cancelling leaves the value from the last accepted run.
     */
    boolean insert = true;
    
        
    /**
     * Converts tables, DTDs and XSDs into DataFieldSection objects.
     */
    public interface Table2SectionConverter {
        public abstract DataFieldSection dbTable2Section(Table t);
        public abstract DataFieldSection importFromDTD(String dtdFile) throws SerialException;
        public abstract DataFieldSection importFromXSD(String xsdFile) throws SerialException;
    }
    
    /**
     * The conversion itself is done by the passed Table2SectionConverter.
     */ 
    public Schema2DataFormat(DesignUIContext designUIContext, Table2SectionConverter converter) {
        this.converter = converter;
        this.designUIContext = designUIContext;
    }

    /**
     * The function shows the add tables dialog
     */
    public DataField[] showAddTablesDialog(String defaultFolder) throws SerialException {

        InsertTableWizard insertTableWizard = new InsertTableWizard(designUIContext.getApplication().getMainWindow().getFrameWindow(), "Import Wizard", defaultFolder);
        insertTableWizard.setHelpId("Importing Field Structure from External Sources");
        ConnectionInfoList infoList = null;
        // A missing file or a read error leaves infoList null. The JDBC panel then gets no saved
        // connections, and nothing is written back later. Read errors are dropped silently.
        try {
            infoList = readConnectionInfoList();
            insertTableWizard.getJDBCTablesPanel().setConnectionInfo(infoList, null);
        } catch(Exception ex) {}
        if (insertTableWizard.showDialog()) {
            insert = insertTableWizard.shouldInsertFields();
            int selectedImportOption = insertTableWizard.getSelectedImportSource();
            Table[] tables = null;
            // The list is written back only when a file was read, so a first run without the file
            // never creates one. A write failure is only logged, and the import still goes ahead.
            if (infoList != null) {
                try {
                    writeConnectionInfoList(infoList);
                } catch(Exception ex) {
                    log.debug("Error writing data sources ", ex);
                }
            }
            switch(selectedImportOption) {
                case ImportTablePanel.IMPORT_FROM_DATABASE:
                    //Add tables from database
                    tables = insertTableWizard.getJDBCTablesPanel().getSelectedTables();                    
                    return addTables (tables);
                case ImportTablePanel.IMPORT_FROM_XML:
                    //Add tables from schema
                    tables = insertTableWizard.getSchemaTablesPanel().getSelectedTables();                
                    return addTables (tables);
                case ImportTablePanel.IMPORT_FROM_DTD:
                    //Add tables from .dtd file
                    DataFieldSection section = converter.importFromDTD(insertTableWizard.getDTDTablesPanel().getFileName());
                    return new DataField[] {section};
                case ImportTablePanel.IMPORT_FROM_XSD:
                    //Add tables from .xsd file
                    section = converter.importFromXSD(insertTableWizard.getXSDTablesPanel().getFileName());
                    return new DataField[] {section};
            }    
        }          
        // Null means the dialog was cancelled or no source was matched. Table imports with no
        // selection return an empty array instead.
        return null;
    }

    /**
     * Returns whether the fields after import should be placed at the end of fields
     * or should they replace the fields
     */
    public boolean shouldInsertFields() {
        // Meaningful only after showAddTablesDialog has been accepted.
        return insert;
    }    
    
    /**
     * Converts the given tables and their dependent tables to sections.
     *
     * @param tables the tables to be added
     */
    DataField[] addTables(Table []tables) {
        //Table will be added at root-level
        if (tables != null) {
            // A null selection gives an empty array, never null.
            Schema schema = new Schema(tables);            
            DataField []toAddFields = addSchema(schema);
            return toAddFields;
        }
        return new DataField[0];
    }

    /**
     * Returns one section per root table, with its dependents nested inside it. allTables shrinks
     * as tables are placed. A table reachable from two roots is therefore nested only under the
     * first root visited. A table that is neither a root nor reachable from one gets no section.
     */
    public DataField[] addSchema(Schema schema) {        
        List rootTableSections = new ArrayList();
        //Get a map of foreign table set
        Map foreignTablesMap = schema.prepareForeignTableMap();
        //Get all the tables which are not child tables
        List rootTables = schema.getRootTables();
        Map allTables = schema.prepareAllTablesMap();

        for (int i=0; i < rootTables.size(); i++) {
            Table table = (Table)rootTables.get(i);
            DataFieldSection section = addTableAndDependents(table, foreignTablesMap, allTables);
            rootTableSections.add(section);
        }        
        return (DataField[])rootTableSections.toArray(new DataField[rootTableSections.size()]);
    }

    /**
     * tablesLeft is keyed by table name, and a table is removed before its dependents are visited.
     * This ends cycles. For example, if A refers to B and B refers to A, A is placed and removed,
     * then B is nested under A. B's dependent A is no longer left, so it is skipped.
     */
    private DataFieldSection addTableAndDependents(Table table, Map foreignTablesMap, Map tablesLeft) {
        DataFieldSection section = converter.dbTable2Section(table);
        //Table is added
        //section is the current section      
        tablesLeft.remove(table.getName());
        //Now add all the tables which are foreign
        Set dependentTables = (Set)foreignTablesMap.get(table.getName());
        if (dependentTables != null) {
            Iterator it = dependentTables.iterator();
            while (it.hasNext()) {
                Table dependentTable = (Table)it.next();
                if (tablesLeft.containsKey(dependentTable.getName()) && dependentTable != table) {
                    //check whether the dependentTable is not already part of this
                    //particular table's hierarchy to avoid infinite loop
                    //as that has not been added as yet
                    DataFieldSection childSection = addTableAndDependents(dependentTable, foreignTablesMap, tablesLeft);
                    // Children are attached in the iteration order of the dependent set.
                    section.getSectionFormat().addSection(childSection);
                }
            }
            return section;          
        }
        else {
            return section;
        }
    }
    
    /**
     * Reads the connection information list, if any
     */ 
    static final ConnectionInfoList readConnectionInfoList() 
                throws Exception {        
        // Only the designer config directory is consulted.
        String config = HomeUtils.getConfig("designer");      
        File dbConfigFile = new File(config,DATABASE_DATASOURCE_XML);
        if (dbConfigFile.exists()) {
            ConnectionXML connectionXML = new ConnectionXML();
            ConnectionInfoList connectionInfoList = connectionXML.read(dbConfigFile.getPath());
            return connectionInfoList;
        } 
        return null;                
    }    
    
    static final void writeConnectionInfoList(ConnectionInfoList connectionInfoList) 
                throws SchemaException {
        String config = com.ixnodor.transform.util.HomeUtils.getConfig("designer");      
        File dbConfigFile = new File(config,DATABASE_DATASOURCE_XML);
        ConnectionXML connectionXML = new ConnectionXML();
        // The whole connection list is written back to the same path that readConnectionInfoList
        // reads.
        connectionXML.write(connectionInfoList, dbConfigFile.getPath());                
    }   
    
}
