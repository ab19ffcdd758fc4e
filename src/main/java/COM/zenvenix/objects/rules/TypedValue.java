package COM.zenvenix.objects.rules;

/**
 * An element that carries an object value and a data type.
 */
public interface TypedValue extends Element {
   Object getObject() throws RuleException;

   void setObject(Object obj) throws RuleException;

   DataType getType() throws RuleException;

   void setType(DataType type) throws RuleException;
}
