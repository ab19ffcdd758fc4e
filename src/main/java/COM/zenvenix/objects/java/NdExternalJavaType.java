package COM.zenvenix.objects.java;

/**
  * This interface identifies an external NDO type descriptor that can return a java implementation class.
  */

public interface NdExternalJavaType  {

    /**
     * Returns the Java class that implements values of this type.
     */
    Class getJavaClass();

}
