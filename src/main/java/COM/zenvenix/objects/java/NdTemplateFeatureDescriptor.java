package COM.zenvenix.objects.java;

/**
 * NdTemplateFeatureDescriptor is an interface representing the features of
 * parameterized types.
 * <ul>
 * <li> some methods will return NOT_REPLACED values if no useful information
 *      can be provided. </ul>
 * <p>
 */
public interface NdTemplateFeatureDescriptor {
    /**
     * a constant for passing and returning arguments of type int which do
     * not encode any useful information.
     */
    public static final int NOT_REPLACED = 0;
    
    /**
     * the name of the attribute whose binding is an NdTemplateFeatureDescriptor.
     */
    public static final String ATTRIBUTE_NAME = "ND_TEMPLATE_FEATURE_DESCRIPTOR";

    /**
     * return the ID of the type used to replace a type parameter that
     * appears as the return value of an operator.
     */
    public int replaceValueType();

    /**
     * return the IDs of the types that replace type parameters
     * in the arguments of an operator.
     */
    public Integer[] replaceArgTypes ();

    /**
     * return the ID of the type that replaces the type parameter
     * identified by index.
     */
    public int replaceArgType (int index);
}
