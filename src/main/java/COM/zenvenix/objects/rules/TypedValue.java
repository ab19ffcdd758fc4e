/*
 * Entity carrying an object value and a type descriptor, each readable and replaceable.
 */
package COM.zenvenix.objects.rules;

public interface TypedValue extends Entity {
   Object getObject() throws ModelException;

   void setObject(Object obj) throws ModelException;

   TypeDescriptor getType() throws ModelException;

   void setType(TypeDescriptor type) throws ModelException;
}
