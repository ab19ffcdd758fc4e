package COM.zenvenix.util;

/**
 * Holds the product name and licence key that NdLicenseUtil writes into
 * the constant values of this class's fields; as built it holds none.
 * The fields are read by reflection, since the compiler copies the values
 * of constant fields into the code that uses them.
 */
public class NdLicenseKey {

    static final String productName = "uninitialized";
    static final String licenseKey = "uninitialized";

    /**
     * Gives the key written into this class, or inDefaultKey when none was
     * written.
     */
    public static String getLicenseKey(String inDefaultKey) {
        String key = getField("licenseKey");
        return key.equals("uninitialized") ? inDefaultKey : key;
    }

    private static String getField(String inName) {
        try {
            return (String) NdLicenseKey.class.getDeclaredField(inName).get(null);
        } catch(Exception e) {
            throw new NoClassDefFoundError(e.toString());
        }
    }

} // NdLicenseKey
