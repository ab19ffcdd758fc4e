package COM.zenvenix.objects.flow;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * The class <code>NdFlowElementSelection</code> represents a selected
 * Nd flow element.
 */
public class NdFlowElementSelection extends StringSelection {
    /**
     * Holds the wrapped flow element.
     */
    private NdFlowElement element;

    /**
     * Gets the wrapped flow element.
     * @return  the wrapped flow element.
     */
    public NdFlowElement getElement() {
        return element;
    }

    /**
     * Flavor representing a Nd flow element.
     */
    private static final DataFlavor flowElementFlavor = new DataFlavor(
                NdFlowElement.class,
                NdStrings.getString("FlowElement")
            );

    /**
     * Returns an array of flavors in which this 
     * <code>NdFlowElementSelection</code> instance can provide the data.
     * @return  an array of flavors in which this 
     * <code>NdFlowElementSelection</code> instance can provide the data.
     */
    public synchronized DataFlavor[] getTransferDataFlavors() {
        // The string flavors inherited from StringSelection stay first, and the element flavor is
        // appended last. For one string flavor, for example, length is 1 and the result holds 2
        // flavors.
        DataFlavor[] flavors = super.getTransferDataFlavors();
        int length = flavors.length;
        DataFlavor[] myFlavors = new DataFlavor[length + 1];
        System.arraycopy(flavors, 0, myFlavors, 0, length);
        myFlavors[length] = flowElementFlavor;
        return myFlavors;
    }

    /**
     * Returns <code>true</code> if <code>flavor</code> refers to the data
     * flavor representing a Nd flow element or to a flavor supported by
     * <code>StringSelection</code>; otherwise returns <code>false</code>.
     * @param flavor    the requested flavor for the data.
     * @return  <code>true</code> if the transfer data flavor is supported;
     * otherwise <code>false</code>.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // flavor must not be null. The element flavor is checked before the flavors of
        // StringSelection.
        if (flavor.equals(flowElementFlavor)) {
            return true;
        }

        return super.isDataFlavorSupported(flavor);
    }

    /**
     * Returns the flow element represented by this 
     * <code>NdFlowElementSelection</code> instance for the flow element
     * flavor, otherwise the data provided by <code>StringSelection</code>.
     * @param flavor    the requested flavor for the data.
     * @return  the data in the requested flavor.
     * @throws UnsupportedFlavorException if the requested data flavor is not
     * supported.
     * @throws IOException if an I/O exception occurs while getting the data.
     */
    public synchronized Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException, IOException {
        // Returns the wrapped element itself, not a copy, so the receiver shares it with the
        // source.
        if (flavor.equals(flowElementFlavor)) { 
            return element;
        }

        // Any other flavor goes to StringSelection, which throws UnsupportedFlavorException for
        // flavors it does not support.
        return super.getTransferData(flavor);
    }

    /**
     * Constructs a <code>NdFlowElementSelection</code> instance using
     * the given flow element.
     * @param element   the flow element.
     */
    public NdFlowElementSelection(NdFlowElement element) {
        // element must not be null. Its toString supplies the plain-text form; for tasks and
        // events that is the name.
        super(element.toString());
        this.element = element;
    }

}
