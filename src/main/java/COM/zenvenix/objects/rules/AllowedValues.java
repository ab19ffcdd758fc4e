/*
 * Holds the ordered EnumValue entries allowed for a value; no two entries may wrap the identical
 * object. Each public operation except accept first calls accessCheck with an operation name, a 0
 * or 1 flag and, for add and remove, the value concerned.
 */
package COM.zenvenix.objects.rules;

import java.util.Hashtable;
import java.util.Vector;

public class AllowedValues extends BaseObject implements Enumeration2 {
   private Hashtable lookupTable = new Hashtable();
   private Vector values;

   public AllowedValues() {
      this.values = new Vector();
   }

   public void accept(Visitor visitor) throws ModelException {
      visitor.visitEnumeration(this);
   }

   public EnumValue[] getValues() throws ModelException {
      this.accessCheck("allowedValues", 0, (Entity)null);
      EnumValue[] array = new EnumValue[this.values.size()];
      this.values.copyInto(array);
      return array;
   }

   /**
    * The duplicate check runs before the access check, and because checkNotInUse goes through
    * lookupValue, one add runs two access checks. The value is linked to this list before it is
    * appended.
    */
   public void addValue(EnumValue enumValue) throws ModelException {
      Object value = enumValue.getObject();
      this.checkNotInUse(value);
      this.accessCheck("addAllowedValue", 1, (Entity)enumValue);
      enumValue.setLiteral(this);
      this.values.addElement(enumValue);
   }

   public void removeValue(EnumValue enumValue) throws ModelException {
      this.accessCheck("removeAllowedValue", 1, (Entity)enumValue);
      this.values.removeElement(enumValue);
   }

   /**
    * Compares by identity (==), so an equal but distinct object, such as a new String with the
    * same text, is not found; null when absent.
    */
   public EnumValue lookupValue(Object obj) throws ModelException {
      this.accessCheck("lookupAllowedValue", 0, (Entity)null);
      int n = this.values.size();

      for(int i = 0; i < n; ++i) {
         EnumValue enumValue = (EnumValue)this.values.elementAt(i);
         Object value = enumValue.getObject();
         if (value == obj) {
            return enumValue;
         }
      }

      return null;
   }

   private void checkNotInUse(Object obj) throws ModelException {
      if (this.lookupValue(obj) != null) {
         throw new ModelException("name " + obj + " already in use");
      }
   }

   public int getTypeCode() throws ModelException {
      this.accessCheck("datatype", 0, (Entity)null);
      return 1;
   }
}
