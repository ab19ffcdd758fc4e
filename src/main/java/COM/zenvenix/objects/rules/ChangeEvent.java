/*
 * An event object that holds the name of a changed property, an insert-or-remove kind and the
 * affected value, beside the source kept by EventObject.
 */
package COM.zenvenix.objects.rules;

import java.util.EventObject;

public class ChangeEvent extends EventObject
{
  public static final int CHANGE_INSERT = 0;

  public static final int CHANGE_REMOVE = 1;

  private String propertyName;
  private Object value;
  private int kind;

  /**
   * This constructor is package-private, so only classes in this package can create events. The
   * kind is stored as given and is not checked against CHANGE_INSERT or CHANGE_REMOVE.
   */
  ChangeEvent( Object source, String propertyName,
      int kind, Object value )
  {
    super( source );
    this.propertyName = propertyName;
    this.value = value;
    this.kind = kind;
  }

  public String getPropertyName()
  {
    return propertyName;
  }

  public Object getValue()
  {
    return value;
  }

  public int getKind()
  {
    return kind;
  }
}
