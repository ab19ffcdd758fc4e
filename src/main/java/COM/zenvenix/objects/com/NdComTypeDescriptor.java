/*
 * Describes a COM type by its name, package, array and reference flags, and the component type of
 * an array or reference.
 */
package COM.zenvenix.objects.com;

/**
 * <p>
 * Interface describing a COM type.
 *
 </p>
 */
public interface NdComTypeDescriptor
  {

public int     hashCode                  ();
public boolean equals                    (Object obj);

public String  getName                   ();
public String  getPackageName            ();

public boolean isArray                   ();
public boolean isRef                     ();

public NdComTypeDescriptor getComponentType         ();
  }
