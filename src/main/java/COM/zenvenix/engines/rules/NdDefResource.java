/*
 * Base for resources that are filled by a reader and written through a writer, keeping parent,
 * location, version, date, password and a modified flag whose true transitions notify listeners.
 * load(parent, location) succeeds at most once per instance: the reader loads the location,
 * NDVersion and NDDate are picked up, then the subclass reads its own data, and modified changes
 * are ignored meanwhile. save() first completes any deferred load, runs the subclass save, adds
 * version and date, and writes even when the subclass failed, clearing modified only on success.
 */
package COM.zenvenix.engines.rules;

import java.util.Vector;

public abstract class NdDefResource implements NdResource, java.io.Serializable {

    ////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////

    private NdResource parent;
    private String location;
    /**
     * Transient state comes back empty after deserialization, so the reader and writer must be set
     * again before load or save.
     */
    private transient boolean modified;
    private transient NdDefResourceReader reader;
    private transient ResourceWriterBase writer;
    /**
     * Static, so one provider serves every resource.
     */
    private static transient NdPasswordProvider passwordProvider;
    // Protect the resource?
    private String password;
    private boolean protection = false;

    private String version;
    private String date;

    /**
     * Recreated in readObject because transient fields come back null.
     */
    private transient java.util.Vector modifiedListeners;

    ////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////

    /**
     * Returns a value indicating whether resource have been modified since the last
     * save operation
     */

    public boolean isModified() {
        return modified;
    }

  /**
    * Returns a parent resource
    */

    public NdResource getParent() {
        return parent;
    }

    /**
    * Sets resource's parent
    */

    public void setParent(NdResource value) {
        parent = value;
    }
    /**
      * Gets resource's location.
      *
      */

    public String getLocation() {
        return location;
    }

    /**
      * Sets resource's location.
      *
      */

    public void setLocation(String value) {
        location = value;
        setModified(true);
    }

    /**
     * Gets resource's reader.
     *
     */

    public NdDefResourceReader getReader() {
        return reader;
    }

    /**
    * Sets resource reader.
    *
    */

    public void setReader(NdDefResourceReader value) {
        reader = value;
    }

    /**
    * Gets resource's writer.
    *
    */

    public ResourceWriterBase getWriter() {
        return writer;
    }

    /**
    * Sets resource's writer.
    *
    */

    public void setWriter(ResourceWriterBase value) {
        writer = value;
    }

    /**
    * Returns the password provider.
    */
    static final NdPasswordProvider getPasswordProvider() {
        return passwordProvider;
    }

    public static final void setPasswordProvider(NdPasswordProvider value) {
        passwordProvider = value;
    }

    /**
    * Gets resource's version information.
    *
    */

    public String getVersion() {
       // Triggers any pending deferred load and ignores its failure, so the result can be null if
       // that load failed.
       try {
           load();
       } catch (NdResourceException ex) {
       }
       return version;
    }

    /**
    * Sets resource's version information.
    *
    */

    public void setVersion(String value) {
        version = value;
        setModified(true);
    }

     /**
    * Gets date of the last modification.
    *
    */

    public String getDate() {
        try {
            load();
        } catch (NdResourceException ex) {
        }
       return date;
    }

    /**
     * Sets date of the last modification.
     *
     */

    public void setDate(String value) {
        date = value;
        setModified(true);
    }

    /**
    * @copy NdResource
    */

    public final void load() throws NdResourceException {
          // Does work only when a deferred load is pending and nothing has loaded yet; the pending
          // flag is cleared even on failure, so the load is not retried this way.
          if (!deferredLoad || loaded) {
              return;
          }
          try {
              load(getParent(), getLocation());
          } finally  {
              deferredLoad = false;
          }
    }

    /**
    * @copy NdResource
    */

