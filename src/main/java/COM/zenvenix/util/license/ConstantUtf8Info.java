/*
 * Holds a CONSTANT_Utf8 string, read and written with readUTF and writeUTF, whose length-prefixed
 * modified UTF-8 matches the class file layout. writeTo puts tag 1 first, and setValue lets string
 * entries rewrite the text.
 */
package COM.zenvenix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class ConstantUtf8Info extends ConstantPoolEntry {
    private String value;

    ConstantUtf8Info(DataInput din) throws IOException {
        value = din.readUTF();
    }

    ConstantUtf8Info(String value) {
        this.value = value;
    }

    void writeTo(DataOutput dout) throws IOException {
        dout.writeByte(1);
        dout.writeUTF(value);
    }

    String getValue() {
        return (value);
    }

    void setValue(String string) {
        value = string;
    }
}
