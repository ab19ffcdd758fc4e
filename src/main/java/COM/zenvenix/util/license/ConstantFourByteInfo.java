/*
 * Keeps a four-byte constant pool entry, the layout used for int and float values, as raw bytes
 * plus the tag the caller already read, so writeTo reproduces it unchanged.
 */
package COM.zenvenix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class ConstantFourByteInfo extends ConstantPoolEntry {
    private int tag;

    private byte[] bytes;

    ConstantFourByteInfo(DataInput din, int tag) throws IOException {
        this.tag = tag;
        bytes = new byte[4];
        din.readFully(bytes);
    }

    void writeTo(DataOutput dout) throws IOException {
        dout.writeByte(tag);
        dout.write(bytes, 0, 4);
    }
}
