/*
 * Represents a CONSTANT_String entry, which refers by index to a UTF-8 entry holding the text;
 * writeTo writes only tag 8 and that index.
 */
package COM.zenvenix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class ConstantStringInfo extends ConstantPoolEntry {
    private int stringIndex;

    private ConstantUtf8Info utf8Entry;

    ConstantStringInfo(DataInput din) throws IOException {
        stringIndex = din.readUnsignedShort();
    }

    ConstantStringInfo(ConstantUtf8Info value, int stringIndex) {
        utf8Entry = value;
        this.stringIndex = stringIndex;
    }

    /**
     * Needed after a stream read, which knows only the index; getString and setString work through
     * the linked entry.
     */
    void resolve(ConstantPoolEntry[] constantPool) {
        utf8Entry = (ConstantUtf8Info) constantPool[stringIndex];
    }

    void writeTo(DataOutput dout) throws IOException {
        dout.writeByte(8);
        dout.writeShort(stringIndex);
    }

    String getString() {
        return (utf8Entry.getValue());
    }

    /**
     * Changes the text in the linked UTF-8 entry, so every entry sharing that index sees the new
     * value.
     */
    void setString(String string) {
        utf8Entry.setValue(string);
    }
}
