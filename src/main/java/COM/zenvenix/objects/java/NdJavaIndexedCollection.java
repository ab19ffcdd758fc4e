package COM.zenvenix.objects.java;

import java.util.Vector;

/**
 * Gives the contents of an indexed collection as a Java array or a Vector
 * of the given element type.
 */
public interface NdJavaIndexedCollection {
	/**
	 * Returns Object because the array's component type is chosen at run time.
	 */
	public Object getJavaArray(Class elementType);
	public Vector getJavaVector(Class elementType);
}
