/*
 * Holds a rule project's engine settings and its list of child resources. Construction resets
 * every setting to its default and attaches a shared system class-provider resource. load reads
 * the settings through the reader, then creates each listed child resource by class name, adds it
 * to the root project and loads any system class-provider location before the rest. save writes
 * the settings and a section for each owned child, saves children that need it, and gathers all
 * failures into one exception thrown at the end. The inner lookup gathers class providers from the
 * children and caches them until this project fires a modified event.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.java.NdDefJavaSystemClassProviderResource;
import COM.zenvenix.objects.base.NdExternalClassProvider;
import COM.zenvenix.objects.base.NdExternalClassProviderConsumer;
import COM.zenvenix.objects.base.NdExternalClassProviderProvider;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

public class NdDefProjectResource extends NdDefResource implements NdProjectResource {
    /**
     * Guards only the lazy creation of the static provider below; the later addResource call on
     * this instance runs outside the lock.
     */
    private static Object lock = new Object();
    /**
     * Created on first need and then added to every project instance in the JVM, so all projects
     * share this one object.
     */
    private static NdResource systemClassProviderResource;

    ////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////

    /**
    * Name of the rule agent class.
    */

    private String ruleAgentClassName;

    /**
    * The Language (corresponding to NdEngineObject Language)
    * for which data sources in this project was defined.
    */
    private String languageName;

    /**
    * The Country (corresponding to NdEngineObject Country)
    * for which data sources in this project was defined.
    */
    private String countryName;

    /**
    * The Locale variant name (corresponding to NdEngineObject LocaleVariant).
    */
    private String localeVariantName;

    /**
    * The Time zone name (corresponding to NdEngineObject TimeZone).
    */
    private String timeZoneName;

    /**
    * The Mapping currency name (corresponding to
    * NdEngineObject MappingCurrency property
    */
    private String mappingCurrencyName;

    /**
    * Indicates (corresponding to the NdEngineObject UsesLocalizedNumbers
    * property) whether localized numbers are used.
    * Default is <code>false</code>.
    */
    private boolean usesLocalizedNumbers;

    /**
    * Determines the garbage collection level.
    * Default value is 2.
    */
    private int garbageCollectionLevel = 2;

    /**
    * Engine optimization options.
    */
    private long engineOptimizations = DEFAULT_ENGINE_OPTIMIZATIONS;

    /**
    * Defines compilation warning options.
    */
    private long warningOptions = DEFAULT_WARNING_OPTIONS;

    /**
     * Defines flow options.
     */
     private long flowOptions = DEFAULT_FLOW_OPTIONS;

   /**
    * Starts true here, but loadSettings sets it to false when the key is absent and save writes
    * the key only when it is true, so a saved value survives a reload either way.
    */
   private boolean resourceCompressionEnabled = true;

    /**
     * Resources of the project.
     */
    private Vector resources;

    /**
     * The flag indicating that this project loading failed.
     */
    private boolean loadFailed;

    /**
    * The exception caused by this project loading failure.
    */
    private java.lang.Exception loadException;

    /**
     * The resource loading errors.
     */
    private java.lang.StringBuffer loadErrors;

    /**
     * True while the shared system provider sits in resources, so removeSystemClassProvider
     * removes it only if addSystemClassProvider put it there.
     */
    private boolean systemClassProviderAdded;

    /**
     * Built during field initialization, after the superclass constructor has created the listener
     * vector, so the lookup can register its cache-clearing listener before resetToDefaults adds
     * the first resource.
     */
    private NdExternalClassProviderProvider classProviderProvider = new ClassProviderLookup();

    ////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////

    private static final String VERSION = "1.0";
    /**
     * Setting keys written by save and read back by loadSettings; renaming one makes files saved
     * earlier lose that setting on load.
     */
    private static final String RULE_AGENT_KEY = "RuleAgent";
    private static final String LANGUAGE_KEY = "Language";
    private static final String COUNTRY_KEY = "Country";
    private static final String LOCALE_VARIANT_KEY = "LocaleVariant";
    private static final String TIME_ZONE_KEY = "TimeZone";
    private static final String MAPPING_CURRENCY_KEY = "MappingCurrency";
    private static final String USES_LOCALIZED_NUMBERS_KEY = "UsesLocalizedNumbers";
    private static final String GARBAGE_COLLECTION_LEVEL_KEY = "GarbageCollectionLevel";
    private static final String ENGINE_OPTIMIZATIONS_KEY = "EngineOptimizations";
    private static final String COMPILATION_WARNINGS_KEY = "CompilationWarnings";
    private static final String FLOW_OPTIONS_KEY = "FlowOptions";
    // Default settings.
    private static final String DEFAULT_CURRENCY = "USD";
    /**
     * Written only when compression is enabled; its absence on load means disabled.
     */
    private static final String RESOURCE_COMPRESSION_KEY   = "IsResourceCompressionEnabled";

    /**
     * Used by resetToDefaults, by the field initializer, and by loadSettings when the key is
     * missing or does not parse as a long.
     */
    private static final long DEFAULT_ENGINE_OPTIMIZATIONS = 19L;
 
    private static final long DEFAULT_WARNING_OPTIONS = 1L;

    private static final long DEFAULT_FLOW_OPTIONS = 0L;

    /**
     * resetToDefaults can throw only because it adds the system provider; the checked error is
     * printed together with its cause, then rethrown unchecked, so the constructor never returns a
     * half-built project.
     */
    public NdDefProjectResource() {
        try {
            resetToDefaults();
        } catch (NdResourceException e) {
            e.printStackTrace();
            if (e.getException() != null) {
                e.getException().printStackTrace();
            }
            throw new RuntimeException(NdStrings.getFormatted("FailedToCreateProjectResource", e));
        }
    }

    /**
    * Returns project's rule agent class name.
    */

    public java.lang.String getRuleAgentClassName() {
        return ruleAgentClassName;
    }

    /**
    * Sets project's rule agent class name.
    */

    public void setRuleAgentClassName(java.lang.String value) {
        // Every setter here except setResourceCompressionEnabled marks the project modified even
        // when the value is unchanged, which fires the modified listeners and clears the
        // class-provider caches.
        this.ruleAgentClassName = value;
        setModified(true);
    }

    /**
     * Gets the Language(corresponding to NdEngineObject Language)
     * for which data sources in this project are defined.
     */
    public java.lang.String getLanguageName() {
        return languageName;
    }

    /**
     * Sets the Language(corresponding to NdEngineObject Language)
     * for which data sources in this project are defined.
     */
    public void setLanguageName(java.lang.String value) {
        languageName = value;
        setModified(true);
    }

    /**
     * Gets the Country(corresponding to NdEngineObject Country)
     * for which data sources in this project are defined.
     */
    public java.lang.String getCountryName() {
        return countryName;
    }

    /**
     * Sets the Country(corresponding to NdEngineObject Country)
     * for which data sources in this project are defined.
     */
    public void setCountryName(java.lang.String value) {
        countryName = value;
        setModified(true);
    }

    /**
     * Gets the Locale variant name (corresponding to NdEngineObject LocaleVariant).
     */
    public java.lang.String getLocaleVariantName() {
        return localeVariantName;
    }

    /**
     * Sets the Locale variant name (corresponding to NdEngineObject LocaleVariant).
     */
    public void setLocaleVariantName(java.lang.String value) {
        localeVariantName = value;
        setModified(true);
    }

    /**
     * Gets the Time zone name (corresponding to NdEngineObject TimeZone).
     */
    public java.lang.String getTimeZoneName() {
        return timeZoneName;
    }

    /**
     * Sets the Time zone name (corresponding to NdEngineObject TimeZone).
     */
    public void setTimeZoneName(java.lang.String value) {
        timeZoneName = value;
        setModified(true);
    }

    /**
     * Gets the Mapping currency name (corresponding to NdEngineObject
     * MappingCurrency property).
     */
    public java.lang.String getMappingCurrencyName() {
        return mappingCurrencyName;
    }

    /**
     * Sets the Mapping currency name (corresponding to NdEngineObject
     * MappingCurrency property).
     */
    public void setMappingCurrencyName(java.lang.String value) {
        mappingCurrencyName = value;
        setModified(true);
    }

    /**
     * Gets a value (corresponding to the NdEngineObject
     * UsesLocalizedNumbers property) indicating whether localized numbers are used.
     */
    public boolean getUsesLocalizedNumbers() {
        return usesLocalizedNumbers;
    }

    /**
     * Sets a value (corresponding to the NdEngineObject UsesLocalizedNumbers
     * property) indicating whether localized numbers are used.
     */
    public void setUsesLocalizedNumbers(boolean value) {
        usesLocalizedNumbers = value;
        setModified(true);
    }


    public boolean isResourceCompressionEnabled() {
        return resourceCompressionEnabled;
    }

    public void setResourceCompressionEnabled(boolean resourceCompressionEnabled) {
        // Marks the project modified only on a real change, so setting the current value fires no
        // listeners.
        if (this.resourceCompressionEnabled != resourceCompressionEnabled) {
            this.resourceCompressionEnabled = resourceCompressionEnabled;
            this.setModified(true);
        }
    }

    /**
     * Gets the Garbage collection level
     */

    public int getGarbageCollectionLevel() {
        return garbageCollectionLevel;
    }

    public void setGarbageCollectionLevel(int value) {
        garbageCollectionLevel = value;
        setModified(true);
    }

    /**
     * Gets the engine optimizations option.
     */

    public long getEngineOptimizations() {
        return engineOptimizations;
    }
    public void setEngineOptimizations(long value) {
        engineOptimizations = value;
        setModified(true);
    }
    /**
     * Gets the warning options.
     */

    public long getWarningOptions() {
        return warningOptions;
    }
    public void setWarningOptions(long value) {
        warningOptions = value;
        setModified(true);
    }

    /**
     * Gets the flow options.
     */

    public long getFlowOptions() {
        return flowOptions;
    }
    public void setFlowOptions(long value) {
        flowOptions = value;
        setModified(true);
    }


    public NdResource[] getResources()
    {
            // Returns a new array each call; changing the array does not change the project's
            // list, though the elements are the same resource objects.
            NdResource[] res = new NdResource[resources.size()];
            resources.copyInto(res);
            return res;
    }

    /**
    * Adds the resource to this project.
    */

    public void addResource(NdResource resource) {
        // Any system class-provider resource replaces the shared default one, if that one is still
        // attached.
        if (resource instanceof NdSystemClassProviderResource) {
            removeSystemClassProvider();
        }
        // No duplicate check is made; adding the same resource twice lists it twice.
        resources.addElement(resource);
        setModified(true);
        // An existing parent is kept, and save writes a section only for children whose parent is
        // this project.
        if (resource.getParent() == null) {
            resource.setParent(this);
        }
    }

    /**
    * Removes the resource from this project.
    */

    public void removeResource(NdResource resource) {
        // removeElement drops only the first occurrence; nothing is marked modified and no parent
        // changes unless something was removed, and the parent is cleared only if it is this
        // project.
        if (resources.removeElement(resource)) {
            setModified(true);
            if (this.equals(resource.getParent())) {
                resource.setParent(null);
            }
        }
    }

    /**
    * @copy NdResource
    */

    public boolean isModified() {
        // The project counts as modified if its own flag is set or any direct child that is not
        // itself a project resource is modified; nested projects are skipped.
        if (super.isModified()) {
            return true;
        }
        for (int i = 0; i < resources.size(); i++) {
            NdResource resourse = (NdResource) resources.elementAt(i);
            if (!(resourse instanceof NdProjectResource)) {
                if (resourse.isModified()) {
                    return true;
                }
            }
        }
        return false;
    }

    public NdExternalClassProviderProvider getClassProviderProvider() {
        return classProviderProvider;
    }

    /**
     * Adds system class provider to this project but
     * does NOT add <code>ResourceModifiedListener</code>
     * to it.
     */

    private void addSystemClassProvider() throws NdResourceException {
        // The shared instance is created once under the lock; later calls reuse it.
        synchronized (lock) {
            if (systemClassProviderResource == null) {
                systemClassProviderResource = new NdDefJavaSystemClassProviderResource();
            }
        }
        addResource(systemClassProviderResource);
        // The flag is set only after addResource returns, so a failed add leaves it false.
        systemClassProviderAdded = true;
    }

    private void removeSystemClassProvider() {
        if (systemClassProviderAdded) {
            removeResource(systemClassProviderResource);
            systemClassProviderAdded = false;
        }
    }

     /**
     * Resets this object to default state.
     */

    private void resetToDefaults() throws NdResourceException {
        // While NdDefResource.load runs, the setModified calls made from here and from addResource
        // are ignored, so a reload does not mark the project modified.
        ruleAgentClassName = null;
        languageName = null;
        countryName = null;
        localeVariantName = null;
        timeZoneName = null;
        // Only the mapping currency has a non-null text default.
        mappingCurrencyName = DEFAULT_CURRENCY;
        usesLocalizedNumbers = false;
        garbageCollectionLevel = 2;
        engineOptimizations = DEFAULT_ENGINE_OPTIMIZATIONS;
        warningOptions = DEFAULT_WARNING_OPTIONS;
        flowOptions = DEFAULT_FLOW_OPTIONS;

        // A fresh list, so after a reset or reload the project holds only the system provider
        // until more resources are loaded.
        resources = new Vector();

        addSystemClassProvider();
    }

    /**
     * Settings come from getReader(), which inside NdDefResource.load is the same reader passed
     * here.
     */
    protected synchronized void load(NdDefResourceReader reader) throws NdResourceException {
        resetToDefaults();
        loadSettings();
    }

    /**
     * Gets the current root project resource for this rule project resource.
     */

    private NdProjectResource findRootProject() {
        NdProjectResource p;
        // Climbs parents until one has none; each parent is cast to NdProjectResource, so a
        // non-project parent would throw ClassCastException.
        for (p = this; p.getParent() != null; p = (NdProjectResource) p.getParent()) {
        }
        return p;
    }

    /**
     * A missing or unparseable value yields the default; for example, "abc" for the GC level gives
     * 2.
     */
    private int readIntOption(NdDefResourceReader reader, java.lang.String key, int defaultValue) {
        String s = reader.getValue(key);
        if (s == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException ignore) {
            return defaultValue;
        }
    }

    /**
     * Same rule as readIntOption: a missing value or a NumberFormatException falls back to the
     * default.
     */
    private long readLongOption(NdDefResourceReader reader, java.lang.String key, long defaultValue) {
        String s = reader.getValue(key);
        if (s == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException ignore) {
            return defaultValue;
        }
    }

    /**
     * Only a missing key yields the default; Boolean.valueOf is true only for "true" in any case,
     * so "yes" reads as false, not as the default.
     */
    private boolean readBooleanOption(NdDefResourceReader reader, java.lang.String key, boolean defaultValue) {
        String s = reader.getValue(key);
        if (s == null) {
            return defaultValue;
        }
        return Boolean.valueOf(s);
    }

   /**
    * Builds a child by reflection from its no-argument constructor; any failure is recorded in the
    * load error state instead of being thrown, so the remaining locations still load.
    */
   private void loadResourceFromClass(NdDefResourceReader reader, NdProjectResource root, String location, String className) {
       // Only "Zip" is accepted as a stored compression type; any other value fails the assertion.
       String ct = reader.findValue(location, "compressionType");
        if(ct != null) {
            NdBaseObject.assert_(ct.equals("Zip"));
        }
        try {
            NdResource resource = (NdResource)Class.forName(className).newInstance();
            String password = reader.findValue(location, "password");
            if(password != null){
                resource.setPassword(password);     
            }
            // A Zip entry requires the class to implement NdCompressibleResourceAttributes, or the
            // cast fails and is recorded as a load error.
            if("Zip".equals(ct)) {
                ((NdCompressibleResourceAttributes)resource).setCompressionType("Zip");
            }
            // Class providers that consume other providers get this project's lookup before
            // loading, so they can find sibling providers.
            if (resource instanceof NdClassProviderResource) {
                NdExternalClassProvider classProvider = ((NdClassProviderResource) resource).getClassProvider();
                if (classProvider instanceof NdExternalClassProviderConsumer) {
                    ((NdExternalClassProviderConsumer) classProvider).setClassProviderProvider(classProviderProvider);
                }
            }
            // This project becomes the child's parent during load; addResource on root then keeps
            // that parent.
            resource.load(this, location);
            root.addResource(resource);

        } catch (Exception ex) {
            // The previous exception's text is appended before the new message and the newest
            // exception is kept as the cause; for failures A then B the text is
            // "\nmsgA.\nA\nmsgB." and the cause is B.
            if (loadException != null) {
                loadErrors.append("\n");
                loadErrors.append(loadException.toString());
            }
            loadErrors.append("\n" + NdStrings.getFormattedPair("ExceptionLoadingResourceInProject", location, getLocation()));
            loadErrors.append(".");
            loadFailed = true;
            loadException = ex;

        }
    }

    
    private void loadSettings() throws NdResourceException {
        NdDefResourceReader reader = this.getReader();
        // A missing key leaves these fields null.
        ruleAgentClassName = reader.getValue(RULE_AGENT_KEY);
        languageName = reader.getValue(LANGUAGE_KEY);
        countryName = reader.getValue(COUNTRY_KEY);
        localeVariantName = reader.getValue(LOCALE_VARIANT_KEY);
        timeZoneName = reader.getValue(TIME_ZONE_KEY);
        mappingCurrencyName = reader.getValue(MAPPING_CURRENCY_KEY);
        if (mappingCurrencyName == null) {
            mappingCurrencyName = DEFAULT_CURRENCY;
        }
        usesLocalizedNumbers = readBooleanOption(reader, USES_LOCALIZED_NUMBERS_KEY, false);
        garbageCollectionLevel = readIntOption(reader, GARBAGE_COLLECTION_LEVEL_KEY, 2);
        engineOptimizations = readLongOption(reader, ENGINE_OPTIMIZATIONS_KEY, DEFAULT_ENGINE_OPTIMIZATIONS);
        warningOptions = readLongOption(reader, COMPILATION_WARNINGS_KEY, DEFAULT_WARNING_OPTIONS);
        flowOptions = readLongOption(reader, FLOW_OPTIONS_KEY, DEFAULT_FLOW_OPTIONS);
        
        // Absent means false here, unlike the field's initial true.
        String ir = (String)reader.getValue(RESOURCE_COMPRESSION_KEY);
        if(ir != null) {
            resourceCompressionEnabled = Boolean.valueOf(ir);
        } else {
            resourceCompressionEnabled = false;
        }

        // Every key the reader returns is treated as a child resource location.
        String[] resourceLocations = reader.getKeys();
            if (resourceLocations != null) {
                // Children are added to the topmost project in the parent chain, not necessarily
                // to this one.
                NdProjectResource root = findRootProject();
                try {
                    // Load error state exists only for the duration of this block and is cleared
                    // in the finally clause.
                    loadFailed = false;
                    loadException = null;
                    loadErrors = new StringBuffer();
                    // First pass: the first location whose class is a
                    // NdSystemClassProviderResource is loaded before all others and its index is
                    // kept so the second pass skips it; a class that cannot be found here is
                    // recorded, and that location is visited again in the second pass.
                    int sysLoc = -1;
                    int count = resourceLocations.length;
                    // The system class provider resource is loaded first.
                    for (int i=0;i<count; i++) {
                        String location = resourceLocations[i];
                        String className = reader.findValue(location, "class");
                        if(className != null) {
                            try {
                                Class cl = Class.forName(className);
                                if(NdBaseObject.isAssignableFrom(NdSystemClassProviderResource.class, cl)){
                                    loadResourceFromClass(reader, root, location, className);
                                    sysLoc = i;
                                    break;
                                }

                            }
                            catch (Exception ex) {
                                if (loadException != null) {
                                    loadErrors.append("\n");
                                    loadErrors.append(loadException.toString());
                                }
                                loadErrors.append("\n" + NdStrings.getFormattedPair("ExceptionLoadingResourceInProject", location, getLocation()));
                                loadErrors.append(".");
                                loadFailed = true;
                                loadException = ex;
                            }
                        }
                    }
                    for (int i = 0; i < count; i++) {
                        if(i == sysLoc) {
                            continue;
                        }
                        String location = resourceLocations[i];
                        String className = reader.findValue(location, "class");
                        // A location without a class entry adds a message and sets the failure
                        // flag but records no exception.
                        if(className == null){
                            loadErrors.append("\n" + NdStrings.getFormattedPair("ClassResourceInProjectIsIncorrect", location, getLocation()));
                            loadFailed = true;
                            continue;
                        }
                        loadResourceFromClass(reader, root, location, className);
                    }
                    // One exception is thrown after every location has been tried; settings and
                    // successfully loaded children stay in place, and the cause is the last
                    // exception, if any.
                    if (loadFailed) {
                        if (loadException != null) {
                            throw new NdResourceException(loadErrors.toString(), loadException);
                        } else {
                            throw new NdResourceException(loadErrors.toString());
                        }
                    }
                } finally {
                    loadFailed = false;
                    loadException = null;
                    loadErrors = null;
                }
            }
    }

    protected void save(ResourceWriterBase writer) throws NdResourceException {
            // setVersion also marks the project modified; that flag is cleared only at the end if
            // every child saves.
            setVersion(VERSION);
            // Null text settings are left out, so on reload they come back null, except the
            // currency, which comes back as the default.
            if (ruleAgentClassName != null ) {
                writer.addEntry(RULE_AGENT_KEY, ruleAgentClassName);
            }
            if (languageName != null ) {
                writer.addEntry(LANGUAGE_KEY, languageName);
            }
            if (countryName != null) {
                writer.addEntry(COUNTRY_KEY, countryName);
            }

            if (localeVariantName != null) {
                writer.addEntry(LOCALE_VARIANT_KEY, localeVariantName);
            }

            if (timeZoneName != null) {
                writer.addEntry(TIME_ZONE_KEY, timeZoneName);
            }

            if (mappingCurrencyName != null) {
                writer.addEntry(MAPPING_CURRENCY_KEY, mappingCurrencyName);
            }

            // save in any case
            writer.addEntry(USES_LOCALIZED_NUMBERS_KEY, String.valueOf(usesLocalizedNumbers));

            // -1 means unset and is not written, so the next load gives 2.
            if (garbageCollectionLevel != -1) {
                writer.addEntry(GARBAGE_COLLECTION_LEVEL_KEY, Integer.toString(garbageCollectionLevel));
            }
            // save in any case
            writer.addEntry(ENGINE_OPTIMIZATIONS_KEY, Long.toString(engineOptimizations));
            // save in any case
            writer.addEntry(COMPILATION_WARNINGS_KEY, Long.toString(warningOptions));
            // save in any case
            writer.addEntry(FLOW_OPTIONS_KEY, Long.toString(flowOptions));

            if(resourceCompressionEnabled) {
                writer.addEntry(RESOURCE_COMPRESSION_KEY, String.valueOf(resourceCompressionEnabled));
            }
            // now for each resource
            boolean hasException = false;
            Exception ex = null;
            StringBuffer errors = new StringBuffer();
            for (int Last = 0; Last < resources.size(); ++Last) {
                NdResource resource = (NdResource) resources.elementAt(Last);
                // The hidden system provider gets neither a section nor a save.
                if (resource instanceof NdHiddenSystemClassProviderResource) {
                    continue;
                }
                try {
                    // Section, class name and password are written only for children owned by this
                    // project; the class name lets loadResourceFromClass recreate the child.
                    if (resource.getParent() == this) {
                        writer.addSection(resource.getLocation());
                        writer.addKeyValue(resource.getLocation(), "class", resource.getClass().getName());
                        String password = null;
                        if(resource instanceof NdDefResource) {
                            password = ((NdDefResource)resource).getPassword();
                        }
                        if(password != null) {
                             writer.addKeyValue(resource.getLocation(), "password", password);
                        }
                    }
                    // A nested project file gets its section here but is saved by its own code.
                    if (resource instanceof NdFileProjectResource) {
                        // Project file resources are not saved here.
                    } else {
                        // Compressible children aim for "Zip" when compression is on and "None"
                        // otherwise, and the compression key is written only for Zip; a mismatch
                        // updates the child and forces a save even if it was unmodified, e.g.
                        // compression off and a child at "Zip" becomes "None" and is saved.
                        boolean doSave = resource.isModified();
                        if(resource instanceof NdCompressibleResourceAttributes) {
                            String  resoruceCompressionType = "None";
                            if (resourceCompressionEnabled) {
                                resoruceCompressionType = "Zip";
                                writer.addKeyValue(resource.getLocation(), "compressionType", resoruceCompressionType);
                            }
                            if(!((NdCompressibleResourceAttributes) resource).getCompressionType().equals(resoruceCompressionType)) {
                                ((NdCompressibleResourceAttributes)resource).setCompressionType(resoruceCompressionType);
                                doSave = true;
                            }                        
                        }
                        if (doSave) {
                            resource.save();
                        }
                    }
                } catch (Exception e) {
                    // Errors are gathered the same way as during load, so one failing child does
                    // not stop the others from saving.
                    if (ex != null) {
                        errors.append("\n");
                        errors.append(ex.toString());
                    }

                    errors.append("\n" + NdStrings.getFormattedPair("ExceptionSavingResourceInProject", resource.getLocation(), getLocation()));
                    errors.append(".");
                    hasException = true;
                    ex = e;
                }
            }
            if (hasException){
                if (ex != null) {
                    throw new NdResourceException(errors.toString(), ex);
                } else {
                    throw new NdResourceException(errors.toString());
                }
            }

        // Reached only when no child failed; otherwise the project remains modified.
        setModified(false);
    }

    /**
     * Any modified event on this project clears both caches; changes inside a child fire the
     * child's own listeners, not these.
     */
    private class ClassProviderLookup implements NdExternalClassProviderProvider {
        private NdExternalClassProvider[] cachedClassProviders;

        public ClassProviderLookup() {
            addResourceModifiedListener(new RuleEventListener() {
                public void onEvent(ResourceModifiedEvent evt) {
                    cachedClassProviders = null;
                    providerCache.clear();
                }
            });
        }

        /**
         * Maps a requested class either to its provider or to the class itself, which marks that
         * no provider matched.
         */
        private java.util.Hashtable providerCache = new java.util.Hashtable();

        /**
         * Built once from a snapshot of the children, in list order, and reused until the next
         * modified event.
         */
        public NdExternalClassProvider[] getClassProviders() {
            if (cachedClassProviders == null) {
                java.util.Vector ret = new java.util.Vector();
                NdResource[] resources = getResources();
                for (int i=0; i<resources.length; i++) {
                    NdResource resource = resources[i];
                    if(resource instanceof NdClassProviderResource) {
                        ret.addElement(((NdClassProviderResource) resource).getClassProvider());
                    }
                }
                cachedClassProviders = new NdExternalClassProvider[ret.size()];
                ret.copyInto(cachedClassProviders);
            }
            return cachedClassProviders;
        }

        /**
         * Returns the first provider in list order that is an instance of the given class, or
         * null; misses are cached as well, so repeat lookups skip the scan.
         */
        public NdExternalClassProvider lookupClassProvider(Class classProviderClass) {
            NdExternalClassProvider provider = null;
            Object o = providerCache.get(classProviderClass);
            if (o == null) {
                NdExternalClassProvider[] classProviders = getClassProviders();
                int n = classProviders.length;
                for (int i=0; i<n; i++) {
                    if (classProviderClass.isInstance(classProviders[i])) {
                        provider = (NdExternalClassProvider) classProviders[i];
                        providerCache.put(classProviderClass, provider);
                        break;
                    }
                }
                if (provider == null) {
                    // Remember that no provider matches this class.
                    providerCache.put(classProviderClass, classProviderClass);
                }
            } else {
                if (o instanceof NdExternalClassProvider) {
                    provider = (NdExternalClassProvider) o;
                }
            }
            return provider;
        }
    }
}
