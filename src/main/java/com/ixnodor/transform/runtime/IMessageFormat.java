package com.ixnodor.transform.runtime;

/**
 * One implementation per message format. parse fills a given DataObject; one write returns a new
 * RawMessage, the other fills the one passed in.
 */
public interface IMessageFormat {

    /**
     * Returns the format name for which this class was created
     */
    String getFormatName();
    
    
    /**
     * Parses the raw message, and populates the out message
     *
     * @param out The output message object. Data should be stored within this object.
     *
     * @param in the input source.
     */
    public void parse(DataObject out, ExceptionHandler handler, InputSource in, TransformContext cxt) throws TransformException;
    

    /**
     * Writes the contents of the given message.
     *
     * @param in The message object to write.
     */
    public RawMessage write(DataObject in, DataObjectMetaInfo metaInfo, ExceptionHandler handler, TransformContext cxt) throws TransformException;

    /**
     * Writes the contents of the given message.
     *
     * @param in The message object to write.
     *
     * @param out The raw message which will be filled.
     */
    public void write(DataObject in, DataObjectMetaInfo metaInfo, RawMessage out, ExceptionHandler handler, TransformContext cxt) throws TransformException;
}
