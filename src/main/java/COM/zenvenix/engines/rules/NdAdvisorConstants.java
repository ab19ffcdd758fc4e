package COM.zenvenix.engines.rules;

/**
* The interface NdAdvisorConstants provides declarations of optimization,
* warning, garbage collection and mapping constants.
*/
public interface NdAdvisorConstants {
    
    /**
     * Specifies that the agenda runtime implementation
     * should be optimized.
    */
    public static final int OPTIMIZE_AGENDA = 1;
    
    /**
     * Specifies that property tests should be optimized.
     */
    public static final int OPTIMIZE_PROPERTY_TESTS = 1 << 1;
    
    /**
     * Specifies that information used for recompilation should be discarded.
     */
    public static final int STRIP_RECOMPILE_INFO = 1 << 2;
    
    /**
     * Specifies that debug information should not be kept.
     */
    public static final int STRIP_DEBUG_INFO = 1 << 3;
    
    /**
     * Specifies that references should be optimized.
     */
    public static final int OPTIMIZE_REFERENCES = 1 << 4;
    
    /**
     * Warns the user of potential default value ambiguities.
     */
    public static final long WARN_DEFAULT_VALUE_AMBIGUITIES = 1;

    /** Specifies an unknown GC policy. */
    public static final int GC_UNKNOWN    = -1;

    /** Specifies that no GC policy should be used. */
    public static final int GC_DISABLED   = 0;

    /** Specifies that the reference count GC policy should be used. */
    public static final int GC_REFERENCE_COUNT = 1;
    
    /** Specifies that the automatic GC policy should be used. */
    public static final int GC_AUTOMATIC  = 2;
    
    /** Maps only the referred properties. */
    public static final int MAP_REFERRED_PROPERTIES = 0;
    /** Maps all properties. */
    public static final int MAP_ALL_PROPERTIES = 1;

    /** Maps only the referred collection indexes. */
    public static final int MAP_REFERRED_COLLECTION_INDEXES = 0;

    /** Maps all collection indexes. */
    public static final int MAP_ALL_COLLECTION_INDEXES = 1;

}
