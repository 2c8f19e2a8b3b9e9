package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.BatchParser;
import com.ixnodor.transform.runtime.BatchWriter;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.MessageHandler;
import com.ixnodor.transform.runtime.MessageInfo;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import javax.ejb.EJBLocalObject;

/**
 * The local interface for a BatchMessage bean.
 */
public interface BatchMessageLocal extends ExternalMessageLocal, EJBLocalObject {

    /**
     * Create a DataObject that can be used to populate the BatchMessage.
     */
    public DataObject createObject();

    /**
     * @see BatchMessage#parse(InputSource, MessageHandler, TransformContext)
     */
    public void parse(InputSource inputSource, MessageHandler handler, TransformContext cxt) throws TransformException;

    /**
     * @see BatchMessage#validate(DataObject, TransformContext)
     */
    public void validate(DataObject obj, TransformContext cxt) throws TransformException;

    /**
     * @see BatchMessage#validate(String, DataObject, TransformContext)
     */
    public void validate(String element, DataObject obj, TransformContext cxt) throws TransformException;

    /**
     * @see BatchMessage#serialize(DataObject, TransformContext)
     */
    public byte[] serialize(DataObject object, TransformContext cxt) throws TransformException;

    /**
     * @see BatchMessage#validate2(DataObject, TransformContext)
     */
    public Result validate2(DataObject object, TransformContext cxt);

    /**
     * @see BatchMessage#validate2(String, DataObject, TransformContext)
     */
    public Result validate2(String element, DataObject object,
                            TransformContext cxt);

    /**
     * @see BatchMessage#parseBatch(InputSource, TransformContext)
     */
    public DataObject[] parseBatch(InputSource inputSource, TransformContext cxt) throws TransformException;

    /**
     * @see BatchMessage#serializeBatch(DataObject[], TransformContext)
     */
    public RawMessage serializeBatch(DataObject[] objects, TransformContext cxt) throws TransformException;

    /**
     * @see BatchMessage#getBatchParser()
     */
    public BatchParser getBatchParser();

    /**
     * @see BatchMessage#getBatchWriter()
     */
    public BatchWriter getBatchWriter();

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.Message#getMessageInfo()
     */
    public MessageInfo getMessageInfo();

}
