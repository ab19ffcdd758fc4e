/*
 * Base type for the attributes of a parsed class file. readAttribute resolves the attribute's name
 * through the owner's already-read constant pool. It picks a dedicated parser for ConstantValue
 * and Code and a generic one for any other name; each subclass writes itself back through writeTo.
 */
package COM.zenvenix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

abstract class AttributeInfo {
    static AttributeInfo readAttribute(DataInput din, ClassFile ownerClass)
            throws IOException {
        int nameIndex = din.readUnsignedShort();
        String name = ((ConstantUtf8Info) ownerClass.
                getConstantPool()[nameIndex]).getValue();
        if (name.equals("ConstantValue")) {
            return (new ConstantValueAttribute(din, nameIndex, ownerClass));
        }
        else {
            if (name.equals("Code")) {
                return (new CodeAttribute(din, nameIndex, ownerClass));
            }
        }
        return (new GenericAttribute(din, nameIndex));
    }

    abstract void writeTo(DataOutput dout) throws IOException;
}
