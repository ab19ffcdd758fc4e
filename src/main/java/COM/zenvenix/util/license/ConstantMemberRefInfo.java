/*
 * Stores a member reference entry as its tag, class index and name-and-type index. The tag is
 * passed in because several reference kinds share this layout, and writeTo emits all three in the
 * order they were read.
 */
package COM.zenvenix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class ConstantMemberRefInfo extends ConstantPoolEntry {
    private int tag;
    private int classIndex;
    private int nameAndTypeIndex;

    ConstantMemberRefInfo(DataInput din, int tag) throws IOException {
        this.tag = tag;
        classIndex = din.readUnsignedShort();
        nameAndTypeIndex = din.readUnsignedShort();
    }

    void writeTo(DataOutput dout) throws IOException {
        dout.writeByte(tag);
        dout.writeShort(classIndex);
        dout.writeShort(nameAndTypeIndex);
    }
}
