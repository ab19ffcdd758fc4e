package COM.zenvenix.objects.base;

import COM.zenvenix.util.NdStringsLoader;

/**
 * Contains string management for COM.zenvenix.objects.base classes.
 */
public class NdStrings
{
  /**
   * One loader serves the whole package; it is created when NdStrings is first used.
   */
  private static NdStringsLoader loader = new NdStringsLoader
  (NdStrings.class);

  /**
   * look up a simple string which needs no formatting.
   */
  static String getString (String id)
  {
    // The id is a lookup key for the loader, not the text itself.
    return loader.get (id);
  }

  /**
   * Format a string with an array of parameters.
   */
  static String formatArray (String id, Object [] params)
  {
    // The params go to the pattern in array order, so each id needs the count and order its
    // pattern expects.
    return loader.format (id, params);
  }

  static String format1 (String id, Object value1)
  {
    return loader.format (id, value1);
  }

  static String format2 (String id, Object value1, Object value2)
  {
    return loader.format (id, value1, value2);
  }

  static String format3 (String id, Object value1, Object value2, Object value3)
  {
    return loader.format (id, value1, value2, value3);
  }
  static String format4 (String id, Object value1, Object value2, Object value3,
			 Object value4)
  {
    return loader.format (id, value1, value2, value3, value4);
  }
};
