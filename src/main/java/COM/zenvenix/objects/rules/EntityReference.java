package COM.zenvenix.objects.rules;

/**
 * A node that refers to an element, together with a data type.
 */
public interface EntityReference extends Node {
   Element getEntity();

   void setEntity(Element entity);

   DataType getType();

   void setType(DataType type);
}
