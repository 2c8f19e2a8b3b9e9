/*
 * Base class for raw messages whose content comes from a subclass through getAsStream0, getBytes0
 * and getByte0. After getAsObject or serialization has loaded the whole content into cachedBytes,
 * stream and byte reads are served from that cache instead of the subclass. dispose drops the
 * cache, so later reads go back to the subclass. Stream failures in getAsStream and getAsObject
 * become TransformException with message SRT667, which carries the source name and the cause.
 */
package com.ixnodor.transform.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class StreamBaseInputSource extends AbstractRawMessage implements Serializable {

  private String name;

  /**
   * Null until the full content has been read; it is written by default serialization, so a
   * deserialized instance reads from it.
   */
  Binary cachedBytes = null;
  private static final long serialVersionUID = 1L;

  /* (non-Javadoc)
   * @see com.ixnodor.transform.runtime.RawMessage#setName(java.lang.String)
   */
  @Override
  public void setName(String name) {
    this.name = name;
  }
  /**
   * Returns the name of this source, or null if none was set.
   */
  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public InputStream getAsStream() throws TransformException {
    if (cachedBytes != null) {
      return cachedBytes.getAsStream();
    }
    try {
      return getAsStream0();
    } catch (IOException e) {
      // The IOException is kept as the detail as well as being passed as a message argument.
      TransformException te = TransformException.createFormatted("SRT667", new Object[] {this.name, e});
      te.setDetail(e);
      throw te;
    }
  }

  @Override
  public RawMessage subMessage(long start_index, int num_chars) throws TransformException {
    if (cachedBytes != null) {
      // -1 means up to the end of the cache; for example, 100 cached bytes with start 40 give 60.
      if (num_chars == -1)
        num_chars = (int) (cachedBytes.length - start_index);
      Binary subBytes = cachedBytes.sub((int) start_index, (int) start_index + num_chars);
      return new ByteArrayInputSource(subBytes);
    }
    // Uncached sources fall back to the superclass's slicing.
    return super.subMessage(start_index, num_chars);
  }

  protected boolean isBytesCached() {
    return cachedBytes != null;
  }

  @Override
  public Object getAsObject() throws TransformException {
    if (cachedBytes != null) {
      return cachedBytes;
    }
    try {
      cachedBytes = new Binary(getAsBytes0());
    } catch (IOException e) {
      throw TransformException.createFormatted("SRT667", new Object[] {this.name, e});
    }
    return cachedBytes;
  }

  /**
   * Reads the subclass stream to its end; try-with-resources on the existing variable closes it
   * even when reading fails.
   */
  protected byte[] getAsBytes0() throws IOException {
      InputStream asStream = getAsStream0();
      try (asStream) {
          byte[] bytes = AbstractInputSource.readStream(asStream);
          return bytes;
      }
  }

  protected abstract InputStream getAsStream0() throws IOException;

  protected abstract int getBytes0(long start_index, byte[] toRet, int destLocation, int num_chars) throws TransformException;

  protected abstract int getByte0(long at) throws TransformException;

  // Cache the content so that it is written along with the object
  private void writeObject(ObjectOutputStream out) throws IOException {
    // Java serialization calls this hook; it fills the cache before the default field write so the
    // content travels with the object, and the live object stays cached afterwards.
    if (cachedBytes == null) {
      cachedBytes = new Binary(getAsBytes0());
    }
    out.defaultWriteObject();
  }

  @Override
  public int getByte(long at) throws TransformException {
    if (cachedBytes != null) {
      return cachedBytes.getByte(at);
    }
    return getByte0(at);
  }

  @Override
  public int getBytes(long start_index, byte[] toRet, int destLocation, int num_chars) throws TransformException {
    if (cachedBytes != null) {
      return cachedBytes.getBytes(start_index, toRet, destLocation, num_chars);
    }
    return getBytes0(start_index, toRet, destLocation, num_chars);
  }

  @Override
  public void dispose() throws TransformException {
    // Only the cache is dropped; the name stays set.
    this.cachedBytes = null;
  }

}
