/*
 * Keeps three Hashtables in step: the implementation object for each external class, the class for
 * each name, and the class for each implementation type descriptor. register rejects a class that
 * is already registered, a name that is taken or a descriptor that is taken. Only after all three
 * checks pass does it write to the tables. unregister and clear update all three tables together.
 * The mutators are synchronized, while the lookups read the tables directly.
 */
package COM.zenvenix.objects.base;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A Registry for ExternalClass objects.
 *
 * @see NdExternalClassRegistry
 * @see NdExternalClassMapper
 */
public class ExternalClassRegistry
{

  public synchronized void register (NdExternalClass klass, Object implementation)
    throws DuplicateExternalClassException
  {
    if (objects.containsKey(klass))
      {
	// Only the already-registered-class case prints a stack trace before throwing; the name and
	// descriptor duplicates just throw.
	RuntimeException e = new RuntimeException ("");

	e.printStackTrace ();

	throw new DuplicateExternalClassException
	  (NdStrings.getString ("ExternalClassAreTryingToAddIs"));
      }

    String name = klass.getName();

    // Hashtable rejects null keys, so a class with a null name throws NullPointerException here.
    if (byName.containsKey(name))
      {
	throw new DuplicateExternalClassException
	  (NdStrings.format1 ("AlreadyExternalClassWithSameName",name));
      }

    NdExternalTypeDescriptor jclass = klass.getImplementationClass();

    if (byImplementation.containsKey(jclass))
      {
	throw new DuplicateExternalClassException
	  (NdStrings.format2 ("AlreadyExternalClassWithSame",
			      TypeDescriptionFormatter.getTypeName (jclass),
			      TypeDescriptionFormatter.getProviderName (jclass)));
      }

    // All three puts follow all three checks, so a rejected registration leaves every table
    // unchanged.
    objects.put(klass, implementation);
    byName.put(name, klass);
    byImplementation.put(jclass, klass);
  }
  
  public synchronized boolean unregister (NdExternalClass klass)
  {
    boolean entry = false;
    
    // Removal is driven by the objects table, and the name and descriptor are read again from
    // klass. An unknown class returns false and touches nothing.
    if (objects.remove(klass) != null)
      {
	entry=true;
	byName.remove(klass.getName());
	byImplementation.remove(klass.getImplementationClass());
      }

    return entry;
  }
  
  public synchronized void clear ()
  {
    objects.clear();
    byName.clear();
    byImplementation.clear();
  }
  
  public NdExternalClass findByName (String name)
  {
    return (NdExternalClass)byName.get(name);
  }
  
  public NdExternalClass findByImplementation (NdExternalTypeDescriptor impl)
  {
    return (NdExternalClass)byImplementation.get(impl);
  }
  
  public Object getObject (NdExternalClass klass)
  {
    return objects.get(klass);
  }
  
  /**
   * Always returns null.
   */
  public NdTypeConverter getDefaultTypeConverter ()
  {
    return null;
  }
  
  public Enumeration keys()
  {
    return objects.keys();
  }
  
  public int size()
  {
    return objects.size();
  }
  
  private static final int INITIAL_CAPACITY = 31;
  
  private Hashtable byName=new Hashtable (INITIAL_CAPACITY);
  private Hashtable byImplementation =new Hashtable (INITIAL_CAPACITY);
  private Hashtable objects =new Hashtable (INITIAL_CAPACITY);
};
