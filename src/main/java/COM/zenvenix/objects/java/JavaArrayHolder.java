package COM.zenvenix.objects.java;

/**
 * A value that stands for a Java array, and is mapped as that array when it goes back to a rule.
 */
public interface JavaArrayHolder {
    /**
     * Returns the array held.
     */
    public Object getJavaArray();
}
