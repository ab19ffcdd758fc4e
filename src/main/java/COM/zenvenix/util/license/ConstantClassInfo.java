/*
 * Holds a CONSTANT_Class pool entry as the two-byte index of its name; writeTo emits tag 7 and
 * then that index, mirroring what the constructor read.
 */
package COM.zenvenix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class ConstantClassInfo extends ConstantPoolEntry {
    private int classNameIndex;

    ConstantClassInfo(DataInput din) throws IOException {
        classNameIndex = din.readUnsignedShort();
    }

    void writeTo(DataOutput dout) throws IOException {
        dout.writeByte(7); //It's a constant 'class'
        dout.writeShort(classNameIndex);
    }
}
