/*
 * Passes an attribute through unchanged: reads a four-byte length plus that many bytes, and writes
 * the name index, length and bytes back.
 */
package COM.zenvenix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Attribute whose bytes are copied through unchanged.
 */
class GenericAttribute extends AttributeInfo {
    private int nameIndex;

    private byte[] bytes;

    GenericAttribute(DataInput din, int nameIndex) throws IOException {
        this.nameIndex = nameIndex;
        // Expects the name index already read by the caller; readFully throws EOFException if the
        // stream ends before the body does.
        bytes = new byte[din.readInt()];
        din.readFully(bytes);
    }

    void writeTo(DataOutput dout) throws IOException {
        dout.writeShort(nameIndex);
        dout.writeInt(bytes.length);
        dout.write(bytes, 0, bytes.length);
    }
}
