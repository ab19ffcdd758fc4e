/*
 * A basic type descriptor whose code is the index of its name in TypeDescriptor.TYPE_NAMES.
 */
package COM.zenvenix.objects.rules;

public class SimpleType implements TypeDescriptor
{
  private int typeCode;
  private Object object;

  public SimpleType( Object object, String name )
  {
    this.object = object;
    this.typeCode = 0;
    int count = TypeDescriptor.TYPE_NAMES.length;
    // The first match wins. A null or unmatched name leaves the code at 0, the same code as a
    // match on the first entry.
    for ( int i = 0; i < count; i++ )
    {
      if ( TypeDescriptor.TYPE_NAMES[i].equals( name ) )
      {
        typeCode = i;
        break;
      }
    }
  }

  public int getTypeCode()
  {
    return typeCode;
  }

  public Object getObject()
  {
    return object;
  }
}
