/*
 * A container entity whose accept hands itself to the visitor's visitDirective callback.
 */
package COM.zenvenix.objects.rules;

public class Directive extends AbstractEntityContainer implements
    RuleContainer
{
  public void accept( Visitor r ) throws ModelException
  {
    r.visitDirective( this );
  }

}
