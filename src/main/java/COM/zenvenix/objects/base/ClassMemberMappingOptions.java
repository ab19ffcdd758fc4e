package COM.zenvenix.objects.base;

/**
 * <p>
 * Base class for options classes that use one of the
 * <code>MAPPING_...</code> constants defined below.
 *
 </p>
 */
public abstract class ClassMemberMappingOptions
  {
/**
 * Constant mapping option specifying the setting is kept as it is.  This is
 * the default mapping option setting.
 *
 * @see #setMappingOption
 * @see #getMappingOption
 */
public static final int MAPPING_KEEP        = 0;
/**
 * Constant mapping option specifying the setting should always be
 * <code>true</code>.
 *
 * @see #setMappingOption
 * @see #getMappingOption
 */
public static final int MAPPING_FORCE_TRUE  = 1;
/**
 * Constant mapping option specifying the setting should always be
 * <code>false</code>.
 *
 * @see #setMappingOption
 * @see #getMappingOption
 */
public static final int MAPPING_FORCE_FALSE = 2;



/**
 * Sets the mapping option.  The option must be one of the constant
 * values {@link #MAPPING_KEEP},
 * {@link #MAPPING_FORCE_TRUE} or {@link #MAPPING_FORCE_FALSE}.
 *
 * @param newOption The option to save
 * @exception IllegalArgumentException The option is not one of the three
 *            specified above
 * @see #getMappingOption
 * @see #isMappingSet
 */
public void setMappingOption(int newOption)
  {
  // An unsupported value throws before assignment, so the previous option is kept.
  switch(newOption)
    {
    case MAPPING_KEEP:
    case MAPPING_FORCE_TRUE:
    case MAPPING_FORCE_FALSE:
      mappingOption = newOption;
      break;
    default:
      throw new IllegalArgumentException(NdStrings.format1(
          "UnsupportedClassMemberMappingOption", Integer.toString(newOption)));
    }
  }

/**
 * Returns the mapping option.  The returned option is one of the constant
 * values specified {@link #setMappingOption here}.  If no option has been
 * specified, the {@link #MAPPING_KEEP} option is returned.
 *
 * @return The setting for the mapping option
 * @see #setMappingOption
 * @see #isMappingSet
 */
public int getMappingOption()
  {
  return mappingOption;
  }

/**
 * Indicates whether a mapping option other than {@link #MAPPING_KEEP}
 * is in place.
 *
 * @return <code>true</code> if a mapping option is in place, <code>false</code> otherwise
 * @see #setMappingOption
 * @see #getMappingOption
 */
public boolean isMappingSet()
  {
  boolean is_set = false;
  // Both FORCE options count as set. Only MAPPING_KEEP reports false.
  if(mappingOption != MAPPING_KEEP)
    {
    is_set = true;
    }

  return is_set;
  }

/**
 * Starts at MAPPING_KEEP, which matches what getMappingOption documents when no option has been
 * set.
 */
private int mappingOption = MAPPING_KEEP;
  }
