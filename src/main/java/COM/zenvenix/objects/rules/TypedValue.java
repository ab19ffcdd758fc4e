package COM.zenvenix.objects.rules;

/**
 * An element that carries an object value and a data type.
 */
public interface TypedValue extends Element {
   Object getObject() throws ModelException;

   void setObject(Object obj) throws ModelException;

   DataType getType() throws ModelException;

   void setType(DataType type) throws ModelException;
}
