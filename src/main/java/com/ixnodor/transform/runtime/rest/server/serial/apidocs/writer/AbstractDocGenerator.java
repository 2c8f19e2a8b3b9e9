package com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer;

import com.ixnodor.transform.runtime.rest.AbstractRestOperation;
import com.ixnodor.transform.runtime.rest.AbstractRestParameter;
import com.ixnodor.transform.runtime.rest.AbstractRestService;
import com.ixnodor.transform.runtime.rest.server.RestAccessTagInfo;
import com.ixnodor.transform.runtime.rest.server.RestServerApplication;
import com.ixnodor.transform.runtime.rest.server.RestServerOperation;
import com.ixnodor.transform.runtime.rest.server.RestServerService;
import com.ixnodor.transform.runtime.rest.server.RestServerServiceDefs;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.AbstractConstant;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.Fld;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.LookupScope;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.Mes;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.Vars;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.writer.AbstractWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is for generating the .json and .yaml swagger doc
 *
 */


public abstract class AbstractDocGenerator<T extends AbstractWriter> implements APIDocGenerator {

    /**
     * Generic writer
     */
    protected T documentWriter;


    /**
     * Messages recorded since the last resetExportMessages, by name. The value is true when
     * additional fields are to be ignored.
     */
    protected Map<String, Boolean> messagesMap = new SequencedHashMap();

    /**
     * Messages moved here by resetExportMessages. addExportMessage and exportMessages consult it
     * so that a message is not written twice in the same form.
     */
    protected Map<String, Boolean> exportMessagesMap = new SequencedHashMap();

    protected Set<RestAccessTagInfo> accessTagSet;

    /**
     * Keyed by service or operation. A service maps to true when its own tags matched and false
     * otherwise; operations are put only with true.
     */
    protected Map<Object, Boolean> accessTagStatusMap = new HashMap<>();

    public static final String DEFAULT_HOST_NAME = "www.apidocs.example";

    /**
     * ALL is the first export of a message keeping additional fields.
     * MESSAGE_WITHOUT_ADDITIONAL_FIELD is the first export ignoring them.
     * MESSAGE_WITH_ADDITIONAL_FIELD is a later export of a message first written without them.
     */
    public static enum ADDITIONAL_FIELD_MESSAGE {
        ALL,
        MESSAGE_WITHOUT_ADDITIONAL_FIELD,
        MESSAGE_WITH_ADDITIONAL_FIELD
    }

    public void setAccessTagSet(Set<RestAccessTagInfo> accessTagSet) {
        this.accessTagSet = accessTagSet;
    }

