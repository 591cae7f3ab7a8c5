package im.crisp.client.internal.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;

import unnamed.DataFormatException;

/**
 * Reads one Java-serialized object of the disk cache. Bytes that hold no object of a current class
 * (corrupt, cut short, or written by an older version of the class) give a DataFormatException.
 */
public final class CacheObjectInputStream {

  private final InputStream in;

  public CacheObjectInputStream(InputStream in) {
    this.in = in;
  }

  public Object readObject() throws IOException, ClassNotFoundException, DataFormatException {
    try {
      return new ObjectInputStream(in).readObject();
    } catch (ObjectStreamException | EOFException e) {
      throw new DataFormatException(e);
    }
  }
}
