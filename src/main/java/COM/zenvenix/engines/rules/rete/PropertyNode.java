package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdProperty;

/**
 * Base class for property match nodes in a Rete network.
 */

public abstract class PropertyNode extends TokenNode {
    private NdProperty property;
	private PropertyNode next2;

    /**
     * Constructs a new object.
     * @param network the associated network.
     * @param prop the property to be matched.
     */

    PropertyNode(ReteEngine network, NdProperty prop) {
        // Property nodes have no parent container.
        super(network, null);
        this.property = prop;
    }

    PropertyNode linkNext(PropertyNode node, PropertyNode next) {
        // Sets the link on the node passed in, not on this one. Returning that node allows
        // nesting: linkNext(a, linkNext(b, null)) links a to b.
        node.next2 = next;
        return node;
    }

    /**
     * Returns an image of the node.
     */

    public String toString() {
        String s = getNodeLabel();
		String s1 = new StringBuffer(s).append(" prop=").append(property).toString();
		return new StringBuffer(s1).append(formatLink(getOutputNode2(), "out")).toString();
    }

    /**
     * Returns the property attached to the node.
     */

    public NdProperty getProperty() {
        return property;
    }

    final NdProperty getBoundProperty() {
        return property;
    }

    final PropertyNode getNextNode() {
        return next2;
    }
}
