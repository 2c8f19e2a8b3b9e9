package com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer;

import com.ixnodor.transform.runtime.rest.server.RestServerApplication;
import com.ixnodor.transform.runtime.rest.server.RestServerServiceDefs;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.LookupScope;

import java.util.List;

/**
 * Each section builder appends into a caller-supplied StringBuilder rather than returning text,
 * and generate(info, tags, paths, messages) combines the four builders into the final document. In
 * AbstractDocGenerator, exportMessages writes only the messages recorded through addExportMessage
 * since the last resetExportMessages, so that recording has to happen before exportMessages runs.
 */
public interface APIDocGenerator {

    /**
     * Overloaded method to replace the place holders in template with this class controlled information.
     * Gives the complete SwaggerDoc.
     * @param info string builder for info doc section.
     * @param tags for storing tags information for the swagger doc.
     * @param paths for getting the paths from RestStandardService of various AbstractRestService.
     * @param messages to generate the model section of the swagger doc.
     * @return swagger doc as string.
     */

    String generate(StringBuilder info, StringBuilder tags, StringBuilder paths, StringBuilder messages);

    /**
     * Overloaded method to replace the place holders in template with this class controlled information.
     * Gives the complete SwaggerDoc.
     * @param restServiceDefs list of RestServiceDefs
     * @param cartridge for which Swagger doc is going to be generated
     * @return swagger doc as string
     * @throws APIDocException
     */
    String generate(List<RestServerServiceDefs> restServiceDefs, LookupScope cartridge) throws APIDocException;


    /**
     * Overloaded method that iterates through RestServiceDefs and its associated AbstractRestService and generates the tags for swagger doc.
     * @param restServiceDefs list of RestServiceDefs
     * @param toRet to put the tag information into toRet
     */
    void generateTags(List<RestServerServiceDefs> restServiceDefs, StringBuilder toRet);

    /**
     * Overloaded method that will generate the paths section of the swagger doc.
     * @param restServiceDefs list of RestServiceDefs
     * @param cartridge for which Swagger doc is going to be generated
     * @param toRet StringBuilder to append the paths section of swagger doc
     * @throws APIDocException
     */
    void generatePaths(List<RestServerServiceDefs> restServiceDefs, LookupScope cartridge, StringBuilder toRet) throws APIDocException;


    /**
     * Overloaded method to write all information from the RestApplication to generate the info section in the swagger doc.
     * @param restApplication Application which needs to be written in the info section along with Serveres section.
     * @param toRet
     */
    void generateInfo(RestServerApplication restApplication, StringBuilder toRet);

    /**
     * Writes the tag information from the RestServiceDefs and associated RestServices.
     * @param restServiceDefs
     * @param documentBuffer to get the tag list from RestService
     */
    void writeTags(RestServerServiceDefs restServiceDefs, StringBuilder documentBuffer);

    /**
     * Overloaded method that iterates through RestServiceDefs AbstractRestOperations to generate the paths section in swagger doc.
     * @param restServiceDefs
     * @param cartridge
     * @param toRet
     * @throws APIDocException
     */
    void writePaths(RestServerServiceDefs restServiceDefs, LookupScope cartridge, StringBuilder toRet) throws APIDocException;

    /**
     * Overloaded method to generate schemas for FLD present in MES in this entire deployment.
     * @param cartridge information to be stored.
     * @param toRet to build the schemas for the messages present in the deployment.
     * @throws APIDocException
     */
    void exportMessages(LookupScope cartridge, StringBuilder toRet) throws APIDocException;
}
