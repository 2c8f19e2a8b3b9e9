package com.ixnodor.transform.runtime.rest.server.serial.apidocs.swagger.yaml;

import com.ixnodor.transform.runtime.rest.server.serial.apidocs.Mes;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.swagger.AbstractSwagger;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer.APIDocException;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer.AbstractDocGenerator;
import com.ixnodor.transform.util.writer.yaml.YAMLWriter;

/**
 * YAML sections start one indent level shallower than in SwaggerJSON: info at the top level 0, and
 * tags, paths and messages at 1.
 */
public class SwaggerYAML extends AbstractSwagger {

    /**
     * Constructor for SwaggerYAML
     * @param hostName for which Swagger doc is generated
     * @param serviceBasePath for which Swagger doc is generated
     */
    public SwaggerYAML(String hostName, String serviceBasePath) {
        super(hostName, serviceBasePath);
        // Assigned after the base constructor returns, so code run from that constructor cannot
        // use this writer.
        this.documentWriter = new YAMLWriter();
    }

    /**
     * Resets the info indentation.
     */
    @Override
    protected void resetInfoIndent() {
        documentWriter.resetIndent(0);
    }

    /**
     * Resets the path indentation.
     */
    @Override
    protected void resetPathIndent() {
        documentWriter.resetIndent(1);
    }

    /**
     * Resets the exportMessage indentation.
     */
    @Override
    protected void resetExportMessageIndent() {
        documentWriter.resetIndent(1);
    }

    /**
     * Exports the swagger document for YAML.
     * @param def Mes object
     * @param ignoreAdditionalFields enum of ADDITIONAL_FIELD_MESSAGE
     * @return Swagger document as string
     * @throws APIDocException when input for schema is invalid.
     */
    @Override
    protected String exportAsDocumentSchema(Mes def, AbstractDocGenerator.ADDITIONAL_FIELD_MESSAGE ignoreAdditionalFields) throws APIDocException {

        // Writes the message schema with this generator's YAML writer, passing the
        // additional-field mode through unchanged.
        String stringToReturn = def.exportAsYAMLSchema(documentWriter, ignoreAdditionalFields);
        return stringToReturn;
    }

    /**
     * Resets the Tag indentation.
     */
    @Override
    protected void resetTagIndent() {
        documentWriter.resetIndent(1);
    }
}