    /**
     * True when any tag in accessTags is also requested, and null accessTags gives false.
     * accessTagSet is dereferenced here, so callers check isAccessTagSetEmpty first.
     */
    protected boolean isAccessTagsMatched(Set<RestAccessTagInfo> accessTags) {
        if (accessTags != null) {
            for (RestAccessTagInfo restAccessTagInfo : accessTags) {
                if (accessTagSet.contains(restAccessTagInfo)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isAccessTagSetEmpty() {
        return accessTagSet == null || accessTagSet.isEmpty();
    }

    /**
     * Records a message to be exported, unless it is already recorded or exported; a later request
     * that keeps the additional fields overrides an earlier one that ignores them.
     *
     * @param messageName           to store the messageDef
     * @param ignoreAdditionalField to determine if the additional fields are to be ignored or not
     */
    protected void addExportMessage(String messageName, boolean ignoreAdditionalField) {
        // Example for one name: (true) records true, then (false) overwrites it with false, then
        // (true) leaves false. Once the name is exported, a true request is dropped and a false
        // one is recorded again.
        if (!exportMessagesMap.containsKey(messageName) && !messagesMap.containsKey(messageName)) {
            messagesMap.put(messageName, ignoreAdditionalField);
        } else if (!ignoreAdditionalField) {
            messagesMap.put(messageName, ignoreAdditionalField);
        }
    }

    /**
     * This method exports the messages to exportMessagesMap from messageMap and clears message map
     */
    public void resetExportMessages() {
        // Copy before clearing. A name already exported takes the flag of its latest pending
        // request.
        exportMessagesMap.putAll(messagesMap);
        messagesMap.clear();
    }

    /**
     * Checks the whether the service should be written or not
     *
     * @param service
     * @return true for some post conditions
     */
    protected boolean isServiceWritable(RestServerService service) {
        //Not generating for service with exclude
        if (service.isExcluded()) {
            return false;
        }
        //If FLD doesn't have tagAccessDef then tag information will not be shown
        if (!isTaggingApplied(service)) {
            return true;
        }
        //Not generating for service with AccessTagParam and null input tags
        if (isAccessTagSetEmpty()) {
            return false;
        }
        //For generating doc only for input tags
        if (isAccessTagsMatched(service.getAccessTags())) {
            // The service's own tags matched, so every one of its operations is written; see
            // isOperationWritable.
            accessTagStatusMap.put(service, true);
            return true;

        }
        boolean isWritable = false;
        //Generating only for the operations whose tags match
        for (AbstractRestOperation operation : service.getRestOperations()) {
            if (isAccessTagsMatched(((RestServerOperation) operation).getAccessTags())) {
                accessTagStatusMap.put(operation, true);
                isWritable = true;
            }

        }
        // Recorded even when no operation matched, because isOperationWritable unboxes this entry
        // and a missing one would throw.
        accessTagStatusMap.put(service, false);
        return isWritable;
    }

    /**
     * Returns that tagging is applied for resource
     *
     * @param object tagging will be check with respect to service or operation
     * @return
     */
    protected boolean isTaggingApplied(Object object) {
        // Requesting ALL_TAG turns tag filtering off for every service and operation.
        if (this.accessTagSet != null && this.accessTagSet.contains(RestAccessTagInfo.ALL_TAG)) {
            return false;
        }
        RestServerServiceDefs restServiceDef;
        if (object instanceof RestServerService) {
            restServiceDef = (RestServerServiceDefs) ((RestServerService) object).getServiceDefs();
        } else {
            restServiceDef = (RestServerServiceDefs) ((RestServerOperation) object).getRestService().getServiceDefs();
        }
        // Filtering applies only when the service definitions declare at least one access tag.
        return !restServiceDef.getAccessTagDef().getAccessTags().isEmpty();

    }

    /**
     * Checks the whether operation should be written or not
     *
     * @param operation
     * @return true for some post condition
     */
    protected boolean isOperationWritable(RestServerOperation operation) {
        //Not generating for excluded operation
        if (operation.isExcluded()) {
            return false;
        }
        //If FLD doesn't have tagAccessDef then tag information will not be shown
        if (!isTaggingApplied(operation)) {
            return true;
        }
        //Not generating when no access tags are given
        if (isAccessTagSetEmpty()) {
            return false;
        }
        //For generating doc for operation whose service matched the access tags
        if (accessTagStatusMap.get(operation.getRestService())) {
            return true;
        }
        // Operations are stored only with true, so their presence means their own tags matched.
        return accessTagStatusMap.containsKey(operation);
    }

    /**
     * Joins the two parts with exactly one slash, trimming at most one slash from each side:
     * ("/orders/", "/{id}") gives "/orders/{id}". If either part is empty, the other is returned
     * unchanged.
     */
    protected static String mergePath(String servicePath, String operationPath) {
        if (StringUtils.isEmpty(servicePath)) {
            return operationPath;
        }
        if (StringUtils.isEmpty(operationPath)) {
            return servicePath;
        }

        if (servicePath.endsWith("/")) {
            servicePath = servicePath.substring(0, servicePath.length() - 1);
        }
        if (operationPath.startsWith("/")) {
            operationPath = operationPath.substring(1);
        }
        return servicePath + "/" + operationPath;
    }

    /**
     * Overloaded method that will write the path and the operation information to be displayed in the swagger Doc for specified format.
     *
     * @param cartridge information to be stored.
     * @throws APIDocException
     */
    @Override
    public void writePaths(RestServerServiceDefs restServiceDef, LookupScope cartridge, StringBuilder toRet) throws APIDocException {

        // Works on a copy, because operations are removed from it as their path is written.
        List restOps = new ArrayList<>(restServiceDef.getAllOperationsAcrossServices());

        //Iterate for all the operations of service
        while (!restOps.isEmpty()) {
            RestServerOperation restOp = (RestServerOperation) restOps.get(0);
            String opPath = restOp.getPath();
            AbstractRestService ars = restOp.getRestService();
            String servicePath = ars.getPath();

            String path = mergePath(servicePath, opPath);

            // Groups every operation sharing this merged path, such as GET and POST on one URL, so
            // the path is written once. The group always holds the first operation, so the list
            // shrinks on each pass and the loop ends.
            List opWithPaths = getOperationsWithPath(restOps, path);
            writePath(path, cartridge, opWithPaths, toRet);
            restOps.removeAll(opWithPaths);
        }
    }

    /**
     * paths holds every operation whose merged service and operation path equals path.
     */
    protected abstract void writePath(String path, LookupScope cartridge, List paths, StringBuilder toRet) throws APIDocException;


    /**
     * @param restApplication RestSerivceApplication
     * @param toRet           StringBuilder the applicationInfo will be add in this StringBuilder
     */
    @Override
    public void generateInfo(RestServerApplication restApplication, StringBuilder toRet) {
        // Reset first so the info section starts at this format's own level, whatever was written
        // before.
        resetInfoIndent();
        generateInfo0(restApplication, toRet);
    }

    protected abstract void generateInfo0(RestServerApplication restApplication, StringBuilder toRet);

    /**
     * reset the info indentation
     */
    protected abstract void resetInfoIndent();

    /**
     * @param operations
     * @param path
     * @return filter list of operations with a particular path
     */
    protected List getOperationsWithPath(List operations, String path) {
        List toRet = new ArrayList<>();
        for (int j = 0; j < operations.size(); j++) {
            RestServerOperation operation = (RestServerOperation) operations.get(j);
            RestServerService service = (RestServerService) operation.getRestService();
            String servicePath = service.getPath();
            String operationPath = operation.getPath();
            String opPath = mergePath(servicePath, operationPath);

            //filter for next operation
            if (StringUtils.equals(opPath, path)) {
                toRet.add(operation);
            }
        }
        return toRet;

    }

    /**
     * @param cartridge
     * @param toRet
     * @throws APIDocException
     */
    @Override
    public void exportMessages(LookupScope cartridge, StringBuilder toRet) throws APIDocException {
        resetExportMessageIndent();
        // For each pending message not yet exported, ignoring additional fields gives
        // MESSAGE_WITHOUT_ADDITIONAL_FIELD and keeping them gives ALL. A message already exported
        // without additional fields and now requested with them gives
        // MESSAGE_WITH_ADDITIONAL_FIELD; every other exported case writes nothing. messagesMap is
        // left intact.
        if (!messagesMap.isEmpty()) {
            Set<String> messages = messagesMap.keySet();
            Iterator<String> messageIterator = messages.iterator();
            while (messageIterator.hasNext()) {
                String messageName = messageIterator.next();
                // Names the cartridge cannot resolve are skipped without error.
                Mes def = cartridge.getMessage(messageName);
                if (def != null) {
                    boolean ignoreAdditionalFields = messagesMap.get(messageName).booleanValue();
                    if (exportMessagesMap.containsKey(messageName)) {
                        boolean ignoreAdditionalFieldsForExportedMessage = exportMessagesMap.get(messageName).booleanValue();
                        if (ignoreAdditionalFieldsForExportedMessage && (ignoreAdditionalFields ^ ignoreAdditionalFieldsForExportedMessage)) {
                            toRet.append(exportAsDocumentSchema(def, ADDITIONAL_FIELD_MESSAGE.MESSAGE_WITH_ADDITIONAL_FIELD));

                        }
                    } else {
                        toRet.append(exportAsDocumentSchema(def, ignoreAdditionalFields ? ADDITIONAL_FIELD_MESSAGE.MESSAGE_WITHOUT_ADDITIONAL_FIELD : ADDITIONAL_FIELD_MESSAGE.ALL));

                    }
                }
            }
        }
    }

    /**
     * reset the export message indentation
     */
    protected abstract void resetExportMessageIndent();

    /**
     * Export as swagger document
     *
     * @param def MessageDef for which swagger document has to be exported
     * @return document as string
     * @throws APIDocException
     */
    protected abstract String exportAsDocumentSchema(Mes def, ADDITIONAL_FIELD_MESSAGE ignoreAdditionalFields) throws APIDocException;

    /**
     * To get the RestServiceApplication from the RestServiceDefs.
     *
     * @param restServiceDefs contains the restServices
     * @return the first application with a non-empty name, or null
     */
    protected RestServerApplication getApplicationInfo(List<RestServerServiceDefs> restServiceDefs) {

        // The first definitions whose application has a non-empty name win. Each definition must
        // return an application, since its name is read unguarded.
        for (int i = 0; i < restServiceDefs.size(); i++) {
            RestServerServiceDefs serviceDefs = restServiceDefs.get(i);
            RestServerApplication restApplication = (RestServerApplication) serviceDefs.getRestApplication();

            if (StringUtils.isNotEmpty(restApplication.getName())) {
                return restApplication;
            }
        }
        return null;
    }


    /**
     * Overloaded method to generate the tag section of swaggerDoc.
     *
     * @param toRet StringBuilder for storing tags from RestServices
     */
    @Override
    public void generateTags(List<RestServerServiceDefs> restServiceDefs, StringBuilder toRet) {
        resetTagIndent();
        for (int i = 0; i < restServiceDefs.size(); i++) {
            RestServerServiceDefs serviceDefs = restServiceDefs.get(i);
            writeTags(serviceDefs, toRet);
        }
    }

    /**
     * Resets the tag indentation
     */
    protected abstract void resetTagIndent();

    /**
     * Overloaded method to generate the paths section of swaggerDoc.
     *
     * @param toRet StringBuilder for storing path from RestOperation
     */
    @Override
    public void generatePaths(List<RestServerServiceDefs> restServiceDefs, LookupScope cartridge, StringBuilder toRet) throws APIDocException {
        resetPathIndent();
        for (int i = 0; i < restServiceDefs.size(); i++) {
            RestServerServiceDefs serviceDefs = restServiceDefs.get(i);
            writePaths(serviceDefs, cartridge, toRet);
        }
    }


    /**
     * Resets the path indentation
     */
    protected abstract void resetPathIndent();

    /**
     * Method to get the consumer object as array of String, based on restParameter of bindingType "body"
     *
     * @param operationParams
     * @param inputVars
     * @return consumers option
     */
    protected String[] getBodyConsumeValues(List<AbstractRestParameter> operationParams, Vars inputVars) {
        // Only the first parameter bound to "body" decides. With no such parameter, an empty array
        // is returned.
        for (AbstractRestParameter param : operationParams) {
            if ("body".equals(param.getBindingType())) {
                return getBodyConsumeValues(inputVars.getField(param.getName()));
            }
        }
        return new String[0];

    }

    /**
     * Method decides which consume content types are returned; returns an empty array when there is no field.
     *
     * @param fld param fld
     * @return
     */
    protected String[] getBodyConsumeValues(Fld fld) {

        if (null == fld) {
            return new String[0];
        }
        // Composite fields accept the shared body content types; any other field is sent as plain
        // text.
        if (fld.isCompositeType()) {
            return AbstractConstant.BODY_CONTENT_TYPES;
        } else {
            return new String[]{"text/plain"};
        }
    }


}
