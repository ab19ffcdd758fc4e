/*
 * A double-dispatch callback interface with one method per kind of model element. Each element's
 * accept calls the matching method, as ClassDefinition, Constraint, Directive and PropertyRef do.
 * Parameters are interface types, so visitClassDefinition receives a StaticObject and
 * visitConstraint receives a Pattern, not the concrete classes.
 */
package COM.zenvenix.objects.rules;

public interface Visitor
{
  public abstract void visitDirective( RuleContainer rs )
      throws ModelException;

  public abstract void visitAttribute( Attribute a ) throws ModelException;

  public abstract void visitRule( Rule r ) throws ModelException;

  public abstract void visitRuleSet( RuleSet rs ) throws ModelException;

  public abstract void visitAction( Action a ) throws ModelException;

  public abstract void visitEventSet( EventSet es ) throws ModelException;

  public abstract void visitBinding( Binding b ) throws ModelException;

  public abstract void visitObjectClass( ClassEntity c )
      throws ModelException;

  public abstract void visitPropertyRef( Property pr )
      throws ModelException;

  public abstract void visitVariable( Variable v ) throws ModelException;

  public abstract void visitClassDefinition( StaticObject c )
      throws ModelException;

  public abstract void visitConstraint( Pattern p ) throws ModelException;

  public abstract void visitEnumeration( Enumeration2 e )
      throws ModelException;

  public abstract void visitEnumValue( EnumValue v ) throws ModelException;

}
