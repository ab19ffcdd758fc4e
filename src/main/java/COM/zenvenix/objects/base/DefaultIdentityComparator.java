/*
 * Decides whether two objects are the same object, and computes a matching hash, by asking COM
 * interop, then the CORBA bridge, then the Orbix2 bridge. Each bridge is asked only if it is
 * available and no earlier one has given an answer. Each bridge returns true when it handled the
 * objects and passes its result back through a one-element array. If no bridge answers, classes
 * that NdMutableJavaValueObjectComparator marks as mutable use reference identity and
 * System.identityHashCode, and other classes use equals and hashCode. Bridge exceptions are
 * rethrown as NdWrappedRuntimeException with a formatted message. The hash method creates an ORB
 * handle on first use and keeps it in identityHelperCache.
 */
package COM.zenvenix.objects.base;

import COM.zenvenix.objects.com.ComWrappedException;
import COM.zenvenix.objects.com.ComInterop;
import COM.zenvenix.objects.corba.CorbaBridge;
import COM.zenvenix.objects.corba.CorbaException;
import COM.zenvenix.objects.corba.orbix2.Orbix2Bridge;
import COM.zenvenix.objects.corba.orbix2.Orbix2Exception;
import COM.zenvenix.objects.java.NdMutableJavaValueObjectComparator;
import COM.zenvenix.utilities.NdIdentityComparator;
import COM.zenvenix.utilities.NdWrappedRuntimeException;

/**
 * Default routine for comparing two objects for identity.  It uses
 * the identity of objects from CORBA or COM where possible, and defaults
 * to Java identity otherwise.
 *
 */
public class DefaultIdentityComparator implements NdIdentityComparator
{
  
  public DefaultIdentityComparator ()
  {
    ;
  }
  
  private String comparisonErrorMessage (Object obj1,
					 Object obj2)
  {
    return NdStrings.format2 ("ErrorComparingIdentityObjectAndObject",
			      obj1, obj2);
  }
  
  private String hashCodeErrorMessage (Object obj)
  {
    return NdStrings.format1 ("ErrorComputingIdentityHashCodeOfObject",
			      obj);
  }
  
  public boolean areIdentical (Object obj1, Object obj2)
  {
    boolean identical = false;
    
    // Equal references, including two nulls, are identical; a single null is never identical; so
    // the later steps never see null.
    if (obj1 == obj2)
      {
	identical=true;
      }
    else if (obj1 == null)
      {
	identical=false;
      }
    else if (obj2 == null)
      {
	identical=false;
      }
    else
      {
	// Once set, _processed stops every later bridge and the Java fallback from overriding the
	// answer already given.
	boolean _processed=false;
	
	if (ComInterop.isComAvailable())
	  {
	    // Output slot: the call's return value says whether COM recognised the pair, and only then
	    // is _same[0] read.
	    boolean _same [] = new boolean [1];
	    
	    try
	      {
		if (ComInterop.checkIdentity (obj1, obj2, _same))
		  {
		    identical = _same [0];
		    _processed=true;
		  }
	      }
	    catch (ComWrappedException e)
	      {
		throw new NdWrappedRuntimeException
		  (comparisonErrorMessage(obj1,obj2), e);
	      }
	  }
	
	if (!_processed)
	  {
	    if (CorbaBridge.isAvailable())
	      {
		boolean _same [] = new boolean [1];
		
		try
		  {
		    if (CorbaBridge.isSameObject (obj1, obj2, _same))
		      {
			identical = _same [0];
			_processed=true;
		      }
		  }
		catch (CorbaException e)
		  {
		    throw new NdWrappedRuntimeException
		      (comparisonErrorMessage(obj1,obj2), e);
		  }
	      }

	    if (!_processed)
	      {
		if (Orbix2Bridge.isAvailable())
		  {
		    boolean _same [] = new boolean [1];
		    
		    try
		      {
			if (Orbix2Bridge.identical (obj1, obj2, _same))
			  {
			    identical = _same [0];
			    _processed=true;
			  }
		      }
		    catch (Orbix2Exception e)
		      {
			throw new NdWrappedRuntimeException
			  (comparisonErrorMessage(obj1, obj2), e);
		      }
		  }
	      
		if (!_processed)
		  {
		    // A mutable class is compared by reference, and equal references were already handled
		    // at the top, so this branch yields false; two distinct but equals() instances are
		    // therefore not identical.
		    if (NdMutableJavaValueObjectComparator.isMutableJavaClass(obj1.getClass()))
		      {
			// mutable Java classes are compared by reference
			identical = true;
		      
			if (obj1 != obj2)
			  identical = false;
		      }
		    else
		      {
			// Immutable Java values are identical when equals says so, e.g. two distinct String
			// objects with the same text.
			identical = obj1.equals(obj2);
		      }
		  }
	      }
	  }
      }
    
    return identical;
  }

  /**
   * Uses the same bridge order as areIdentical, but the CORBA step runs only for objects the
   * bridge reports as CORBA objects. A null obj that no bridge handles throws NullPointerException
   * at obj.getClass().
   */
  public int identityHashCode (Object obj)
  {
    int hashcode=0;
    
    boolean _processed=false;
    
    if (ComInterop.isComAvailable())
      {
	int _hashcode [] = new int [1];
	
	try
	  {
	    if (ComInterop.computeIdentityHash (obj, _hashcode))
	      {
		hashcode = _hashcode [0];
		_processed=true;
	      }
	  }
	catch (ComWrappedException e)
	  {
	    throw new NdWrappedRuntimeException (hashCodeErrorMessage(obj), e);
	  }
      }
    
    if (!_processed)
      {
	if (CorbaBridge.isAvailable())
	  {
	    if (CorbaBridge.isCorbaObject(obj))
	      {
		int _hashcode [] = new int [1];

		try
		  {
		    // The ORB handle is created by initOrbWithArgs(null, null) on the first CORBA hash,
		    // then reused for every later call.
		    if (identityHelperCache == null)
		      identityHelperCache = CorbaBridge.initOrbWithArgs (null, null);
		    
		    if (CorbaBridge.computeIdentityHashCode
			(identityHelperCache, obj, _hashcode))
		      {
			hashcode = _hashcode [0];
			_processed=true;
		      }
		  }
		catch (CorbaException e)
		  {
		    throw new NdWrappedRuntimeException
		      (hashCodeErrorMessage(obj), e);
		  }
	      }
	  }
	
	if (!_processed)
	  {
	    if (Orbix2Bridge.isAvailable())
	      {
		int _hashcode [] = new int [1];

		try
		  {
		    if (Orbix2Bridge.identityHash (obj, _hashcode))
		      {
			hashcode = _hashcode [0];
			_processed=true;
		      }
		  }
		catch (Orbix2Exception e)
		  {
		    throw new NdWrappedRuntimeException (hashCodeErrorMessage(obj), e);
		  }
	      }
	    
	    if (!_processed)
	      {
		// Matches the Java branch of areIdentical: mutable classes hash by reference, others by
		// hashCode, so identical objects get equal hashes.
		if (NdMutableJavaValueObjectComparator.isMutableJavaClass(obj.getClass()))
		  hashcode = System.identityHashCode (obj);
		else
		  hashcode = obj.hashCode ();
	      }
	  }
      }
    
    return hashcode;
  }
  
  /**
   * ORB handle for CORBA hashing; it stays null until a CORBA object is first hashed.
   */
  private Object identityHelperCache;
};
