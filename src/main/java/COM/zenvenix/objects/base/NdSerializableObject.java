package COM.zenvenix.objects.base;

import java.io.Serializable;

/**
 * A simple interface for Java serializable objects.
 */
public interface NdSerializableObject extends Serializable
{
  /**
   * Returns the name under which this object is serialized.
   */
  public String getSerializedName ();
}
