/*
 * Runs the schema generator: a modal wizard lets the user pick tables over a connection, then
 * choose a dialect and an output file, and the chosen tables are gathered into a Schema and
 * written as schema XML or as SQL. The static main reads the connection list from a connection XML
 * file and the data source name from system properties. It then starts the wizard with no parent
 * frame and exits the process once the wizard returns.
 */
package com.ixnodor.transform.util.sql.ui;

import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.sql.DialectManager;
import com.ixnodor.transform.util.sql.SchemaException;
import com.ixnodor.transform.util.sql.connection.ConnectionInfoList;
import com.ixnodor.transform.util.sql.connection.ConnectionXML;
import com.ixnodor.transform.util.sql.schema.Schema;
import com.ixnodor.transform.util.sql.schema.SchemaSQL;
import com.ixnodor.transform.util.sql.schema.SchemaXML;
import com.ixnodor.transform.util.sql.schema.Table;

import java.awt.Frame;
import java.io.File;

public class SchemaGenerator {
    /**
     * May be null, in which case the wizard's tables panel gets no preset connection data.
     */
    ConnectionInfoList infoList;
    String dataSource; 

    public SchemaGenerator(ConnectionInfoList infoList, String dataSource) {
        this.infoList = infoList;
        this.dataSource = dataSource;
    }

    public void run(Frame frame) {
        SchemaGeneratorWizard schemaGeneratorWizard = new SchemaGeneratorWizard(frame, "Schema Generator", true);
        // A null list, as main passes when the connection file can't be read, leaves the tables
        // panel with no connection data filled in.
        if(infoList != null) {
            schemaGeneratorWizard.getJDBCTablesPanel().setConnectionInfo(infoList, dataSource);
        }
        schemaGeneratorWizard.showDialog(); 
        // Nothing is written when the dialog is cancelled. Any failure while collecting tables or
        // writing is shown in an error dialog and does not reach the caller.
        if (schemaGeneratorWizard.isOK()) {
            try {
                Table[] tables = schemaGeneratorWizard.getJDBCTablesPanel().getSelectedTables();
                Schema schema = new Schema();
                schema.addTables(tables);
                SchemaFileSelectionPanel fileSelectionPanel = schemaGeneratorWizard.getFileSelectionPanel();
                writeSchemaXML(schema, fileSelectionPanel.getDialect(), fileSelectionPanel.getOutputFileName());
            } catch (Exception e) {
                DetailMessagePane.showDetailErrorMessage(null , e);
            }
        }
    }

    void writeSchemaXML(Schema schema, String dialect, String fileName) throws SchemaException {
        // The dialect name picks the format. A name DialectManager doesn't know (getDialect
        // returns null) produces schema XML, and a known one produces SQL through SchemaSQL for
        // that dialect.
        if(DialectManager.getDialect(dialect)==null){
            SchemaXML schemaXML = new SchemaXML();
            schemaXML.write(schema, fileName);
        }else{
            SchemaSQL schemaSQL = new SchemaSQL();
            schemaSQL.write(schema, fileName, dialect, true);
        }
    }

    public static void main(String[] arg) throws Exception {
        HomeUtils.setHomes("designer");
        
        ConnectionInfoList infoList = null;
        try {
            infoList = getConnectionInfoList();
        } catch(Exception e) {}
        SchemaGenerator sg = new SchemaGenerator(infoList, getDataSourceName());
        sg.run(null);
        System.exit(0);
    }
    
    public static final ConnectionInfoList getConnectionInfoList() throws Exception {
        // Falls back to db.xml in the working directory when the db.xml property is unset. The
        // name goes through StringUtils.replaceSystemPropertyInString before the existence check,
        // and a missing file raises IllegalArgumentException.
        String xmlFile = System.getProperty("db.xml");
        if( xmlFile== null) {
            xmlFile = "db.xml";
        }
        xmlFile = StringUtils.replaceSystemPropertyInString(xmlFile);
        if(!new File(xmlFile).exists()) {
            throw new IllegalArgumentException("File not found "+xmlFile);
        }
        ConnectionXML connectionXML = new ConnectionXML();
        ConnectionInfoList connectionInfoList = connectionXML.read(xmlFile);
        return connectionInfoList;
    }        

    public static String getDataSourceName() {
        String dataSource = System.getProperty("db.datasource");
        // Null when the db.datasource property isn't set.
        return dataSource; 
    }
}
