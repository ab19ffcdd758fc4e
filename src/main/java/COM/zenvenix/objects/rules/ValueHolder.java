/*
 * A visit result that exposes one Object value for reading and replacing.
 */
package COM.zenvenix.objects.rules;

public interface ValueHolder extends VisitResult {
  public abstract Object getValue();

  public abstract void setValue( Object o );

}
