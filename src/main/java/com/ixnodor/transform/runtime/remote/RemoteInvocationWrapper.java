/*
 * Converts data objects to and from the text carried by a remote flow call, through one shared
 * instance built on inherited wrapping helpers. Outbound, prepareContent picks a form: nothing
 * when there are no fields and no error, the bare value with its attributes for a single field
 * that is not a raw message list, or otherwise a full wrapper tagged Input or Output with null
 * attributes. Inbound, unWrap reverses that choice from the shape it receives: a null value, a
 * wrapper without headers, or a single value described by six positional headers.
 */
package com.ixnodor.transform.runtime.remote;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;
import java.util.List;

public class RemoteInvocationWrapper extends VolanteFlowWrapperExt
{
    /**
     * Created eagerly, and the private constructor keeps it the only instance of this class.
     */
    public static final RemoteInvocationWrapper REMOTE_INVOCATION_WRAPPER = new RemoteInvocationWrapper();

    private RemoteInvocationWrapper()
    {

    }

    public static RemoteInvocationWrapper getRemoteInvocationWrapper()
    {
        return REMOTE_INVOCATION_WRAPPER;
    }

    public VolanteFlowWrapperExt.FieldInfo prepareInputContent(DataObject dataObject, TransformContext cxt) throws TransformException
    {
        // Stored before the content is prepared, so an unWrap using this context can size an empty
        // result when the reply value is null.
        cxt.setProperty(RemoteInvocationElementEntity.HEADER_FIELD_COUNT, dataObject.getFieldCount());
        return prepareContent("Input", dataObject, null, cxt);
    }

    public VolanteFlowWrapperExt.FieldInfo prepareOutputContent(DataObject outputDataObject, TransformException exception, TransformContext context) throws TransformException
    {
        return prepareContent("Output", outputDataObject, exception, context);
    }

    public VolanteFlowWrapperExt.FieldInfo prepareOutputContent(DataObject outputDataObject, List expList, TransformContext context) throws TransformException
    {
        // Folds the list into a single TransformException, then takes the same path as the
        // single-exception overload.
        TransformException exceptionList = toTransformException(expList);
        return prepareOutputContent(outputDataObject, exceptionList, context);
    }

    public VolanteFlowWrapperExt.FieldInfo prepareContent(String tagName, DataObject dataObject, TransformException exception, TransformContext cxt) throws TransformException
    {
        int fieldCount = dataObject.getFieldCount();

        // For example, a single string field with no error returns
        // getValueWithAttributes(dataObject, 0). A raw message list field, two or more fields, or
        // any exception falls through to the full wrapper.
        if (fieldCount == 0 && exception == null)
        {
            return null;
        }
        else if (fieldCount == 1 && exception == null)
        {
            DesignerType designerType = dataObject.getMetaInfo().getFieldMetaInfo(0).getDesignerType();
            if (designerType != DesignerType.DESIGNER_RAW_MESSAGE_LIST_TYPE)
            {
                FieldInfo fldInfo = getValueWithAttributes(dataObject, 0);
                if (fldInfo == null)
                    return null;
                return fldInfo;
            }
        }
        return new VolanteFlowWrapperExt.FieldInfo(prepareWrapper(tagName, dataObject, exception, cxt), null);
    }

    public Result<Object[]> unWrap(FieldInfo valueWithAttributes, DataObject outputDataObj, TransformContext context) throws TransformException
    {
        String value = valueWithAttributes.getFieldValue();
        String[] headers = valueWithAttributes.getAttributes();
        if (value == null)
        {
            // A null value yields an all-null array sized by getFieldCountFromContext, with the
            // output object's field count passed as the other argument.
            return new Result<Object[]>(new Object[getFieldCountFromContext(context, outputDataObj.getFieldCount())], null);
        }

        if (headers == null)
        {
            return unWrap(value, outputDataObj, context);
        }

        // The headers are positional: 0 is the index, 1 to 3 go to fromText as strings, 4 is a
        // DesignerType constant name and 5 is a boolean string. A short array throws
        // ArrayIndexOutOfBoundsException, a non-numeric index throws NumberFormatException, and an
        // unknown type name throws IllegalArgumentException.
        int index = Integer.parseInt(headers[0]);
        Object obj = null;
        try
        {
            obj = fromText(value, outputDataObj, index, headers[1], headers[2], headers[3], DesignerType.valueOf(headers[4]), Boolean.parseBoolean(headers[5]), context);
        }
        catch (RemoteException e)
        {
            // fromText declares java.rmi.RemoteException, so it is rewrapped to surface as the
            // TransformException this method declares.
            throw new TransformException(e.getMessage(), e);
        }

        // A reply described by headers always fills a one-element result.
        return new Result<Object[]>(new Object[] { obj }, null);
    }
}
