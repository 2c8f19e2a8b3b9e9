/*
 * Turns REST remote invocation definitions into RestServerServiceDefs that expose each remote flow
 * as a POST operation. prepareRestServiceDef groups definitions by service registry name. It
 * creates one defs object per registry, fills its application and registry metadata once, then
 * adds one service for each flow. The defs objects are cached in a static map shared by all calls,
 * so a registry seen in an earlier call keeps receiving services but is not returned again.
 */
package com.ixnodor.transform.runtime.rest.remote.server;

import com.ixnodor.transform.runtime.rest.server.RestServerApplication;
import com.ixnodor.transform.runtime.rest.server.RestServerOperation;
import com.ixnodor.transform.runtime.rest.server.RestServerParameter;
import com.ixnodor.transform.runtime.rest.server.RestServerResponseParameter;
import com.ixnodor.transform.runtime.rest.server.RestServerService;
import com.ixnodor.transform.runtime.rest.server.RestServerServiceDefs;
import com.ixnodor.transform.runtime.rest.server.RestServerServiceRegistryInfo;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestRemoteInvocationGenerator {

    private static final String APPLICATION_VERSION = "1.0.0";
    private static final String SERVICE_PATH = "/volante/RFI";
    private static final String OPERATION_PATH = "";
    private static final String VOLANTE_REMOTE_FLOW_PARAMETER = "VolanteRemoteFlow";
    private static final String BODY_PARAMETER = "body";
    /**
     * Keyed by service registry name and never cleared; HashMap accepts a null key, so definitions
     * without a registry name share one entry.
     */
    private static Map<String, RestServerServiceDefs> serviceDefsMap = new HashMap<>();

    /**
     * Create RestServerServiceDefs
     */
    public static List<RestServerServiceDefs> prepareRestServiceDef(List<RemoteInvocationRestDef> remoteInvocationDefs){
        // Returns only the defs created during this call, in first-seen order; for example,
        // definitions on registries A, A, B give two defs, A with two services and B with one.
        RestServerServiceDefs remoteServerServiceDefs;
        List<RestServerServiceDefs> remoteServiceDefsList = new ArrayList<>();

        for (int i = 0; i < remoteInvocationDefs.size(); i++) {
            RemoteInvocationRestDef remoteInvocationDef = remoteInvocationDefs.get(i);
            String serviceRegistryName = remoteInvocationDef.getServiceRegistryName();

            // The lookup and the assignment happen in one step. On a miss, the new defs is named,
            // given its metadata and cached before its first service is added.
            if (null == (remoteServerServiceDefs = serviceDefsMap.get(serviceRegistryName))) {
                remoteServerServiceDefs = new RestServerServiceDefs();
                remoteServerServiceDefs.setName("VRPCAPP" + StringUtils.fixNull(serviceRegistryName));
                prepareRestServerDefsMeta(remoteServerServiceDefs, remoteInvocationDef);

                serviceDefsMap.put(serviceRegistryName, remoteServerServiceDefs);
                remoteServiceDefsList.add(remoteServerServiceDefs);
            }

            // Runs for every definition, whether its defs was just created or came from the map.
            prepareRemoteRestService(remoteInvocationDef, remoteServerServiceDefs);
        }

        return remoteServiceDefsList;
    }

    private static void prepareRemoteRestService(RemoteInvocationRestDef remoteInvocationDef,
                                                 RestServerServiceDefs remoteServerServiceDefs) {
        String flowName = remoteInvocationDef.getName();
        // The service name carries the VRPC_ prefix, while the operation name is the bare flow
        // name.
        String serviceName = "VRPC_" + flowName;
        String operationName = flowName;

        // Every flow's service uses the same service path, and its operation adds an empty path,
        // so all flows share one URL path.
        RestServerService serverService = new RestServerService(serviceName, SERVICE_PATH, remoteServerServiceDefs);
        RestServerOperation serverOperation = new RestServerOperation(serverService, operationName, "POST", OPERATION_PATH);

        // Both parameters are marked required: the VolanteRemoteFlow header and the request body.
        RestServerParameter headerParameter = new RestServerParameter(VOLANTE_REMOTE_FLOW_PARAMETER);
        headerParameter.setBindingType("header");
        headerParameter.setRequired(true);
        headerParameter.setRestOperation(serverOperation);

        RestServerParameter bodyParameter = new RestServerParameter(BODY_PARAMETER);
        bodyParameter.setBindingType("body");
        bodyParameter.setRequired(true);
        bodyParameter.setRestOperation(serverOperation);

        // Only a 200 response is declared for the operation, and it is required.
        RestServerResponseParameter response200 = new RestServerResponseParameter(200, serverOperation);
        response200.setOperation(serverOperation);
        response200.setRequired(true);

        serverOperation.addRestParameter(headerParameter);
        serverOperation.addRestParameter(bodyParameter);
        serverOperation.addRestResponseParameter(response200);
        serverService.addRestOperation(serverOperation);
        remoteServerServiceDefs.addRestService(serverService);
    }

    private static void prepareApplicationInfo(RestServerServiceDefs remoteServerServiceDefs,
                                               RestServerApplication restServerApp,
                                               RemoteInvocationRestDef remoteInvocationDef) {
        String appName = "VRPCAPP";
        // The application name is always VRPCAPP and the version 1.0.0; the defs and definition
        // arguments are not read here.
        restServerApp.setName(appName);
        restServerApp.setVersion(APPLICATION_VERSION);
    }

    private static void prepareServiceManagerInfo(RestServerServiceRegistryInfo serviceManagerInfo,
                                                  RemoteInvocationRestDef remoteFlowDef) {
        String serviceRegistryName = remoteFlowDef.getServiceRegistryName();
        // The registry info takes the definition's registry name as it is, including null.
        serviceManagerInfo.setServiceRegistryName(serviceRegistryName);
    }

    private static void prepareRestServerDefsMeta(RestServerServiceDefs remoteServerServiceDefs,
                                                  RemoteInvocationRestDef remoteInvocationDef) {
        // The casts expect the defs to return the server-side application and registry info types;
        // any other type throws ClassCastException.
        prepareApplicationInfo(remoteServerServiceDefs,
                (RestServerApplication) remoteServerServiceDefs.getRestApplication(), remoteInvocationDef);
        prepareServiceManagerInfo(
                (RestServerServiceRegistryInfo) remoteServerServiceDefs.getServiceRegistryInfo(),
                remoteInvocationDef);
    }

}
