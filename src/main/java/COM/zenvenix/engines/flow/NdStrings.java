/*
 * Gives static access to the flow engine's localized text, looked up by key and optionally
 * formatted with one to four arguments or with an array. Every method delegates to one
 * NdStringsLoader, which is created once during class initialization from this class's Class
 * object.
 */
package COM.zenvenix.engines.flow;

import COM.zenvenix.util.NdStringsLoader;

/**
 * (INTERNAL) Access to the localized strings of the flow engine.
 */
public class NdStrings {
  /**
   * The Class is looked up by name and cached in ndStringsClass before the loader is built.
   */
  private static NdStringsLoader strings = new NdStringsLoader(NdStrings.ndStringsClass != null?NdStrings.ndStringsClass:(NdStrings.ndStringsClass = classForName("COM.zenvenix.engines.flow.NdStrings")));
  static Class ndStringsClass;

  static String getString(String key) {
    return strings.get(key);
  }

  static String formatArgs(String key, Object[] args) {
    return strings.format(key, args);
  }

  static String formatOne(String key, Object one) {
    return strings.format(key, one);
  }

  static String formatTwo(String key, Object one, Object two) {
    return strings.format(key, one, two);
  }

  static String formatThree(String key, Object one, Object two, Object three) {
    return strings.format(key, one, two, three);
  }

  static String formatFour(String key, Object one, Object two, Object three, Object four) {
    return strings.format(key, one, two, three, four);
  }

  static Class classForName(String v) {
    try {
      return Class.forName(v);
    }
    catch (ClassNotFoundException e) {
      // Wraps the checked exception in an Error so that it can escape the static initializer
      // above.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
