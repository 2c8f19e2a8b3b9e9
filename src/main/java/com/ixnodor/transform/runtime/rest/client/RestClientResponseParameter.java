/*
 * A response entry keyed by HTTP status code, optionally tied to an operation, that adds two
 * client-side settings: a designer type and a raw message type. Both are plain mutable fields with
 * no validation.
 */
package com.ixnodor.transform.runtime.rest.client;

import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.rest.AbstractRestOperation;
import com.ixnodor.transform.runtime.rest.AbstractRestResponseParameter;
import com.ixnodor.transform.runtime.rest.RawMessageTypeEnum;

/**
 * Represents OpenAPI/Swagger Response Object with REST client specific properties.
 */
public class RestClientResponseParameter extends AbstractRestResponseParameter {

    /**
     * Stays null until setDesignerType is called.
     */
    private DesignerType designerType;
    /**
     * Defaults to INMEMORY, so a response that is never configured still reports a non-null raw
     * message type.
     */
    private RawMessageTypeEnum rawMessageType = RawMessageTypeEnum.INMEMORY;

    public RestClientResponseParameter(int code) {
        super(code);
    }

    public RestClientResponseParameter(int code, AbstractRestOperation operation) {
        super(code, operation);
    }

    public RestClientResponseParameter(int code, String description, AbstractRestOperation operation) {
        super(code, description, operation);
    }

    public DesignerType getDesignerType() {
        return designerType;
    }

    public void setDesignerType(DesignerType designerType) {
        this.designerType = designerType;
    }

    public RawMessageTypeEnum getRawMessageType() {
        return rawMessageType;
    }

    public void setRawMessageType(RawMessageTypeEnum rawMessageType) {
        this.rawMessageType = rawMessageType;
    }

}
