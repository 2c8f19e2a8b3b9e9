package com.ixnodor.transform.design;

/**
 * This Format is created when load() fails.
 */
public class DummyFormat extends AbstractInternalMessageChild {

    private Object info;
    private byte bytes[];
    private static final long serialVersionUID = 5053794282503561237L;
    /**
     * Ctor.
     * @param name String.
     * @param info Object.
     * @param bytes byte[].
     */
    public DummyFormat(String name, Object info, byte bytes[]) {
        // The name carries a suffix, so "Trade" shows as "Trade - load failed".
        super(name + " - load failed");
        // The info and raw bytes are kept as given, so the content that failed to load stays with
        // the element.
        this.info = info;
        this.bytes = bytes;
    }
    /**
     * @return Returns the info.
     */
    public Object getInfo() {
        return info;
    }
    /**
     * @return Returns the bytes.
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * @param listener ValidationMessageListener
     */
    public void validate(ValidationMessageListener listener) {
    }

    /**
     * @return InternalMessage
     */
    public InternalMessage getInternalMessage() {
        return internalMessage;
    }
    
    private InternalMessage internalMessage;

    @Override
    public void init0() {
    }
    
    @Override
    public String getRuleName() {
        // The prefix is added to the suffixed name, e.g. "DummyTrade - load failed".
        return "Dummy" + getName();
    }

    /**
     * Never has children.
     */
    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public IDesignElement getChild(int index) {
        return null;
    }
}
