/*
 * An exception recording two external methods that clash inside an implementation class. The
 * static areInconsistent method decides whether two methods clash, and getMessage explains why.
 * The two constructors store the class and both methods through initialize.
 */
package COM.zenvenix.objects.base;

/**
 * An exception which is thrown when methods are inconsistent.
 *
 */
public class NdInconsistentMethodSignatureException extends java.lang.Exception
{

  /**
   * Shared by both constructors, so the fields are set the same way whether or not a message is
   * given.
   */
  private void initialize (NdExternalClass implementationClass,
			   NdExternalMethod method1,
			   NdExternalMethod method2)
  {
    this.implementationClass = implementationClass;
    this.method1 = method1;
    this.method2 = method2;
  }

  /**
   * Determine if two methods are inconsistent.  Two methods with equal
   * signature descriptors are inconsistent when their return types differ,
   * when only one of them is static, or when both are non-static and their
   * native signature descriptors differ.
   */
  public static boolean areInconsistent (NdExternalMethod method1,
					 NdExternalMethod method2)
  {
    boolean inconsistent=false;

    // Methods whose signature descriptors differ are never inconsistent, whatever their return
    // types or static flags.
    NdExternalMethodSignatureDescriptor sd1 =
      NdExternalMethodSignatureDescriptor.createDescriptor(method1);

    NdExternalMethodSignatureDescriptor sd2 =
      NdExternalMethodSignatureDescriptor.createDescriptor(method2);

    if (sd1.equals(sd2))
      {
	if (!method1.getReturnType().equals(method2.getReturnType()))
	  inconsistent=true;
	else if (method1.isStatic() != method2.isStatic())
	  inconsistent=true;
	else if (!method1.isStatic())
	  {
	    // are not static,
	    if (!method1.getNativeSignatureDescriptor().equals
		(method2.getNativeSignatureDescriptor()))
	      inconsistent=true;
	  }
      }
    
    return inconsistent;
  }

  public NdInconsistentMethodSignatureException (NdExternalClass ic,
						 NdExternalMethod method1,
						 NdExternalMethod method2)
  {
    super();
    initialize(ic, method1, method2);
  }

  public NdInconsistentMethodSignatureException (NdExternalClass ic,
						 NdExternalMethod method1,
						 NdExternalMethod method2,
						 String message)
  {
    super(message);
    initialize(ic, method1, method2);
  }

  /**
   * Starts with the caller's message, if there is one, then a localised line naming the method,
   * the implementation class and both declaring classes. After that comes one line for each reason
   * that applies.
   */
  public String getMessage ()
  {
    StringBuffer buf = new StringBuffer();

    String message = super.getMessage();

    if ((message != null) && (message.length() > 0))
      {
	buf.append(message);
	buf.append("\n");
      }

    buf.append (NdStrings.formatArray
		("InconsistentMethods",
		 new Object [] {
		   method1.getName (),
		   NdExternalClassBase.kindName (implementationClass),
		   implementationClass.getName (),
		   NdExternalClassBase.kindName
		   (method1.getDeclaringClass()),
		   method1.getDeclaringClass().getName(),
		   NdExternalClassBase.kindName
		   (method2.getDeclaringClass()),
		   method2.getDeclaringClass().getName()
		 }));
    
    // These checks do not stop at the first match as areInconsistent does, so a pair that differs
    // in both return type and static flag gets two reason lines.
    if (!method1.getReturnType().equals(method2.getReturnType()))
      {
	String m = NdStrings.getString ("InconsistentMethodReturnTypes");
	buf.append ("\n");
	buf.append (m);
      }
    if (method1.isStatic() != method2.isStatic())
      {
	String m = NdStrings.getString ("InconsistentMethodStaticQualifier");
	buf.append ("\n");
	buf.append (m);
      }
    // Native descriptors are compared only when both methods are non-static, matching the last
    // rule of areInconsistent.
    if (   ! method1.isStatic() 
	     && ! method2.isStatic())
      {
	// are not static,
	if (!method1.getNativeSignatureDescriptor().equals
	    (method2.getNativeSignatureDescriptor()))
	  {
	    String m = NdStrings.getString
	      ("InconsistentMethodNativeImplementations");
	    buf.append ("\n");
	    buf.append (m);
	  }
      }

    return buf.toString();
  }

  public NdExternalClass getImplementationClass() { return implementationClass;}

  public NdExternalMethod getMethod1() {return method1;}
  public NdExternalMethod getMethod2() {return method2;}

  /**
   * The class in which the two methods met, as passed to the constructor.
   */
  private NdExternalClass implementationClass;
  private NdExternalMethod method1;
  private NdExternalMethod method2;
};
