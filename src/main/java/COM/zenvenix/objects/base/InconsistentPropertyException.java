package COM.zenvenix.objects.base;

/**
 * <p>
 * This class represents an inconsistency between bean properties with the
 * same name.
 *
 </p>
 */
public class InconsistentPropertyException extends Exception
  {
/**
 * Both constructors set the fields through this one method so they are stored the same way. No
 * argument is checked for null, and getMessage dereferences all three.
 */
private void initialize(
    NdExternalClass      owningClass,
    NdExternalProperty firstProperty,
    NdExternalProperty secondProperty)
  {
  this.owningClass    = owningClass;
  this.firstProperty  = firstProperty;
  this.secondProperty = secondProperty;
  }

/**
 * <p style="margin-bottom: 1em">
 * Returns <code>true</code> if the specified property descriptors are
 * inconsistent, <code>false</code> otherwise.
 *
 </p>
 * @param left  the first property to compare for inconsistency
 * @param right the second property to compare for inconsistency
 * @return      <code>true</code> if the specified property descriptors are
 *              inconsistent, <code>false</code> otherwise
 * @see NdExternalValueProperty
 * @see NdExternalProperty#isBound()
 * @see NdExternalProperty#getPropertyType()
 * @see NdExternalProperty#getReadMethod()
 * @see NdExternalProperty#getWriteMethod()
 *
 */
public static boolean areInconsistent(
    NdExternalProperty left,
    NdExternalProperty right)
  {

//Value properties are compared regardless of their names
boolean names_match;
// Two value properties count as same-named even when their names differ, so they are always
// checked for consistency.
if((left  instanceof NdExternalValueProperty) &&
   (right instanceof NdExternalValueProperty))
  {
  names_match = true;
  }
else
  {
  // Otherwise the names decide. A value property paired with a non-value property is also compared
  // by name.
  names_match  = (left.getName().equals(right.getName()));
  }

// Stays false when the names differ, so differently named properties are never reported.
boolean inconsistent = false;

//Properties with different names are never inconsistent
if(names_match)
  {
  //First check everything except methods
  inconsistent = true;
  // The pair must be both indexed or both not indexed. A mixed pair keeps inconsistent set to
  // true.
  if( ((left instanceof NdExternalIndexedProperty) &&
       (right instanceof NdExternalIndexedProperty)) ||
      ((!(left  instanceof NdExternalIndexedProperty)) &&
       (!(right instanceof NdExternalIndexedProperty))))
    {
    // A type or binding mismatch also leaves inconsistent true, because it is only cleared inside
    // the static check.
    if(left.getPropertyType().equals( right.getPropertyType()) &&
       left.isBound() == right.isBound())
      {
      if(left.isStatic() == right.isStatic())
        {
        //The first one is good to go
        inconsistent = false;

        //If either is write-only then they both need to be write-only
        if(left.getReadMethod() == null)
          {
          if(right.getReadMethod() != null) { inconsistent = true; }
          }
        else if(right.getReadMethod() == null)
          {
          inconsistent = true;
          }

        //If either is read-only then they both need to be read-only
        if(!inconsistent)
          {
          if(left.getWriteMethod() == null)
            {
            if(right.getWriteMethod() != null) { inconsistent = true; }
            }
          else if(right.getWriteMethod() == null)
            {
            inconsistent = true;
            }
          }

        // Index checks run only once access modes agree. Dimension counts must match first, then
        // index types are compared position by position.
        if(!inconsistent && (left instanceof NdExternalIndexedProperty) &&
           (right instanceof NdExternalIndexedProperty))
          {
          //These are indexed properties
          NdExternalIndexedProperty indexed_left  = (NdExternalIndexedProperty)left;
          NdExternalIndexedProperty indexed_right = (NdExternalIndexedProperty)right;
          if(indexed_left.getNumDimensions() == indexed_right.getNumDimensions())
            {
            NdExternalTypeDescriptor[] left_types  = indexed_left.getIndexTypes();
            NdExternalTypeDescriptor[] right_types = indexed_right.getIndexTypes();
            for(int i=0, n=left_types.length; i<n; i++)
              {
              if(!left_types [i].equals(right_types[i])) { inconsistent = true; break; }
              }
            }
          else
            {
            inconsistent = true;
            }
          }
        }
      }
    }

  // By here, each property has a read method only if the other does, and the same holds for write
  // methods. That makes the right-hand methods below non-null wherever the left-hand ones are.
  if(!inconsistent)
    {
    boolean match;
    NdExternalMethodInvoker left_method;
    NdExternalMethodInvoker right_method;

    //Now check the read/write methods
    match = true;
    left_method  = left.getReadMethod();
    if(left_method != null)
      {
      right_method  = right.getReadMethod();
      match = left_method.getNativeSignatureDescriptor().equals(
                 right_method.getNativeSignatureDescriptor());
      }

    // The write signatures are skipped once the read signatures already differ.
    if(match)
      {
      left_method  = left.getWriteMethod();
      if(left_method != null)
        {
        right_method = right.getWriteMethod();
        match = left_method.getNativeSignatureDescriptor().equals(
                   right_method.getNativeSignatureDescriptor());
        }
      }

    if(!match) { inconsistent = true; }
    }
  }

// True also when the names match but any structural or signature check failed.
return inconsistent;
  }

/**
 * Creates a new instance of this class representing an inconsistency between
 * bean properties with the same name for the specified owning class.
 *
 * @param owningClass   The class causing inconsistent bean properties to be
 *                      found
 * @param firstProperty One of the inconsistent bean properties
 * @param secondProperty The other inconsistent bean property
 *
 */
public InconsistentPropertyException(
    NdExternalClass owningClass,
    NdExternalProperty firstProperty,
    NdExternalProperty secondProperty)
  {
  super();
  initialize(owningClass, firstProperty, secondProperty);
  }
/**
 * Creates a new instance of this class representing an inconsistency between
 * bean properties with the same name for the specified owning class and with
 * the specified message.
 *
 * @param owningClass    The class causing inconsistent bean properties to be
 *                       found
 * @param firstProperty  One of the inconsistent bean properties
 * @param secondProperty The other inconsistent bean property
 * @param message        The message for this exception
 */
public InconsistentPropertyException(
    NdExternalClass owningClass,
    NdExternalProperty firstProperty,
    NdExternalProperty secondProperty,
    String message)
  {
  super(message);
  initialize(owningClass, firstProperty, secondProperty);
  }

/**
 * Returns a message for this exception describing the inconsistency in the
 * bean properties and, if a message was specified at creation, that message.
 *
 * @return The message for this exception
 */
public String getMessage()
  {
  // Each difference found is added on its own line, so one message can list several causes.
  StringBuffer buffer = new StringBuffer();

  // The caller's message is put first, and only when it is non-empty.
  String message = super.getMessage();
  if(message   != null &&
     message.length() > 0)
    {
    buffer.append(message);
    buffer.append("\n");
    }

  // A value-property pair uses a format without a property name, since their names may differ.
  if((  firstProperty  instanceof NdExternalValueProperty) &&
     (( secondProperty instanceof NdExternalValueProperty))
    )
    {
    buffer.append(NdStrings.formatArray("InconsistentValueProperties",
      new Object[]
        {
          NdExternalClassBase.kindName(owningClass),
          owningClass.getName(),
          NdExternalClassBase.kindName(firstProperty.getDeclaringClass()),
          firstProperty.getDeclaringClass().getName(),
          NdExternalClassBase.kindName(secondProperty.getDeclaringClass()),
          secondProperty.getDeclaringClass().getName()
        }));
    }
  else
    {
    buffer.append(NdStrings.formatArray("InconsistentProperties",
      new Object[]
        {
        firstProperty.getName(),
        NdExternalClassBase.kindName(owningClass),
        owningClass.getName(),
        NdExternalClassBase.kindName(firstProperty.getDeclaringClass()),
        firstProperty.getDeclaringClass().getName(),
        NdExternalClassBase.kindName(secondProperty.getDeclaringClass()),
        secondProperty.getDeclaringClass().getName()
        }));
  }

  //The property types are not equal
  if(!firstProperty.getPropertyType().equals(secondProperty.getPropertyType()))
    {
    buffer.append("\n");
    buffer.append(NdStrings.getString("InconsistentPropertyTypes"));
    }

  //Access modes
  String first_access_mode;
  // A property with neither method counts as write-only, because the read method is checked first.
  if( firstProperty.getReadMethod() == null)
    {
    first_access_mode = NdStrings.getString("Writeonly");
    }
  else if( firstProperty.getWriteMethod() == null)
    {
    first_access_mode = NdStrings.getString("Readonly");
    }
  else
    {
    first_access_mode = NdStrings.getString("Readwrite");
    }

  String second_access_mode;
  if( secondProperty.getReadMethod() == null)
    {
    second_access_mode = NdStrings.getString("Writeonly");
    }
  else if( secondProperty.getWriteMethod() == null)
    {
    second_access_mode = NdStrings.getString("Readonly");
    }
  else
    {
    second_access_mode = NdStrings.getString("Readwrite");
    }

  if(!first_access_mode.equals(second_access_mode))
    {
    buffer.append("\n");
    buffer.append(NdStrings.format2("InconsistentPropertyAccessModes",
        first_access_mode, second_access_mode));
    }

  //Not bound while other is bound
  if(firstProperty.isBound() != secondProperty.isBound())
    {
    buffer.append("\n");
    buffer.append(NdStrings.getString("InconsistentPropertyBinding"));
    }

  //Is static while other is non-static
  if(firstProperty.isStatic() != secondProperty.isStatic())
    {
    buffer.append("\n");
    buffer.append(NdStrings.getString("InconsistentPropertyStaticQualifier"));
    }

  //Only one of them is indexed
  if( !((firstProperty  instanceof NdExternalIndexedProperty) &&
        (secondProperty instanceof NdExternalIndexedProperty)) &&
      ((firstProperty  instanceof NdExternalIndexedProperty) ||
       (secondProperty instanceof NdExternalIndexedProperty))
    )
    {
    buffer.append("\n");
    buffer.append(NdStrings.getString("InconsistentPropertyIndexingMode"));
    }

  if( ((firstProperty  instanceof NdExternalIndexedProperty)) &&
        ((secondProperty  instanceof NdExternalIndexedProperty)) )
    {
    NdExternalTypeDescriptor[] first_index_types;
    NdExternalTypeDescriptor[] second_index_types;
    NdExternalIndexedProperty    indexed_first  = (NdExternalIndexedProperty)firstProperty;
    NdExternalIndexedProperty    indexed_second = (NdExternalIndexedProperty)secondProperty;

    // Index types are only compared when the dimension counts agree. Otherwise the dimension
    // mismatch is reported instead.
    if(indexed_first.getNumDimensions() == indexed_second.getNumDimensions())
      {
      //same number of dimensions
      boolean index_types_differ = false;
      first_index_types  = indexed_first.getIndexTypes();
      second_index_types = indexed_second.getIndexTypes();
      for(int i=0, n=first_index_types.length; i<n; i++)
        {
        if(!first_index_types[i].equals(second_index_types[i]))
          {
          index_types_differ = true;
          break;
          }
        }

      if( index_types_differ == true)
        {
        buffer.append("\n");
        buffer.append(NdStrings.getString("InconsistentPropertyIndexTypes"));
        }
      }
    else
      {
      buffer.append("\n");
      buffer.append(NdStrings.getString("InconsistentPropertyIndexDimensions"));
      }
    }


  // Equal access modes mean the second property has a method wherever the first does, so its
  // methods are non-null below.
  if(first_access_mode.equals(second_access_mode))
    {
    //Implementations for read/write don't match
    NdExternalMethodInvoker first_read_method;
    NdExternalMethodInvoker second_read_method;
    NdExternalMethodInvoker first_write_method;
    NdExternalMethodInvoker second_write_method;
    first_read_method   = firstProperty. getReadMethod();
    if(first_read_method != null)
      {
      second_read_method = secondProperty.getReadMethod();
      if(!first_read_method.getNativeSignatureDescriptor().equals(
           second_read_method.getNativeSignatureDescriptor()))
        {
        buffer.append("\n");
        buffer.append(NdStrings.getString("InconsistentPropertyReadImplementations"));
        }
      }

    first_write_method = firstProperty.getWriteMethod();
    if(first_write_method != null)
      {
      second_write_method = secondProperty.getWriteMethod();
      if(!first_write_method.getNativeSignatureDescriptor().equals(
           second_write_method.getNativeSignatureDescriptor()))
        {
        buffer.append("\n");
        buffer.append(NdStrings.getString("InconsistentPropertyWriteImplementations"));
        }
      }
    }

  return buffer.toString();
  }

/**
 * Returns the owning class which exposes inconsistent bean properties.
 *
 * @return The owning class which exposes inconsistent bean properties
 */
public NdExternalClass getOwningClass()
  {
  return owningClass;
  }

/**
 * Returns one of the inconsistent bean properties.
 *
 * @return One of the inconsistent bean properties
 * @see #getSecondProperty
 */
public NdExternalProperty getFirstProperty() { return firstProperty; }

/**
 * Returns the other inconsistent bean property.
 *
 * @return The other inconsistent bean property
 * @see #getFirstProperty
 */
public NdExternalProperty getSecondProperty() { return secondProperty; }

//Private state

private NdExternalClass      owningClass;
private NdExternalProperty firstProperty;
private NdExternalProperty secondProperty;
  }
