/*
 * Routes one named parameter value of a REST call into the request part chosen by the parameter's
 * binding type, using the RestClientImpl given at construction to look up parameter definitions.
 * Body values go in unchanged; form values stay objects only for the raw message designer type;
 * uri, query, header and cookie values are always converted to strings first.
 */
package com.ixnodor.transform.runtime.rest.client.httpclient;

import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.rest.client.AbstractRestRequest;
import com.ixnodor.transform.runtime.rest.client.RestClient;
import com.ixnodor.transform.runtime.rest.client.RestClientParameter;

public class RestRequestImpl extends AbstractRestRequest {
    private RestClientImpl restClient;

    public RestRequestImpl(RestClient restClient){
        // The cast means any RestClient other than a RestClientImpl fails here with
        // ClassCastException.
        this.restClient = (RestClientImpl) restClient;
    }

    @Override
    public void setParamValues(String name, Object value) throws TransformException {
        RestClientParameter restParameter = restClient.getRestParameter(name);
        // Names with no parameter definition are ignored without error.
        if(restParameter!=null) {

            String bindType = restParameter.getBindingType();
            DesignerType designerType = restParameter.getDesignerType();

            if (bindType.equals("body")) {
                super.setBody(value);
            } else if (bindType.equals("form")) {
                String parameterName = restParameter.getBindingNameOrName();
                // Raw message values are added as they are, while other designer types are
                // converted to text, with null kept as null.
                if (DesignerType.DESIGNER_RAW_MESSAGE_TYPE.equals(designerType)) {
                    super.addFormParam(parameterName, value);
                } else {
                    super.addFormParam(parameterName, (value != null) ? Parsing.runtimeObjectToString(value, designerType) : null);
                }
            } else {
                // Conversion is skipped for null, so these bindings receive null rather than a
                // string.
                String valueStr = (value != null) ? Parsing.runtimeObjectToString(value, designerType) : null;

                if (bindType.equals("uri")) {
                    super.setURIParam(restParameter.getBindingNameOrName(), valueStr);
                } else if (bindType.equals("query")) {
                    super.addQueryParam(restParameter.getBindingNameOrName(), valueStr);
                } else if (bindType.equals("header")) {
                    super.addHeader(restParameter.getBindingNameOrName(), valueStr);
                } else if (bindType.equals("cookie")) {
                    // Any other binding type leaves the request unchanged.
                    super.addCookie(restParameter.getBindingNameOrName(), valueStr);
                }
            }
        }
    }

}
