package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.util.NdBaseObject;

/**
 *  A token of the Rete network. It holds the objects bound to the
 *  patterns matched so far, together with the match parameters, the
 *  cycle, a count and the memorized and propagated flags. Tokens are
 *  taken from and given back to the engine's pool of buckets.
 */

public final class Token extends NdBaseObject
{
    // instance data
    
    private ReteEngine context;
    private Agenda node;       
    
    private NdObject[] objects;
    private Object[]   parameters;
    
    private int        count;
    private boolean    memorized = false;
    private boolean    propagated = false;
    private long       cycle;
    
    private Token      pending;      // used for collecting chains

    /**
     * Two tokens are equal when they hold the same object instances in the same order. Parameters,
     * cycle, count, node and flags are ignored.
     */
    public boolean equals (Object o)
    {
        if (!(o instanceof Token))
        {
            return false;
        }

        Token t = (Token) o;
        if (objects.length != t.objects.length) return false;

        for (int i = 0; i < objects.length; i++)
        {
            if (objects[i] != t.objects[i]) 
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Position-weighted sum of sequence numbers, so the order of objects matters. Example:
     * sequences 5,7 give 1+1*5+2*7=20, while 7,5 give 18. Overflow wraps.
     */
    public int sequenceHash ()
    {
        int sum = 1;
        for (int i = 0; i < objects.length; i++)
        {
            sum += (i + 1) * ((objects[i]).getSeq ());
        }

        return sum;
    }

    public String toString ()
    {
        StringBuffer buffer = new StringBuffer ("[rete");
        buffer.append (" patterns=").append (arrayFormat (objects, "[", ",", "]"));
        buffer.append (" parameters=").append (
            arrayFormat (parameters, "[", ",", "]"));
        buffer.append (" cycle=").append (cycle);
        buffer.append (" count=").append (count);
        buffer.append (" memorized=").append (memorized);
        buffer.append (" propagated=").append (propagated);
        buffer.append ("]");
        return buffer.toString ();
    }

    // domain functions

    /**
     *  Compares by the number of objects, then by the sequence numbers
     *  of the first differing objects. Returns 0 when both tokens hold
     *  the same objects.
     *
     *  @param t the token to compare against.
     */

    int compareTo (Token t)
    {
        // A shorter token sorts first. Equal lengths compare by the first differing object's
        // sequence number. The result is 0 exactly when equals is true.
        if (objects.length != t.objects.length)
        {
            return objects.length - t.objects.length;
        }

        for (int i = 0; i < objects.length; i++)
        {
            if (objects[i] != t.objects[i])
            {
                return objects[i].getSeq () - t.objects[i].getSeq ();
            }
        }
        
        return 0;
    }

    // construction and initialization

    Token (ReteEngine context, int size)
    {
        this.context = context;
        objects = new NdObject[size];
    }
    
    /**
     * Pooled buckets are reused, so objects, parameters, count and pending keep whatever the
     * previous user left. The caller must fill them.
     */
    static Token allocate (ReteEngine context, int size)
    {
        Token token = context.takeBucket (size);
        token.node = null;
        token.cycle = 0;
        token.memorized = false;
        token.propagated = false;
        return token;
    }
    
    static Token createFromMatch (
        Agenda node, 
        RuleActivation match,
        long cycle)
    {
        // A single-slot token whose first object is the agenda node's own object.
        Token token = node.getEngine ().takeBucket (1);
        token.node = node;
        token.objects[0] = node.getObject ();
        token.parameters = match.getParameters ();
        token.cycle = cycle;
        token.memorized = false;
        token.propagated = false;
        return token;
    }
    
    static Token createFromObject (
        Agenda node, 
        NdObject instance,
        long cycle)
    {
        Token token = node.getEngine ().takeBucket (1);
        token.node = node;
        token.objects[0] = instance;
        token.parameters = null;
        token.cycle = cycle;
        token.memorized = false;
        token.propagated = false;
        return token;
    }

    /**
     *  Creates a new token holding the objects, node, parameters and
     *  cycle of the given token, with the new instance stored at the end.
     *
     *  @param token the token to base the new token on.
     *  @param instance the new instance to store in the token.
     *
     *  @return the newly expanded token.
     */
    
    static Token extend (Token token, NdObject instance)
    {
        // The pattern objects are copied, but the parameters array is shared with the source
        // token, not copied.
        int n = token.objects.length;
        Token result = token.context.takeBucket (n + 1);
        result.node = token.node;
        for (int i = 0; i < n; i++)
        {
            result.objects[i] = token.objects[i];
        }
        
        result.objects[n] = instance;
        result.parameters = token.parameters;
        result.cycle = token.cycle;
        result.memorized = false;
        result.propagated = false;
        return result;
    }
    
    /**
     *  Allocates a token of the given size that takes the node,
     *  parameters and cycle of the given token; its objects are not copied.
     *
     *  @param token the token to take the node, parameters and cycle from.
     *  @param size the number of pattern slots.
     *	@return the allocated token.
     */
    
    static Token copyWithSize (Token token, int size)
    {
        // The objects are not copied, so slots keep the bucket's previous contents until the
        // caller fills them.
        Token result = token.context.takeBucket (size);
        result.node = token.node;
        result.parameters = token.parameters;
        result.cycle = token.cycle;
        result.memorized = false;
        result.propagated = false;
        return result;
    }

    /**
     *  Copies the objects, node, parameters and cycle of a token into
     *  a new token.
     *
     * @param old the original token.
     *
     * @return the new (copied) token.
     */

    private static Token copy (Token old)
    {
        int n = old.objects.length;
        Token result = old.context.takeBucket (n);
        result.node = old.node;
        for (int i = 0; i < n; i++)
        {
            result.objects[i] = old.objects[i];
        }
        
        result.parameters = old.parameters;
        result.cycle = old.cycle;
        result.memorized = false;
        result.propagated = false;
        return result;
    }
    
    /**
     *  Marks the token as memorized. If this token is already memorized,
     *  a copy is made and marked instead.
     *
     *  @return the memorized token.
     */
    
    Token unmemorize ()
    {
        // A token that is already memorized is never flagged a second time. A fresh copy takes the
        // flag, leaving the stored instance untouched.
        Token result = memorized ? copy (this) : this;
        result.memorized = true;
        return result;
    }
    
    void release ()
    {
        // The bucket goes back under its slot count, the same size it was taken with.
        context.recycleBucket (this, objects.length);
    }
    
    /**
     *  Matches the token objects together with the given object.
     *
     *  @param object the object to match with.
     *  @param currentState whether the current state of the object is used.
     *
     *  @return the resulting activation.
     */
    
    RuleActivation matchWith (NdObject object, boolean currentState)
    {
        // Matches the token's objects plus the given object. matchSelf passes no extra object and
        // false for the last flag.
        return node.getFactSource ().withPatterns (
            objects, object, currentState, true);
    }
    
    RuleActivation matchSelf ()
    {
        return node.getFactSource ().withPatterns (objects, null, true, false);
    }

    // SPI methods

    /**
     *  Returns the rule agent of the engine the token belongs to.
     *
     *  @return the agent associated with the token.
     */

    public NdRuleAgent getAgent ()
    {
        return context.getAgent ();
    }
    
    /**
     *  SPI method to return the objects stored in the token.
     *
     *  @return the object array of the token.
     */
    
    public NdObject[] getObjects ()
    {
        // Returns the internal array itself, so writes by the caller change the token.
        return objects;
    }
    
    final NdObject[] getPatternObjects ()
    {
        return objects;
    }

    /**
     *  Returns the count stored in the token.
     *
     *  @return the count of the token.
     */

    final int getCount ()
    {
        return count;
    }

    /**
     *  Returns the cycle stored in the token.
     *
     *  @return the cycle of the token.
     */

    final long getCycle ()
    {
        return cycle;
    }

    /**
     *  Returns whether the token has been memorized.
     *
     *  @return true if the token is memorized.
     */

    final boolean isMemorized ()
    {
        return memorized;
    }

    /**
     *  Returns whether the token has been propagated.
     *
     *  @return true if the token is propagated.
     */

    final boolean isPropagated ()
    {
        return propagated;
    }
    
    /**
     *  Returns the node stored in the token.
     *
     *  @return the node of the token.
     */

    final Agenda getNode ()
    {
        return node;
    }

    /**
     *  Sets the count of the token.
     *
     *  @param count the current count of the token.
     */

    final void setCount (int count)
    {
        this.count = count;
    }

    /**
     *  Sets the cycle of the token.
     *
     *  @param cycle the cycle to store.
     */

    final void setCycle (long cycle)
    {
        this.cycle = cycle;
    }
    
    /**
     *  Sets the propagated flag of the token.
     *
     *  @param up the new value of the flag.
     */
    
    final void setPropagated (boolean up)
    {
        propagated = up;
    }

    /**
     * Installs t as the pending link and returns the previous one, for building chains.
     */
    Token swapPending (Token t)
    {
        Token old = pending;
        pending = t;
        return old;
    }
}
