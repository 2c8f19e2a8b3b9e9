/*
 * Holds generated text under a name and level. When `finish` is called, the buffer hands itself to
 * its BufferManager, which files it among buffers of the same name and gives it an index unless an
 * equal buffer is already filed.
 */
package com.ixnodor.transform.design.swift.serial.xml;

class Buffer
{
    final StringBuffer code = new StringBuffer();
    private BufferManager bufferManager;
    final String name;
    
    private int level;
    /**
     * Stays -1 until the manager accepts the buffer; it then becomes a 1-based position among
     * same-named buffers, so the first one filed gets 1 and the second gets 2.
     */
    int assignedIndex = -1;
    
    Buffer(BufferManager bufferManager, String name, int level)
    {
        this.bufferManager = bufferManager;
        this.name = name;
        this.level = level;
        
    }
    
    
    /**
     * Returns this so appends can be chained.
     */
    public Buffer append(String text)
    {
        this.code.append(text);
        return this;
    }
    
    public Buffer append(StringBuffer text)
    {
        this.code.append(text);
        return this;
    }


    public int getLevel()
    {
        return level;
    }


    public String getName()
    {
        return name;
    }


    public void setAssignedIndex(int assignedIndex)
    {
        this.assignedIndex = assignedIndex;
    }

    /**
     * Compares only the `code` and `name` fields; `level` and `assignedIndex` play no part.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Buffer buffer = (Buffer) o;

        if (code != null ? !code.equals(buffer.code) : buffer.code != null) return false;
        if (name != null ? !name.equals(buffer.name) : buffer.name != null) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + assignedIndex;
        return result;
    }

    /**
     * A buffer equal to one already filed under its name is dropped and keeps index -1.
     */
    void finish()
    {
        bufferManager.finishBuffer(this);
    }
}
