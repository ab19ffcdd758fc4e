/*
 * Declares a model entity that links a VisitResult source to a Block target, and also carries an
 * int kind and a binding name. The interface itself does not limit setKind to the CODE_ constants.
 */
package COM.zenvenix.objects.rules;

public interface Binding extends Entity
{
  public static final int CODE_174 = 174;
  public static final int CODE_112 = 112;
  public static final int CODE_115 = 115;
  public static final int CODE_171 = 171;
  public static final int CODE_172 = 172;
  public static final int CODE_173 = 173;

  public abstract VisitResult getSource() throws ModelException;

  public abstract void setSource( VisitResult v ) throws ModelException;

  public abstract Block getTarget() throws ModelException;

  public abstract void setTarget( Block b ) throws ModelException;

  public abstract int getKind() throws ModelException;

  public abstract void setKind( int k ) throws ModelException;

  public abstract String getBindingName() throws ModelException;

}
