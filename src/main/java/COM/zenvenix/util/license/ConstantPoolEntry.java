package COM.zenvenix.util.license;

import java.io.DataOutput;
import java.io.IOException;

/**
 * One record of a class file that is written back as it was read.
 */
abstract class ConstantPoolEntry {
    abstract void writeTo(DataOutput dout) throws IOException;
}
