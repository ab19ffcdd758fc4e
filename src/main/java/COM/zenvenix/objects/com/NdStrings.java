/*
 * Package-private static lookups of localized strings by property suffix. getString returns the
 * raw text, and each format method fills in zero to four placeholders, or any number from an
 * array.
 */
package COM.zenvenix.objects.com;

import COM.zenvenix.util.NdStringsLoader;

/**
 * <p>
 * Static class giving access to the localized strings of this package.
 *
 </p>
 */
public class NdStrings
  {
static String getString(String propertySuffix)
  {
  return loader.get(propertySuffix);
  }

static String formatWithArray(String         propertySuffix, Object[]         args)
  {
  return loader.format(propertySuffix, args);
  }

static String formatWithOne(String           propertySuffix, Object           left)
  {
  return loader.format(propertySuffix, left);
  }

static String formatWithTwo(String           propertySuffix, Object           left, Object          right)
  {
  return loader.format(propertySuffix, left, right);
  }

static String formatWithThree(String         propertySuffix, Object           left, Object middle, Object         right)
  {
  return loader.format(propertySuffix, left, middle, right);
  }

/**
 * The arguments go to the loader in the order left, middle, innerRight, outerRight.
 */
static String formatWithFour(String         propertySuffix, Object           left, Object middle, Object innerRight, Object outerRight)
  {
  return loader.format(propertySuffix, left, middle, innerRight, outerRight);
  }




/**
 * One loader, created when the class loads and tied to NdStrings.class, serves every method here.
 */
private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
  }