    public final void load(NdResource parent, String location) throws NdResourceException {
          // A second call after success throws; a failed call leaves loaded false and can be
          // repeated.
          if (loaded) {
              throw new NdResourceException(NdStrings.getString("ResourceIsAlreadyLoaded"));
          }
          if (reader == null) {
              throw new NdResourceException(NdStrings.getFormatted("CannotLoadWithoutReader", location));
          }
          // While this flag is set, setModified does nothing, so setLocation, setVersion and the
          // subclass load neither mark the resource modified nor notify listeners.
          loading = true;
          try {
              setParent(parent);
              setLocation(location);
              reader.load(this, getLocation());
              String s;
              if((s = reader.getValue("NDVersion")) != null){
                setVersion(s);
              }
              if((s = reader.getValue("NDDate")) != null){
                setDate(s);
              }
              load(reader);
              loaded = true;
          } finally {
              loading = false;
          }
    }

    /**
    * @copy NdResource
    */

    public final void save() throws NdResourceException {
        // Completes a pending deferred load so the subclass writes loaded data.
        load();
        if (writer == null) {
            throw new NdResourceException(NdStrings.getFormatted("CannotSaveIntoWithoutWriter", getLocation()));
        }

        // A subclass failure is held so that version, date and the write still happen before it is
        // rethrown with modified left set.
        NdResourceException exception = null;
        try {
            save(writer);
        } catch (NdResourceException ex) {
            exception = ex;
        }

        // getVersion and getDate call load() again, which returns at once because deferredLoad was
        // cleared.
        if (getVersion() != null) {
            writer.addEntry("NDVersion", getVersion());
        }
        if (getDate() != null) {
            writer.addEntry("NDDate", getDate());
        }
        writer.write(this, getLocation());
       if (exception == null) {
           setModified(false);
       } else {
           throw exception;
       }
    }

    /**
    * Adds resource modified event listener.
     */

    public void addResourceModifiedListener(RuleEventListener value) {
        // Duplicates are allowed; a listener added twice is notified twice.
        modifiedListeners.addElement(value);
    }

    public void removeResourceModifiedListener(RuleEventListener value){
        modifiedListeners.removeElement(value);
    }

    /**
     * Removes all resource modified event listeners.
     */

    public void removeAllResourceModifiedListeners() {
        // Replaces the vector, so a notification already under way keeps its own clone.
        modifiedListeners = new Vector();
    }

    /**
     * Gets resource's password.
     */

    public String getPassword() {
        return password;
    }

    /**
     * Sets resource's password.
     */

    public void setPassword(String value) {
        password = value;
    }

    /**
     * Gets resource's protection flag.
     */

    public boolean getProtection() {
        return protection;
    }

    /**
     * Sets resource's protection flag.
     */

    public void setProtection(boolean value) {
        protection = value;
    }

    ////////////////////////////////////////////
    // Methods (protected)
    ///////////////////////////////////////

    protected NdDefResource() {
        parent = null;
        location = null;
        modified = false;
        reader = null;
        writer = null;
        modifiedListeners = new Vector();
    }

    protected NdDefResource(String value) {
        this();
        this.version = value;
    }

    protected abstract void load(NdDefResourceReader reader) throws NdResourceException;
    protected abstract void save(ResourceWriterBase writer) throws NdResourceException;

    /**
     * Notifies only on true, and not at all while loading.
     */
    public void setModified(boolean value) {
        if (!loading) {
            modified = value;
            if(modified) {
                notifyModifiedListeners();
            }
        }
    }


    private void notifyModifiedListeners() {
        // Iterating a clone lets listeners add or remove listeners without affecting the current
        // round.
        java.util.Vector listeners = (java.util.Vector) modifiedListeners.clone();
        int count = listeners.size();
        if (count == 0) {
            return;
        }
        ResourceModifiedEvent evt = new ResourceModifiedEvent(this);
        for(int i=0; i<count; i++) {
            ((RuleEventListener) listeners.elementAt(i)).onEvent(evt);
        }
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        modifiedListeners = new Vector();
    }

    /**
     * Set only by a successful load; deferredLoad is set by subclasses to make load() fetch data
     * lazily.
     */
    private transient boolean loaded = false;
    protected transient boolean deferredLoad = false;
    private transient boolean loading;
}
