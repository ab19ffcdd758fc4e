package COM.zenvenix.engines.rules.java;

/**
 * Constants for the default mapping conventions.
 */
public interface NdJavaDefaultMappingConventionsConstants {
    /**
     * Numbers the three default mapping conventions 0 to 2; FIRST and LAST bound that range for
     * checks and loops.
     */
    int DEFAULT_MAPPING_JAVA = 0;
    int DEFAULT_MAPPING_CORBA = 1;
    int DEFAULT_MAPPING_ORBIX = 2;
    int DEFAULT_MAPPING_FIRST = DEFAULT_MAPPING_JAVA;
    int DEFAULT_MAPPING_LAST = DEFAULT_MAPPING_ORBIX;
}
