/*
 * Declares the rule model as an entity that stores types and entities. It offers typed listings
 * and key lookups for rules, classes, enumerations, variables, static objects, patterns, rule sets
 * and event sets. Entities can be appended, inserted at an index, removed, read by position or
 * registered. Lookup keys are plain Objects rather than Strings.
 */
package COM.zenvenix.objects.rules;

public interface Model extends Entity
{
  public TypeDescriptor lookupType( Object key2 ) throws ModelException;

  public TypeDescriptor[] getTypes() throws ModelException;

  public void addType( TypeDescriptor t ) throws ModelException;

  public Entity[] getEntities() throws ModelException;

  public Entity getEntityAt( int i ) throws ModelException;

  public void addEntity( Entity e ) throws ModelException;

  public void addEntityAt( Entity e, int i ) throws ModelException;

  public void removeEntity( Entity e ) throws ModelException;

  public void registerEntity( Entity e ) throws ModelException;

  public Rule[] getRules() throws ModelException;

  public Rule lookupRule( Object key ) throws ModelException;

  public ClassEntity[] getClasses() throws ModelException;

  public ClassEntity lookupClass( Object name ) throws ModelException;

  public Enumeration2[] getEnumerations() throws ModelException;

  public Enumeration2 lookupEnumeration( Object name )
      throws ModelException;

  public Variable[] getVariables() throws ModelException;

  public Variable lookupVariable( Object name ) throws ModelException;

  public StaticObject[] getStaticObjects() throws ModelException;

  public StaticObject lookupStaticObject( Object name )
      throws ModelException;

  public Pattern[] getPatterns() throws ModelException;

  public Pattern lookupPattern( Object name ) throws ModelException;

  public RuleSet[] getRuleSets() throws ModelException;

  public RuleSet lookupRuleSet( Object name ) throws ModelException;

  public EventSet[] getEventSets() throws ModelException;

  public EventSet lookupEventSet( Object name ) throws ModelException;

}
