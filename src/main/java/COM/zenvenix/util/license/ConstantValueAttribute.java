/*
 * Parses and rewrites a field's ConstantValue attribute, whose body is one index into the owner's
 * constant pool. setStringValue expects that index to name a string entry. It edits the entry's
 * text in place, unless that text is the marker "uninitialized". In that case it appends a new
 * UTF-8 entry and a new string entry to the pool and repoints the attribute at them.
 */
package COM.zenvenix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class ConstantValueAttribute extends AttributeInfo {
    private int nameIndex;
    private int attributeLength;
    private int valueIndex;

    private ClassFile classFile;

    ConstantValueAttribute(DataInput din, int nameIndex, ClassFile ownerClass) throws IOException {
        this.nameIndex = nameIndex;
        // The stored length is written back unchanged; the body stays a single two-byte index, so
        // moving valueIndex never alters it.
        attributeLength = din.readInt();

        valueIndex = din.readUnsignedShort();

        classFile = ownerClass;
    }

    void writeTo(DataOutput dout) throws IOException {
        dout.writeShort(nameIndex);
        dout.writeInt(attributeLength);

        dout.writeShort(valueIndex);
    }

    int getValueIndex() {
        return (valueIndex);
    }

    int setStringValue(String newValue) {
        boolean added = false;

        ConstantPoolEntry[] constantPool = classFile.getConstantPool();

        ConstantStringInfo stringInfo = (ConstantStringInfo)
                constantPool[valueIndex];
        if (stringInfo.getString().equals("uninitialized")) {
            // With a pool of length 40, the UTF-8 entry goes to slot 40, the string entry pointing
            // at it to slot 41, and valueIndex becomes 41.
            ConstantPoolEntry[] tmpPool =
                    new ConstantPoolEntry[constantPool.length + 2];
            System.arraycopy(constantPool, 0, tmpPool, 0, constantPool.length);

            ConstantUtf8Info valueInfo = new ConstantUtf8Info(newValue);
            tmpPool[constantPool.length] = valueInfo;

            stringInfo = new ConstantStringInfo(valueInfo, constantPool.length);
            tmpPool[constantPool.length + 1] = stringInfo;

            valueIndex = constantPool.length + 1;

            // The grown array replaces the owner's pool, so later lookups through classFile see
            // the new entries.
            classFile.setConstantPool(tmpPool);

            added = true;
        }
        else {
            stringInfo.setString(newValue);
        }

        // Returns the new pool index only when entries were appended, and -1 when the existing
        // text was edited in place.
        if (added) {
            return (valueIndex);
        }
        return (-1);
    }
}
