package COM.zenvenix.engines.rules.java;

import COM.zenvenix.objects.base.DuplicateExternalClassException;

/**
 *  An exception that holds the Java name of an object.
 */

public class JavaNameHolder extends DuplicateExternalClassException {

    private String javaName;

    /**
     * Passes no message to the superclass; only the Java name is kept.
     */
    public JavaNameHolder(String javaName) {
        this.javaName = javaName;
    }

    public JavaNameHolder(String message, String javaName) {
        super(message);
        this.javaName = javaName;
    }

    public String getJavaName() {
        return javaName;
    }
}
