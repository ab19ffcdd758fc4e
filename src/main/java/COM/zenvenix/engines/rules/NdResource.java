/*
 * Contract for a resource that loads and saves from a location, sits under a parent resource,
 * reports modification to listeners, and carries a password and a protection flag.
 */
package COM.zenvenix.engines.rules;

public interface NdResource {
    public boolean isModified();

    public NdResource getParent();

    public void setParent(NdResource parent);

    public String getLocation();

    public void setLocation(String fileName);

    public void load(NdResource parent, String location) throws NdResourceException;

    public void save() throws NdResourceException;

    public void addResourceModifiedListener(RuleEventListener listener);

    public void removeResourceModifiedListener(RuleEventListener listener);

    public void removeAllResourceModifiedListeners();

    public void setPassword(String password);

    boolean getProtection();

    void setProtection(boolean protection);
}
