/*
 * readFrom parses a class file into its header values, one object per constant pool entry, fields,
 * methods and attributes, and writeTo emits them again in the same order, so readFrom must run
 * before setLicense or writeTo. setLicense changes the constant values of two fields, and
 * setConstantPool can replace the pool; the header, interfaces and class attributes go back out as
 * read. Members and attributes get this class as their owner while they are read.
 */
package COM.zenvenix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A class file read into its parts so that the constant string values of its fields can be changed
 * and the class written back.
 */
class ClassFile {
    private int magic;
    private int minorVersion;
    private int majorVersion;

    private ConstantPoolEntry[] constantPool;

    private int accessFlags;
    private int thisClass;
    private int superClass;
    private int[] interfaces;

    private MemberInfo[] fields;
    private MemberInfo[] methods;
    private AttributeInfo[] attributes;

    ConstantPoolEntry[] getConstantPool() {
        return (constantPool);
    }

    void setConstantPool(ConstantPoolEntry[] constantPool) {
        this.constantPool = constantPool;
    }

    void readFrom(DataInput din) throws IOException {
        // The magic number and versions are kept only to be written back; nothing here checks
        // them.
        magic = din.readInt();
        minorVersion = din.readUnsignedShort();
        majorVersion = din.readUnsignedShort();

        // Slot 0 is unused, and a long or double takes two slots, the second left null.
        constantPool = new ConstantPoolEntry[din.readUnsignedShort()];
        for (int i = 1; i < constantPool.length; i++) {
            constantPool[i] = readConstant(din);
            if (constantPool[i] instanceof ConstantEightByteInfo) {
                i++;
            }
        }
        // Strings resolve in a second pass, after the whole pool is read, since a string constant
        // may point at a Utf8 entry with a higher index.
        for (int i = 1; i < constantPool.length; i++) {
            if (constantPool[i] instanceof ConstantStringInfo) {
                ((ConstantStringInfo) constantPool[i]).resolve(constantPool);
            }
        }

        accessFlags = din.readUnsignedShort();
        thisClass = din.readUnsignedShort();
        superClass = din.readUnsignedShort();
        // Interfaces are kept as constant pool indices, not resolved.
        interfaces = new int[din.readUnsignedShort()];
        for (int i = 0; i < interfaces.length; i++) {
            interfaces[i] = din.readUnsignedShort();
        }

        fields = readMembers(din);
        methods = readMembers(din);
        attributes = new AttributeInfo[din.readUnsignedShort()];
        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = AttributeInfo.readAttribute(din, this);
        }
    }

    private ConstantPoolEntry readConstant(DataInput din) throws IOException {
        int tag = din.readUnsignedByte();
        // The tags are those of the class file format; any other tag ends the read with an
        // IOException.
        switch (tag) {
            case 1:
                return (new ConstantUtf8Info(din));
            case 3:
            case 4:
                return (new ConstantFourByteInfo(din, tag));
            case 5:
            case 6:
                return (new ConstantEightByteInfo(din, tag));
            case 7:
                return (new ConstantClassInfo(din));
            case 8:
                return (new ConstantStringInfo(din));
            case 9:
            case 10:
            case 11:
                return (new ConstantMemberRefInfo(din, tag));
            case 12:
                return (new ConstantNameAndTypeInfo(din));
        }
        throw new IOException(NdStrings.formatOneArg("UnknownConstantTag", String.valueOf(tag)));
    }

    private MemberInfo[] readMembers(DataInput din) throws IOException {
        MemberInfo[] members = new MemberInfo[din.readUnsignedShort()];
        for (int i = 0; i < members.length; i++) {
            members[i] = new MemberInfo(din, this);
        }
        return (members);
    }

    void writeTo(DataOutput dout) throws IOException {
        dout.writeInt(magic);
        // writeShort keeps the low 16 bits, so values read as unsigned shorts round-trip exactly.
        dout.writeShort(minorVersion);
        dout.writeShort(majorVersion);

        // The count written is the pool length with slot 0 included; null slots (slot 0 and the
        // second slot of each eight-byte constant) are skipped, matching readFrom.
        dout.writeShort(constantPool.length);
        for (int i = 1; i < constantPool.length; i++) {
            if (constantPool[i] != null) {
                constantPool[i].writeTo(dout);
            }
        }

        dout.writeShort(accessFlags);
        dout.writeShort(thisClass);
        dout.writeShort(superClass);
        dout.writeShort(interfaces.length);
        for (int i = 0; i < interfaces.length; i++) {
            dout.writeShort(interfaces[i]);
        }

        writeMembers(dout, fields);
        writeMembers(dout, methods);
        dout.writeShort(attributes.length);
        for (int i = 0; i < attributes.length; i++) {
            attributes[i].writeTo(dout);
        }
    }

    private void writeMembers(DataOutput dout, MemberInfo[] members) throws IOException {
        dout.writeShort(members.length);
        for (int i = 0; i < members.length; i++) {
            members[i].writeTo(dout);
        }
    }

    /**
     * Sets the constant values of the fields productName and licenseKey, as NdLicenseKey declares
     * them.
     */
    void setLicense(String productName, String licenseKey) {
        // Each lookup throws RuntimeException when the field is absent; if only licenseKey is
        // missing, productName has already been changed.
        findField("productName").setConstantString(productName);
        findField("licenseKey").setConstantString(licenseKey);
    }

    private MemberInfo findField(String name) {
        for (int i = 0; i < fields.length; i++) {
            // Fields match by name alone, so the first one with that name is taken whatever its
            // type.
            if (fields[i].getName().equals(name)) {
                return (fields[i]);
            }
        }
        // The message is built from the FieldNotFound text with the field name as its argument.
        throw new RuntimeException(NdStrings.formatOneArg("FieldNotFound", name));
    }
}
