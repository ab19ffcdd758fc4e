package COM.zenvenix.objects.base;

/**
 * <p>
 * Superclass for options classes holding one of the
 * <code>MAPPING_...</code> constants of {@link ClassMemberMappingOptions}
 * to adjust <code>boolean</code> settings.
 *
 </p>
 */
public abstract class ClassMemberMappingHolder
  {
/**
 * Returns the given setting as adjusted by the current mapping option.
 */
protected boolean applyMapping(
    boolean originalSetting)
  {
  // MAPPING_KEEP returns this original value unchanged.
  boolean setting = originalSetting;
  switch(mappingOption)
    {
    case ClassMemberMappingOptions.MAPPING_FORCE_TRUE:
      setting = true;
      break;
    case ClassMemberMappingOptions.MAPPING_FORCE_FALSE:
      setting = false;
      break;
    case ClassMemberMappingOptions.MAPPING_KEEP:
      break;
    // Cannot be reached through this class. The private field is set only by setMappingOption,
    // which rejects other values.
    default:
      throw new IllegalArgumentException(NdStrings.format1(
          "UnsupportedClassMemberMappingOption", Integer.toString(mappingOption)));
    }

  return setting;
  }

/**
 * Sets the mapping option.  The option must be one of the constant
 * values {@link ClassMemberMappingOptions#MAPPING_KEEP},
 * {@link ClassMemberMappingOptions#MAPPING_FORCE_TRUE} or
 * {@link ClassMemberMappingOptions#MAPPING_FORCE_FALSE}.
 *
 * @param newOption The option to save
 * @exception IllegalArgumentException The option is not one of the three
 *            specified above
 * @see #getMappingOption
 */
public void setMappingOption(int newOption)
  {
  // An unsupported value throws and leaves the previous option in place.
  switch(newOption)
    {
    case ClassMemberMappingOptions.MAPPING_KEEP:
    case ClassMemberMappingOptions.MAPPING_FORCE_TRUE:
    case ClassMemberMappingOptions.MAPPING_FORCE_FALSE:
      mappingOption = newOption;
      break;
    default:
      throw new IllegalArgumentException(NdStrings.format1(
          "UnsupportedClassMemberMappingOption", Integer.toString(newOption)));
    }

  }

/**
 * Returns the mapping option.  The returned option is one of the constant
 * values specified {@link #setMappingOption here}.
 *
 * @return The setting for the mapping option
 * @see #setMappingOption
 */
public int getMappingOption()
  {
  return mappingOption;
  }

/**
 * Starts at MAPPING_KEEP, so applyMapping passes settings through until an option is set.
 */
private int mappingOption = ClassMemberMappingOptions.MAPPING_KEEP;
  }
