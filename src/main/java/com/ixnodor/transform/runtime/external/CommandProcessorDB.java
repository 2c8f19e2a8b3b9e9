/*
 * Loads command processor properties through a JDBC connection. read selects the rows of the
 * Properties table whose entity column equals "CommandProcessor", turns each row's name and value
 * columns into a PropertyConfig, and replaces the configuration's property list with the result.
 */
package com.ixnodor.transform.runtime.external;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CommandProcessorDB {
    //Entities
    public static final String inputHandlerTable = "InputHandler";
    public static final String outputHandlerTable = "OutputHandler";
    public static final String errorHandlerTable = "ErrorHandler";
    public static final String inputDefTable = "InputDef";
    public static final String outputDefTable = "OutputDef";
    public static final String agentTable = "Agent";
    public static final String propertiesTable = "Properties";
    public static final String contextPropertiesTable = "ContextProperties";

    public static final String CPEntity = "CommandProcessor";

    public static void read(Connection connection, CommandProcessorConfigurationImpl config) throws SQLException {
        readCommandProcessorProperties(connection, config);
    }

    private static void readCommandProcessorProperties(Connection connection, CommandProcessorConfigurationImpl config) throws SQLException {

        // setProperties runs only after every row is read, so an SQLException leaves the existing
        // property list in place.
        List properties = readProperties(connection, CPEntity);
        config.setProperties(properties);
    }

    private static List readProperties(Connection connection, String entityName) throws SQLException {
        List props = new ArrayList();
        // Only the entity is bound as a parameter; the table name is a constant joined into the
        // SQL. Try-with-resources closes the statement and result set, while the connection stays
        // open for the caller.
        try (PreparedStatement stmt = connection.prepareStatement("Select * from " + propertiesTable + " where entity=?")) {
            stmt.setString(1, entityName);
            try (ResultSet resultSet = stmt.executeQuery()) {
                // Rows come in whatever order the database returns, since the query has no ORDER
                // BY; no rows gives an empty list.
                while (resultSet.next()) {
                    String name = resultSet.getString("name");
                    String value = resultSet.getString("value");
                    props.add(new PropertyConfig(name, value));
                }
            }
        }
        return props;
    }
}
