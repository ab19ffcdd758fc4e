/*
 * Reads and writes one field or method entry of a class file: access flags, name and descriptor
 * indexes, then a counted list of attributes. Each attribute is parsed through
 * AttributeInfo.readAttribute. The owning ClassFile is kept so that the name and descriptor can be
 * looked up in its current pool, and so that setConstantString can reach a ConstantValue
 * attribute. writeTo emits everything in the same order the constructor read it.
 */
package COM.zenvenix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class MemberInfo extends ConstantPoolEntry {
    private int accessFlags;
    private int nameIndex;
    private int descriptorIndex;

    private AttributeInfo[] attributes;

    private ClassFile classFile;

    MemberInfo(DataInput din, ClassFile ownerClass) throws IOException {
        accessFlags = din.readUnsignedShort();
        nameIndex = din.readUnsignedShort();
        descriptorIndex = din.readUnsignedShort();

        // The attribute count is an unsigned two-byte value, so a member has 0 to 65535
        // attributes; with 0 the loop reads nothing.
        attributes = new AttributeInfo[din.readUnsignedShort()];

        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = AttributeInfo.readAttribute(din, ownerClass);
        }

        classFile = ownerClass;
    }

    void writeTo(DataOutput dout) throws IOException {
        dout.writeShort(accessFlags);
        dout.writeShort(nameIndex);
        dout.writeShort(descriptorIndex);
        dout.writeShort(attributes.length);

        for (int i = 0; i < attributes.length; i++) {
            attributes[i].writeTo(dout);
        }
    }

    AttributeInfo[] getAttributes() {
        return (attributes);
    }

    /**
     * Reads the pool on each call instead of caching, so the name comes from whatever pool
     * setConstantPool last installed.
     */
    String getName() {
        return (((ConstantUtf8Info) classFile.getConstantPool()[nameIndex]).
                getValue());
    }

    String getDescriptor() {
        return (((ConstantUtf8Info) classFile.getConstantPool()[descriptorIndex]).
                getValue());
    }

    int setConstantString(String newValue) {
        // Only the first ConstantValue attribute is changed; the caller gets setStringValue's
        // result, a new pool index or -1.
        for (int i = 0; i < attributes.length; i++) {
            AttributeInfo attr = attributes[i];
            if (attr instanceof ConstantValueAttribute) {
                return (((ConstantValueAttribute) attr).setStringValue(newValue));
            }
        }

        // Reached when the member has no ConstantValue attribute, for example a method, and the
        // error message names the member.
        throw new RuntimeException(NdStrings.formatOneArg("MemberIsNotConstantValue", getName()));
    }
}
