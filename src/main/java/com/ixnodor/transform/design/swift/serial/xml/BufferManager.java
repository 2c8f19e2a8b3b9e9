package com.ixnodor.transform.design.swift.serial.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shared state for one generation run. It holds the indexed output buffers, buffers grouped by
 * name, and the sets of options and types already generated.
 */
class BufferManager
{
    //For NULL type
    static String NULL_Type = "NULL_Type";
    
    void addOption(String opt)
    {
        options.add(opt);
    }
    
    boolean isOptionGenerated(String opt)
    {
        return options.contains(opt);
    }
    
    StringBuffer getBuffer(int ind)
    //Effect:
    //  Creates underlining buffer if doesn't exist
    //  Returns buffer with the specified index
    {
        // Pads the list with empty buffers up to the requested index, so asking for index 3 on an
        // empty list creates indexes 0 to 3. A negative index adds nothing and fails on get.
        while (buffers.size() <= ind)
        {
            buffers.add(new StringBuffer());
        }
        return (StringBuffer) buffers.get(ind);
    }

    List getBuffers()
    {
        return buffers;
    }

    Buffer createBuffer(String name, int age)
    {
        
        Buffer buffer = new Buffer(this, name, age);
        return buffer;
    }
    
    void finishBuffer(Buffer buffer)
    {
        String name = buffer.getName();
        List buffers = (List)this.namedBuffers.get(name);
        if (buffers == null)
        {
            buffers = new ArrayList();
            this.namedBuffers.put(name, buffers);
        }
        
        // A buffer already in the list is not added again, so it keeps its first assigned index.
        for (int ind = 0; ind < buffers.size(); ind++)
        {
            Buffer existingBuffer = (Buffer)buffers.get(ind);
            if (existingBuffer.equals(buffer))
            {
                //no duplicates
                return;
            }
        }

        // Indexes are 1-based, so the first buffer under a name gets 1.
        buffer.setAssignedIndex(buffers.size()+1);
        buffers.add(buffer);
        

                
    }
    
    StringBuffer appendBuffer(int ind, String code)
    //Effect:
    //  Creates underlining buffer if doesn't exist
    //  Appends code to the buffer with the specified index
    {
        return getBuffer(ind).append(code);
    }

    StringBuffer appendBuffer(int ind, StringBuffer code)
    //Effect:
    //  Creates underlining buffer if doesn't exist
    //  Appends code to the buffer with the specified index
    {
        return getBuffer(ind).append(code);
    }

    public boolean isNullTypeCovered() {
        // The null type is tracked in the same set as real type names, under a fixed marker name.
        return isTypeExists(NULL_Type);
    }

    public void setNullTypeCovered(){
        addType(NULL_Type);
    }

    public boolean isTypeExists(String typeFullName) {
        return subTypes.contains(typeFullName);
    }

    public void addType(String typeFullName){
        subTypes.add(typeFullName);
    }

    Map namedBuffers = new HashMap();

    Set options = new HashSet();
    
    Set subTypes = new HashSet(); //types that has been generated already

    List buffers = new ArrayList();

}
