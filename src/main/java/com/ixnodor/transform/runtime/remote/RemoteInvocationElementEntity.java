/*
 * Holds the string constants that both ends of a remote flow call share: header names built from
 * one prefix, a bare flag key, an application name and the request path. The derived values are
 * composed at class initialisation, so HEADER_FLOW_NAME is the base token, then an underscore,
 * then FlowName.
 */
package com.ixnodor.transform.runtime.remote;

public class RemoteInvocationElementEntity
{
    public static final String VOLANTE_REMOTE_PROCEDURE_CALL = "vrpc";
    public static final String VRPC_APPLICATION_NAME = "VRPCAPP";
    
    public static final String REMOTE_HEADER_PREFIX = VOLANTE_REMOTE_PROCEDURE_CALL + "_";

    public static final String HEADER_FLOW_NAME = REMOTE_HEADER_PREFIX + "FlowName";
    public static final String HEADER_WRAPPER = REMOTE_HEADER_PREFIX + "wrapper";

    public static final String HEADER_FIELD_COUNT = REMOTE_HEADER_PREFIX + "fldCount";
    /**
     * INPUT_NULL is the bare key that AbstractRemoteInvocationClient puts in its header array when
     * there is no input. HEADER_INPUT_NULL is the same key with the prefix added.
     */
    public static final String INPUT_NULL = "input_null";

    public static final String HEADER_INPUT_NULL = REMOTE_HEADER_PREFIX + INPUT_NULL;
    public static final String HEADER_OUTPUT_NULL = REMOTE_HEADER_PREFIX + "output_null";
    public static final String HEADER_INDEX = REMOTE_HEADER_PREFIX + "index";
    public static final String HEADER_FORMAT = REMOTE_HEADER_PREFIX + "format";
    public static final String HEADER_ENCODING = REMOTE_HEADER_PREFIX + "encoding";
    public static final String HEADER_MESSAGE_NAME = REMOTE_HEADER_PREFIX + "message-name";
    public static final String HEADER_DESIGNER_TYPE = REMOTE_HEADER_PREFIX + "designer-type";
    public static final String HEADER_REPEATING = REMOTE_HEADER_PREFIX + "repeating";

    /**
     * The path is a slash followed by the base token, with no trailing slash.
     */
    public static final String REMOTE_INVOCATION_PATH = "/" + VOLANTE_REMOTE_PROCEDURE_CALL;
}
