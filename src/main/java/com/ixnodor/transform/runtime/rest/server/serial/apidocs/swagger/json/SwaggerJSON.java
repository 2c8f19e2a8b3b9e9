package com.ixnodor.transform.runtime.rest.server.serial.apidocs.swagger.json;

import com.ixnodor.transform.runtime.rest.server.serial.apidocs.Mes;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.swagger.AbstractSwagger;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer.APIDocException;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer.AbstractDocGenerator;
import com.ixnodor.transform.util.writer.json.JSONWriter;

/**
 * JSON sections sit one indent level deeper than in SwaggerYAML: info at 1, and tags, paths and
 * messages at 2.
 */
public class SwaggerJSON extends AbstractSwagger {
    /**
     * Constructor for SwaggerJSON
     * @param hostName for which Swagger doc is generated
     * @param serviceBasePath for which Swagger doc is generated
     */
    public SwaggerJSON(String hostName, String serviceBasePath) {
        super(hostName, serviceBasePath);
        // Assigned after the base constructor returns, so code run from that constructor cannot
        // use this writer.
        this.documentWriter = new JSONWriter();
    }

    /**
     * Resets the path indentation.
     */
    @Override
    protected void resetPathIndent() {
        documentWriter.resetIndent(2);
    }

    /**
     * Resets the info indentation.
     */
    @Override
    protected void resetInfoIndent() {
        documentWriter.resetIndent(1);
    }

    /**
     * Resets the exportMessage indentation.
     */
    @Override
    protected void resetExportMessageIndent() {
        documentWriter.resetIndent(2);
    }

    /**
     * Exports the swagger document for Swagger JSON.
     * @param def Mes object
     * @param ignoreAdditionalFields enum of ADDITIONAL_FIELD_MESSAGE
     * @return Swagger document as string
     * @throws APIDocException when input for schema is invalid.
     */
    @Override
    protected String exportAsDocumentSchema(Mes def, AbstractDocGenerator.ADDITIONAL_FIELD_MESSAGE ignoreAdditionalFields) throws APIDocException {
        return def.exportAsJSONSchema(documentWriter, ignoreAdditionalFields);
    }

    /**
     * Resets the Tag indentation.
     */
    @Override
    protected void resetTagIndent() {
        documentWriter.resetIndent(2);
    }
}
