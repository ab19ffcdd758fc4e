package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

/**
 * FrameContext captures a range of characters in a rule source, together with
 * an index and an optional prefix start.
 */
public class FrameContext extends NdBaseObject
{
    private RuleSource source;

    private int index;

    // Character offset of the first character in the frame.
    private int start;

    // Character offset of the end of the frame.
    private int end;

    // Character offset of the leading text, or -1 if there is none.
    private int prefixStart;

    /**
     * Constructs a frame context given a RuleSource object, an index, and a
     * range of offsets, with no leading text.
     */
    public FrameContext(RuleSource sourceIn, int indexIn, int startIn,
	    int endIn)
    {
	source = sourceIn;
	index = indexIn;
	start = startIn;
	end = endIn;
	prefixStart = -1;
    }

    /**
     * Constructs a frame context given a RuleSource object, an index, a
     * range of offsets and the start of the leading text.
     */
    public FrameContext(RuleSource sourceIn, int indexIn, int startIn,
	    int endIn, int prefixStartIn)
    {
	source = sourceIn;
	index = indexIn;
	start = startIn;
	end = endIn;
	prefixStart = prefixStartIn;
    }

    /**
     * Constructs a frame context spanning a string, with no source.
     */
    public FrameContext(String text)
    {
	source = null;
	index = 0;
	start = 0;
	// Here end is the offset of the last character, so "abc" gives end 2.
	end = (text.length()) - 1;
	prefixStart = -1;
    }

    /**
     * The receiver's printable representation.
     * 
     * @return a String showing the underlying source's representation, and the
     *         receiver's index, start and end fields.
     */
    public String toString()
    {
	return String.valueOf(source) + "(" + index + "," + start + "," + end + ")";
    }

    /**
     * @return a boolean indicating that the receiver's range contains anIndex.
     */
    public boolean contains(int anIndex)
    {
	// Both bounds are inclusive.
	if (anIndex >= start && anIndex <= end)
	{
	    return true;
	}
	else
	{
	    return false;
	}
    }

    /**
     * @return true if anObject is a FrameContext with the same source and the
     *         same field values.
     */
    public boolean equals(Object anObject)
    {
	// Sources are compared by identity.
	if (anObject instanceof FrameContext
		&& ((FrameContext) anObject).source == source
		&& ((FrameContext) anObject).index == index
		&& ((FrameContext) anObject).start == start
		&& ((FrameContext) anObject).end == end
		&& ((FrameContext) anObject).prefixStart == prefixStart)
	{
	    return true;
	}
	else
	{
	    return false;
	}
    }

    /**
     * @return a hash code consistent with equals.
     */
    public int hashCode()
    {
	int result = System.identityHashCode(source);
	result = 31 * result + index;
	result = 31 * result + start;
	result = 31 * result + end;
	return 31 * result + prefixStart;
    }

    /**
     * Returns the source text of the receiver, with newlines converted to plain
     * spaces.
     */
    String textSingleLine()
    {
	return text().replace('\n', ' ');
    }

    /**
     * character text corresponding to the receiver's start and end fields.
     */
    String text()
    {
	// Requires a non-null source.
	String theSource = source.getSourceText();
	if ((theSource == null) || (theSource.length() == 0))
	{
	    return "";
	}
	else
	{
	    int theLength = theSource.length();
	    // end is used as the exclusive bound here. A range that runs past the text yields "".
	    if (start < theLength && end <= theLength)
	    {
		return theSource.substring(start, end);
	    }
	    else
	    {
		// The range lies outside the source text.
		return "";
	    }
	}
    }

    /**
     * Returns the source text corresponding to the receiver's start and end
     * fields.
     */
    public String getText()
    {
	return text();
    }

    /**
     * Returns character text leading up to the character text of the receiver.
     */
    String leadingText()
    {
	if (prefixStart < 0)
	{
	    return "";
	}
	// Spans from prefixStart up to, but not including, start.
	return source.getSourceText().substring(prefixStart, start);
    }

    /**
     * Returns a boolean indicating whether the receiver contains otherContext.
     */
    public boolean contains(FrameContext otherContext)
    {
	// Compares offsets only, inclusive at both ends. Source and index are not checked.
	if (start <= otherContext.start && end >= otherContext.end)
	{
	    return true;
	}
	else
	{
	    return false;
	}
    }

    // Union of two contexts, where the left one may be null.
    public static FrameContext union(FrameContext leftContext,
	    FrameContext rightContext)
    {
	if (leftContext == null)
	{
	    // A null left side returns the right side unchanged, which may itself be null.
	    return rightContext;
	}
	else
	{
	    return leftContext.union(rightContext);
	}
    }

    // Answer the frame context that corresponds to the union of the two
    // contexts. If the two do not associate to the same source, answer self.
    public FrameContext union(FrameContext otherContext)
    {
	// Sources are compared by identity. The result has no leading text: (index 2, 3..10) with
	// (index 5, 7..15) gives (index 2, 3..15).
	if (source != otherContext.source)
	{
	    return this;
	}
	int unionIndex = NdBaseObject.minInt(index, otherContext.index);
	int unionStart = NdBaseObject.minInt(start, otherContext.start);
	int unionEnd = NdBaseObject.maxInt(end, otherContext.end);
	return new FrameContext(source, unionIndex, unionStart, unionEnd);
    }

    // -- Accessors

    /**
     * Returns the source field.
     */
    public RuleSource getSource()
    {
	return source;
    }

    /**
     * Returns the start field.
     */
    public int getStart()
    {
	return start;
    }

    /**
     * Returns the end field.
     */
    public int getEnd()
    {
	return end;
    }

    /**
     * Returns the index field.
     */
    public int getIndex()
    {
	return index;
    }

    // -- Advisors

    /**
     * Returns the receiver if the source should be visible, else null.
     */
    public FrameContext orNullIfHidden()
    {
	// Requires both a source and its agent. Spans in the agent's built-in rule base are hidden.
	if (source == source.getAgent().getBuiltInRuleBase())
	{
	    return null;
	}
	else
	{
	    return this;
	}
    }

    // -- Field accessors

    /**
     * Returns the source field.
     */
    final RuleSource sourceField()
    {
	return source;
    }

    /**
     * Returns the index field.
     */
    final int indexField()
    {
	return index;
    }

    /**
     * Returns the start field.
     */
    final int startField()
    {
	return start;
    }

    /**
     * Returns the end field.
     */
    final int endField()
    {
	return end;
    }
}
