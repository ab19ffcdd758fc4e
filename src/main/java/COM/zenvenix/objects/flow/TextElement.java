package COM.zenvenix.objects.flow;

/**
 * This class represents a piece of text in a sub-process.
 * <P>
 * It can be copied with the {@link #copy() copy} method.
 *
 * @see     Assignment
 * @see     BlockElement
 */
public class TextElement extends NdFlowElement {

    //---- Fields ------------------------------------------------------------

    private String value;

    //---- Accessors ---------------------------------------------------------

    /**
     * Returns the text of this element.
     *
     * @return                  the element's text
     */
    public String getValue() {
        return value;
    }

    //---- Visitor methods ---------------------------------------------------

    /**
     * Passes this element to a flow visitor.
     * <P>
     * This method is part of the implementation of the visitor pattern and
     * is not meant to be used elsewhere.
     *
     * @param   vis             the visitor
     * @see     NdFlowVisitor
     */
    public void accept(NdFlowVisitor vis) {
        // Text elements go to the visitor's visitSubprocessData method, not to a text-specific
        // one, so a visitor handles them there.
        vis.visitSubprocessData(this);
    }

    //---- Equality tests ----------------------------------------------------

    /*
     * Compares the text of this element with that of another text element.
     */
    public boolean isSameText(Object obj) {
        if (! (obj instanceof TextElement)) return false;

        TextElement xx = (TextElement)obj;
        // Two text elements whose text is null count as the same text.
        return  NdFlowElement.nullSafeEquals(this.value, xx.value);
    }

    //---- Presentation ------------------------------------------------------

    /**
     * Returns the element's text.
     *
     * @return      the element's text
     */
    public String toString() {
        // Returns null if the element was constructed with null text.
        return value;
    }

    //---- Construction ------------------------------------------------------

    /**
     * Creates a text element with the given text.
     *
     * @param  value            the element's text
     */
    public TextElement(String value) {
        this.value = value;
    }

    /**
     * Creates an empty text element.
     */
    public TextElement() {
        // The default text is the empty string rather than null, so getValue and toString of a
        // default element never return null.
        this("");
    }

    //---- Copying -----------------------------------------------------------

    /**
     * Returns a copy of this text element.
     *
     * @return                  the copy
     */
    public NdFlowElement copy() {
        // Strings are immutable, so sharing the same value is enough for an independent copy.
        return new TextElement(value);
    }

}
