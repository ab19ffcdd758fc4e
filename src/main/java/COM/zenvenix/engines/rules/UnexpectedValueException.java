package COM.zenvenix.engines.rules;

/**
    Thrown when an unexpected value is encountered.
 */

public final class UnexpectedValueException extends NdRuntimeException {

   private Object value;

   UnexpectedValueException(Object value) {
      // The message is formatted from the "UnexpectedValue" resource with the offending value.
      // toString returns it without the class name.
      super(NdStrings.getFormatted("UnexpectedValue", value));
      this.value = value;
   }

   /**
     Returns a String representation of this exception
    */
   public String toString() {
      return getMessage();
   }

   /**
     Returns the unexpected value that was encountered
    */
   public Object getValue() {
      return value;
   }

}
