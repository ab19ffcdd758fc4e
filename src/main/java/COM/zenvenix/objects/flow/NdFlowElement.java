package COM.zenvenix.objects.flow;

import java.util.Vector;

//////////////////////////////////////////////////////////////////////////
//
//  Zenvenix flow element class
//
//  The common base of flows and blocks, with shared helpers to compare
//  and copy elements and vectors of elements.
//
//////////////////////////////////////////////////////////////////////////


public abstract class NdFlowElement { 

// define some constants for textual form
    
    public static final String TRUE_TEXT = "true";
    public static final String FALSE_TEXT = "false";
    public static final String ZERO_TEXT = "0";

// general abstract methods

    public abstract void accept (NdFlowVisitor visitor); 
    
    public void remove() { }

    public abstract NdFlowElement copy();

    /**
     * An element without a comparison of its own is equal only to itself.
     */
    public boolean contentsEquals (Object obj) { 
        return (equals (obj));
    }
    
// shared methods that perform small comparisons

    private static boolean vectorsEqual (Vector one,
                                         Vector two) { 
        // Vectors of different sizes are never equal.
        if (one.size() != two.size()) { 
            return false;
        }

        for (int i = 0; i < one.size(); i++) { 
            if (nullSafeEquals (one.elementAt (i), 
                                two.elementAt (i)) == false) { 
                return false;
            }
        }

        return true;
    }
    
    /**
     * Vectors are compared element by element, recursing into nested vectors, and flow elements
     * with contentsEquals. Any other values are compared with equals.
     */
    private static boolean deepEquals (Object one, Object two) { 
        if (one instanceof Vector && two instanceof Vector) { 
            return (vectorsEqual ((Vector)one, (Vector)two));
        } else if (one instanceof NdFlowElement) { 
            return (((NdFlowElement)one).contentsEquals (two));
        } else { 
            return (one.equals (two));
        }
    }
    
    /**
     * Two nulls are equal, and a null is never equal to a non-null value.
     */
    protected static boolean nullSafeEquals (Object one,
                                           Object two) { 
        if (one == null) { 
            if (two != null) { 
                return false;
            }
            return true;
        } 

        if (two != null) { 
            return deepEquals (one, two);
        } 

        return false;

    }


// sharable code that performs small manipulations of objects

    private static Vector copyVector (Vector vector) { 
        Vector copy = new Vector();

        for (int i = 0; i < vector.size(); i++) { 
            copy.addElement (deepCopy (vector.elementAt (i)));
        }

        return copy;
    }

    /**
     * Flow elements are copied with copy() and vectors recursively. Any other object, such as a
     * String, is shared.
     */
    protected static Object deepCopy (Object object) { 
        if (object == null) { 
            return null;
        } else if (object instanceof NdFlowElement) { 
            return ((NdFlowElement)object).copy();
        } else if (object instanceof Vector) { 
            return copyVector ((Vector)object);
        } else { 
            return object;
        }
    }

    protected static Vector pairOf (Object one,
                                    Object two) { 
        Vector vector = new Vector();
        vector.addElement (one);
        vector.addElement (two);
        return vector;
    }

    /**
     * Every slot holds the same object, and a count of zero or less gives an empty vector.
     */
    protected static Vector repeatValue (Object object, int times) { 
        Vector vector = new Vector();
        for (int i = 0; i < times; i++) { 
            vector.addElement (object);
        }
        return vector;
    }

    /**
     * Unlike repeatValue, each slot gets a fresh copy, so the arm flows are distinct objects.
     */
    protected static Vector copyElements (NdFlowElement object, int times) { 
        Vector vector = new Vector();
        for (int i = 0; i < times; i++) { 
            vector.addElement (object.copy());
        }
        return vector;
    }
}
