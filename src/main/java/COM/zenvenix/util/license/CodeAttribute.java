package COM.zenvenix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Code attribute of a method: the code and exception table are copied through, the nested
 * attributes are read and written as attributes of the owner class.
 */
class CodeAttribute extends AttributeInfo {
    private int nameIndex;
    private int attributeLength;
    private int maxStack;
    private int maxLocals;

    private byte[] code;
    private byte[] exceptionTable;

    private AttributeInfo[] attributes;

    CodeAttribute(DataInput din, int nameIndex, ClassFile ownerClass) throws IOException {
        this.nameIndex = nameIndex;
        attributeLength = din.readInt();
        maxStack = din.readUnsignedShort();
        maxLocals = din.readUnsignedShort();

        code = new byte[din.readInt()];
        din.readFully(code);

        // Each exception table entry is four two-byte values.
        exceptionTable = new byte[din.readUnsignedShort() * 8];
        din.readFully(exceptionTable);

        attributes = new AttributeInfo[din.readUnsignedShort()];
        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = AttributeInfo.readAttribute(din, ownerClass);
        }
    }

    /**
     * The stored length is written back unchanged, since no nested attribute changes its size.
     */
    void writeTo(DataOutput dout) throws IOException {
        dout.writeShort(nameIndex);
        dout.writeInt(attributeLength);
        dout.writeShort(maxStack);
        dout.writeShort(maxLocals);
        dout.writeInt(code.length);
        dout.write(code, 0, code.length);
        dout.writeShort(exceptionTable.length / 8);
        dout.write(exceptionTable, 0, exceptionTable.length);
        dout.writeShort(attributes.length);
        for (int i = 0; i < attributes.length; i++) {
            attributes[i].writeTo(dout);
        }
    }
}
