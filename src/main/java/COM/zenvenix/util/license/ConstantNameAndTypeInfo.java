/*
 * Holds a CONSTANT_NameAndType entry as name and descriptor indexes into the pool; writeTo emits
 * tag 12 followed by both indexes in the order the constructor read them.
 */
package COM.zenvenix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class ConstantNameAndTypeInfo extends ConstantPoolEntry {
    private int nameIndex;

    private int descriptorIndex;

    ConstantNameAndTypeInfo(DataInput din) throws IOException {
        nameIndex = din.readUnsignedShort();
        descriptorIndex = din.readUnsignedShort();
    }

    void writeTo(DataOutput dout) throws IOException {
        dout.writeByte(12);
        dout.writeShort(nameIndex);
        dout.writeShort(descriptorIndex);
    }
}
