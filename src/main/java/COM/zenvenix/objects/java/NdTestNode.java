package COM.zenvenix.objects.java;

/**
 * Tree node with a String key, used by {@link NdAvlTestTree}.
 */
final class NdTestNode extends NdTreeNode {

    private String key;

    NdTestNode(String key) {
        this.key = key;
    }

    public Object key() {
        return key;
    }

    public int compareTo(Object key) {
        return this.key.compareTo((String) key);
    }

    public String toString() {
        return key;
    }
}
