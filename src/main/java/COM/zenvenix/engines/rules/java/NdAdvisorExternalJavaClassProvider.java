/*
 * Keeps the set of external classes built from Java classes. They are indexed by name, by
 * implementation descriptor, by superclass and by declared interface, alongside alias names,
 * custom package and class mapping settings, and a list of packages from which classes may be
 * imported on demand. A name lookup in findExternalClass first checks the registry and aliases,
 * then falls to loadExternalClass, which probes each auto-import package with Class.forName and
 * builds, resolves and marks the class it finds. addExternalClass and removeExternalClass keep the
 * superclass and interface lists in step with the registry and notify the change listener after
 * leaving the lock. clone and the serialization hooks rebuild what super.clone and default
 * serialization do not carry: fresh tables for a copy, and the transient listener written as a
 * key/value pair.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdAdvisorExternalClass;
import COM.zenvenix.engines.rules.NdAdvisorExternalClassProvider;
import COM.zenvenix.engines.rules.NdAdvisorExternalJavaCollectionTypeDescriptor;
import COM.zenvenix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import COM.zenvenix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import COM.zenvenix.objects.base.NdClassImportException;
import COM.zenvenix.objects.base.NdDesignExternalClassProvider;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalClassImplementationMapper;
import COM.zenvenix.objects.base.NdExternalClassProviderProvider;
import COM.zenvenix.objects.base.NdExternalCollectionClassProvider;
import COM.zenvenix.objects.base.NdExternalCollectionTypeDescriptor;
import COM.zenvenix.objects.base.NdExternalSupportClass;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.ExternalClassRegistry;
import COM.zenvenix.objects.base.DuplicateExternalClassException;
import COM.zenvenix.objects.com.ComInterop;
import COM.zenvenix.objects.java.NdBeanInfo;
import COM.zenvenix.objects.java.NdExternalJavaClassProvider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdAdvisorExternalJavaClassProvider extends NdAdvisorExternalClassProvider implements NdDesignExternalClassProvider, NdExternalJavaClassProvider, NdExternalCollectionClassProvider, NdExternalClassImplementationMapper, NdJavaDefaultMappingConventionsConstants, Cloneable {
    /**
     * Registry of the provider's external classes, searched by name and by implementation
     * descriptor; cleared by removeAll and replaced with a fresh one by initFields.
     */
    private ExternalClassRegistry externalClassTable;
    /**
     * Package names probed in list order by loadExternalClass, where an empty entry means no
     * package prefix; setAutoImportPackageList replaces the whole array rather than editing it.
     */
    private String[] autoImportPackages;
    /**
     * Maps a superclass external class to a Vector of the registered classes that name it as their
     * direct superclass.
     */
    private Hashtable subclassMap;
    /**
     * Maps an interface external class to a Vector of the registered classes that declare it
     * directly.
     */
    private Hashtable implementingClassMap;
    /**
     * PackageMapping entries keyed by their stored package name, which getCustomPackageInfo looks
     * up through PackageMapping.toInternalName.
     */
    private Hashtable customPackages;
    /**
     * CustomClassSettings keyed by class key, as built by CustomClassSettings.classKeyFor;
     * customClassesByName holds the same objects keyed by advisor class name, and
     * addCustomClassInfo and removeCustomClassInfo update both tables.
     */
    private Hashtable customClasses;
    private Hashtable customClassesByName;
    /**
     * Java class name to the external class marked as auto-imported; isAutoImported and isExplicit
     * read it.
     */
    private Hashtable autoImportedClasses;
    /**
     * Alias to the external class that gained it in addSystemClass; the class keeps its own name.
     */
    private Hashtable aliases;
    /**
     * Stored and returned only, default 0; clone keeps it because initFields does not reset it.
     */
    private int classMemberMappingOption = 0;
    /**
     * Transient, so writeObject and readObject carry it by hand; after several adds it holds a
     * multicaster combining the listeners.
     */
    private transient ExternalClassProviderListener changeListener;
    /**
     * Starting size for the tables that grow with each imported class.
     */
    private static final int INITIAL_CAPACITY = 31;
    /**
     * Indexed by getDefaultMappingConventionName, so the valid indices are 0 to 2.
     */
    private static final String[] DEFAULT_MAPPING_NAMES = {"DEFAULT_MAPPING_JAVA", "DEFAULT_MAPPING_CORBA", "DEFAULT_MAPPING_ORBIX"};
    /**
     * Lazily filled Class caches: each is loaded through class$ on first use and reused
     * afterwards.
     */
    static Class class$COM$zenvenix$engines$rules$java$NdJavaDefaultMappingConventionsConstants;
    static Class class$COM$zenvenix$engines$rules$java$NdAdvisorExternalJavaClassProvider;
    static Class class$COM$zenvenix$objects$java$NdSupportJavaClass;

    /**
     * Gives the object empty tables and no listener. The constructor calls it, and clone calls it
     * too so the copy does not share the tables whose references super.clone copied.
     */
    private void initFields() {
        this.externalClassTable = new ExternalClassRegistry();
        this.autoImportPackages = new String[0];
        this.subclassMap = new Hashtable(INITIAL_CAPACITY);
        this.implementingClassMap = new Hashtable(INITIAL_CAPACITY);
        this.customPackages = new Hashtable();
        this.customClasses = new Hashtable();
        this.customClassesByName = new Hashtable();
        this.autoImportedClasses = new Hashtable(INITIAL_CAPACITY);
        this.aliases = new Hashtable();
        this.changeListener = null;
        initHook();
    }

    private void initHook() {
    }

    /**
     * Reads the default fields, then key/value pairs until a null key, in the form writeObject
     * produced. The value after the listener key is added as a listener. Values under any other
     * key are read and dropped so the stream stays aligned on the next key.
     */
    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        objectInputStream.defaultReadObject();
        while (true) {
            Object readObject = objectInputStream.readObject();
            if (readObject != null) {
                // The == test works because string literals are interned and intern() returns that
                // same instance.
                if (((String) readObject).intern() == "NdExternalClassProviderChangedL") {
                    addNdExternalClassProviderChangedListener((ExternalClassProviderListener) objectInputStream.readObject());
                } else {
                    objectInputStream.readObject();
                }
            } else {
                initHook();
                return;
            }
        }
    }

    /**
     * Writes the default fields, then the listener entry through the multicaster, then a null that
     * ends the key/value list readObject loops over.
     */
    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.defaultWriteObject();
        ExternalClassProviderMulticaster.writeListener(objectOutputStream, "NdExternalClassProviderChangedL", this.changeListener);
        objectOutputStream.writeObject(null);
    }

    /**
     * Accepts a loaded class for a requested name when the class has no custom settings, or when
     * its custom advisor class name equals the requested name. So a class renamed through custom
     * settings is not loaded on demand under a different name.
     */
    private boolean matchesCustomClassName(Class cls, String str) {
        boolean z = false;
        CustomClassSettings customClassInfo = getCustomClassInfo(cls);
        if (customClassInfo != null) {
            if (str.equals(customClassInfo.getAdvisorClassName())) {
                z = true;
            }
        } else {
            z = true;
        }
        return z;
    }

    private String classNotFoundMessage(String str, String str2) {
        return NdStrings.formatWithTwoArgs("JavaClassCannotBeFound", str, str2);
    }

    /**
     * Called by findExternalClass when no registered class or alias has the name. A name found in
     * customClassesByName must map to a class whose package is in the auto-import list, else
     * NdClassImportException. Otherwise the packages are probed in order and the first class
     * accepted by matchesCustomClassName wins. Returns null if nothing matches.
     */
    private NdExternalClass loadExternalClass(String str) throws NdClassImportException {
        NdAdvisorExternalJavaClass naejc = null;
        Class cls = null;
        CustomClassSettings customClassSettings = (CustomClassSettings) this.customClassesByName.get(str);
        if (customClassSettings != null) {
            String className = customClassSettings.getClassName();
            String packageName = NdBeanInfo.getPackageName(className);
            boolean z = false;
            // The package must equal a listed entry exactly; a subpackage of a listed package does
            // not qualify.
            int length = this.autoImportPackages.length;
            for (int i = 0; i < length; i++) {
                if (this.autoImportPackages[i].equals(packageName)) {
                    z = true;
                    break;
                }
            }
            if (!z) {
                throw new NdClassImportException(NdStrings.formatWithTwoArgs("JavaClassCannotBeAutomatically", className, str));
            }
            try {
                cls = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NdClassImportException(classNotFoundMessage(className, str), e);
            } catch (SecurityException e2) {
                throw new NdClassImportException(classNotFoundMessage(className, str), e2);
            }
        } else {
            int length2 = this.autoImportPackages.length;
            StringBuffer stringBuffer = new StringBuffer();
            // Example: packages {"a.b", ""} and the name Foo probe a.b.Foo, then Foo.
            for (int i2 = 0; i2 < length2; i2++) {
                stringBuffer.setLength(0);
                // An empty package entry adds no prefix, so the bare name is tried.
                if (this.autoImportPackages[i2].length() > 0) {
                    stringBuffer.append(this.autoImportPackages[i2]);
                    stringBuffer.append(".");
                }
                String alias = new StringBuffer(String.valueOf(stringBuffer.toString())).append(str).toString();
                String str2 = null;
                // Packages using convention 2 are tried with an underscore prefix first
                if (getPackageDefaultMappingConvention(this.autoImportPackages[i2]) == 2) {
                    // Keeps the plain candidate as fallback: with convention 2 on a.b, the name
                    // Foo probes a.b._Foo first, then a.b.Foo.
                    str2 = alias;
                    alias = new StringBuffer(String.valueOf(stringBuffer.toString())).append("_").append(str).toString();
                }
                // A missing or forbidden class only moves the search on to the next candidate.
                try {
                    cls = Class.forName(alias);
                } catch (ClassNotFoundException e3) {
                    cls = null;
                } catch (SecurityException e4) {
                    cls = null;
                }
                boolean z2 = false;
                if (cls != null) {
                    z2 = matchesCustomClassName(cls, str);
                }
                if (z2) {
                    break;
                }
                // Clears a rejected class so it is not returned if every later candidate also
                // fails.
                cls = null;
                if (str2 != null) {
                    try {
                        cls = Class.forName(str2);
                    } catch (ClassNotFoundException e5) {
                        cls = null;
                    }
                    if (cls != null) {
                        z2 = matchesCustomClassName(cls, str);
                    }
                    if (z2) {
                        break;
                    }
                    cls = null;
                }
            }
        }
        // Stores the class under the mapped Java class name, the same key isAutoImported and
        // setAutoImportedClass use.
        if (cls != null) {
            naejc = NdAdvisorExternalJavaClass.createForClass(this, cls);
            naejc.resolve();
            this.autoImportedClasses.put(naejc.getMappedJavaClass().getName(), naejc);
        }
        return naejc;
    }

    /**
     * Returns true only when the convention really changes, creating the PackageMapping on first
     * need. Setting the current value changes nothing, and that includes 0 for a package with no
     * mapping.
     */
    private boolean setPackageConvention(String str, int i) {
        boolean z = false;
        if (i != getPackageDefaultMappingConvention(str)) {
            z = true;
            PackageMapping customPackageInfo = getCustomPackageInfo(str);
            if (customPackageInfo == null) {
                customPackageInfo = new PackageMapping(PackageMapping.toInternalName(str));
                addCustomPackageInfo(customPackageInfo);
            }
            customPackageInfo.setMappingConvention(i);
        }
        return z;
    }

    /**
     * Marking needs the class to be loadable and already registered for that implementation, or
     * IllegalArgumentException is thrown. Unmarking only removes the key and ignores unknown
     * names.
     */
    void setAutoImportedClass(String str, boolean z) {
        NdExternalClass externalClassForImplementation;
        if (z) {
            try {
                externalClassForImplementation = getExternalClassForImplementation(NdAdvisorExternalJavaTypeDescriptor.createInstance(Class.forName(str)));
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(NdStrings.formatWithArg("JavaClassNotFoundException", str));
            }
            if (externalClassForImplementation != null) {
                this.autoImportedClasses.put(str, externalClassForImplementation);
                return;
            }
            throw new IllegalArgumentException(NdStrings.formatWithArg("CannotMarkClassAsAuto", str));
        }
        this.autoImportedClasses.remove(str);
    }

    void removeCustomClassInfoByName(String str) {
    }

    /**
     * The key looked up is a class key as produced by CustomClassSettings.classKeyFor, not an
     * advisor class name.
     */
    CustomClassSettings getCustomClassInfoByName(String str) {
        return (CustomClassSettings) this.customClasses.get(str);
    }

    /**
     * An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public static String getDefaultMappingConventionName(int i) {
        return DEFAULT_MAPPING_NAMES[i];
    }

    /**
     * Reads, by reflection, the static int field named str from
     * NdJavaDefaultMappingConventionsConstants, so str must match a field name exactly. An unknown
     * name becomes IllegalArgumentException.
     */
    public static int getDefaultMappingConventionValue(String str) {
        Class<?> cls;
        try {
            Class cls2 = class$COM$zenvenix$engines$rules$java$NdJavaDefaultMappingConventionsConstants;
            if (cls2 == null) {
                cls = class$("COM.zenvenix.engines.rules.java.NdJavaDefaultMappingConventionsConstants");
                class$COM$zenvenix$engines$rules$java$NdJavaDefaultMappingConventionsConstants = cls;
            } else {
                cls = cls2;
            }
            return cls.getDeclaredField(str).getInt(null);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(new StringBuffer(String.valueOf(NdStrings.getString("CannotAccessDefaultMapping"))).append(e).toString());
        } catch (NoSuchFieldException e2) {
            throw new IllegalArgumentException(NdStrings.formatWithArg("IsNotValidDefaultMappingConvention", str));
        }
    }

    /**
     * Asks the given provider registry for the provider registered under this class and casts the
     * result; a null result is returned as null.
     */
    public static NdAdvisorExternalJavaClassProvider getJavaClassProvider(NdExternalClassProviderProvider ndExternalClassProviderProvider) {
        Class cls = null;
        Class cls2 = class$COM$zenvenix$engines$rules$java$NdAdvisorExternalJavaClassProvider;
        if (cls2 == null) {
            cls2 = class$("COM.zenvenix.engines.rules.java.NdAdvisorExternalJavaClassProvider");
            class$COM$zenvenix$engines$rules$java$NdAdvisorExternalJavaClassProvider = cls2;
        }
        return (NdAdvisorExternalJavaClassProvider) ndExternalClassProviderProvider.lookupClassProvider(cls2);
    }

    public NdAdvisorExternalJavaClassProvider() {
        initFields();
    }

    /**
     * Builds an independent copy. It copies the package settings (cloned), the auto-import list
     * and the class settings (cloned), then recreates every non-collection class with cloneFor
     * unless the copy already holds one for the same implementation. The listener is not copied,
     * since initFields clears it.
     */
    @Override
    public synchronized Object clone() {
        NdAdvisorExternalJavaClassProvider ndAdvisorExternalJavaClassProvider;
        try {
            ndAdvisorExternalJavaClassProvider = (NdAdvisorExternalJavaClassProvider) super.clone();
            ndAdvisorExternalJavaClassProvider.initFields();
            Enumeration customPackageInfos = getCustomPackageInfos();
            while (customPackageInfos.hasMoreElements()) {
                ndAdvisorExternalJavaClassProvider.addCustomPackageInfo((PackageMapping) ((PackageMapping) customPackageInfos.nextElement()).clone());
            }
            ndAdvisorExternalJavaClassProvider.setAutoImportPackageList(getAutoImportPackageList());
            Enumeration customClassInfos = getCustomClassInfos();
            while (customClassInfos.hasMoreElements()) {
                ndAdvisorExternalJavaClassProvider.addCustomClassInfo((CustomClassSettings) ((CustomClassSettings) customClassInfos.nextElement()).clone());
            }
            Enumeration externalClasses = getExternalClasses();
            while (externalClasses.hasMoreElements()) {
                NdAdvisorExternalJavaClass naejc = (NdAdvisorExternalJavaClass) externalClasses.nextElement();
                // Collection classes are not carried over; the copy can build them on demand
                // through findExternalCollectionClass.
                if (!(naejc instanceof CollectionJavaClass)) {
                    NdAdvisorExternalJavaClass naejc2 = (NdAdvisorExternalJavaClass) ndAdvisorExternalJavaClassProvider.getExternalClassForImplementation(naejc.getImplementationClass());
                    if (naejc2 == null) {
                        naejc2 = naejc.cloneFor(ndAdvisorExternalJavaClassProvider, null);
                    }
                    // Copies the resolved flag instead of running resolve again.
                    if (naejc.isResolved()) {
                        naejc2.setResolved(true);
                    }
                }
            }
            // An alias goes to the copy's class of the same implementation, if the copy has one.
            Enumeration aliasNames = this.aliases.keys();
            while (aliasNames.hasMoreElements()) {
                String alias = (String) aliasNames.nextElement();
                NdExternalClass ndExternalClass = getExternalClass(alias);
                if (ndExternalClass != null) {
                    ndExternalClass = ndAdvisorExternalJavaClassProvider.getExternalClassForImplementation(ndExternalClass.getImplementationClass());
                }
                if (ndExternalClass != null) {
                    ndAdvisorExternalJavaClassProvider.putAlias(alias, ndExternalClass);
                }
            }
            // Must run after the classes are in the copy, because setAutoImportedClass throws
            // IllegalArgumentException for a name the copy holds no class for.
            Enumeration keys = this.autoImportedClasses.keys();
            while (keys.hasMoreElements()) {
                ndAdvisorExternalJavaClassProvider.setAutoImportedClass((String) keys.nextElement(), true);
            }
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
        return ndAdvisorExternalJavaClassProvider;
    }

    /**
     * Registered names and live aliases win over loading on demand; returns null when neither
     * finds the name.
     */
    @Override
    public synchronized NdExternalClass findExternalClass(String str) throws NdClassImportException {
        NdExternalClass findByName;
        findByName = getExternalClass(str);
        if (findByName == null) {
            findByName = loadExternalClass(str);
        }
        return findByName;
    }

    /**
     * Only looks up registered classes and never loads, unlike findExternalClass.
     */
    @Override
    public synchronized NdExternalClass findExternalClassForImplementation(NdExternalTypeDescriptor ndExternalTypeDescriptor) throws NdClassImportException {
        return getExternalClassForImplementation(ndExternalTypeDescriptor);
    }

    /**
     * True only for Java-backed classes that are auto-imported or have custom settings with a
     * mapping set; other registered classes give false. Throws for null, or for a class whose
     * implementation is not registered here.
     */
    @Override
    public boolean isExplicit(NdExternalClass ndExternalClass) {
        boolean z = false;
        if (ndExternalClass == null) {
            throw NdAdvisorExternalClass.nullExternalClassException();
        } else if (getExternalClassForImplementation(ndExternalClass.getImplementationClass()) == null) {
            throw NdAdvisorExternalClass.classNotProvidedException(ndExternalClass.getName());
        } else {
            if (ndExternalClass instanceof NdAdvisorExternalJavaClass) {
                NdAdvisorExternalJavaClass naejc = (NdAdvisorExternalJavaClass) ndExternalClass;
                if (isAutoImported(naejc.getMappedJavaClass().getName())) {
                    z = true;
                } else {
                    CustomClassSettings customClassInfo = getCustomClassInfo(naejc.getMappedJavaClass());
                    if (customClassInfo != null && customClassInfo.isMappingSet()) {
                        z = true;
                    }
                }
            }
            return z;
        }
    }

    /**
     * Loads the class by name and delegates; a missing class becomes NdClassImportException.
     */
    public NdAdvisorExternalJavaClass addSystemClass(String str, String str2) throws NdClassImportException {
        Class cls;
        try {
            cls = Class.forName(str);
        } catch (ClassNotFoundException e) {
            throw NdAdvisorExternalClass.classImportException(str, e);
        }
        return addSystemClass(cls, str2);
    }

    /**
     * On first registration, creates a named class with shared instances that is not customizable,
     * and resolves it. If a class for the same implementation already exists, str is added to it
     * as an alias instead and the same two flags are set; a taken alias becomes
     * NdClassImportException. A null str adds no alias.
     */
    public synchronized NdAdvisorExternalJavaClass addSystemClass(Class cls, String str) throws NdClassImportException {
        NdAdvisorExternalJavaClass naejc;
        NdExternalClass externalClassForImplementation = getExternalClassForImplementation(NdAdvisorExternalJavaTypeDescriptor.createInstance(cls));
        if (externalClassForImplementation == null) {
            try {
                naejc = NdAdvisorExternalJavaClass.createNamedForClass(this, cls, str);
                naejc.setSharedInstances(true);
                naejc.setCustomizable(false);
                naejc.resolve();
            } catch (Exception e) {
                if (e instanceof NdClassImportException) {
                    throw ((NdClassImportException) e);
                }
                throw NdAdvisorExternalClass.classImportException(cls.getName(), e);
            }
        } else {
            naejc = (NdAdvisorExternalJavaClass) externalClassForImplementation;
            if (str != null) {
                try {
                    naejc.addAlias(str);
                } catch (DuplicateExternalClassException e2) {
                    throw NdAdvisorExternalClass.classImportException(cls.getName(), e2);
                }
            }
            naejc.setSharedInstances(true);
            naejc.setCustomizable(false);
        }
        return naejc;
    }

    /**
     * Same as the two-argument form, then sets the expert flag on the result, whether it is new or
     * existing.
     */
    public synchronized NdAdvisorExternalJavaClass addSystemClass(Class cls, String str, boolean z) throws NdClassImportException {
        NdAdvisorExternalJavaClass addSystemClass = addSystemClass(cls, str);
        addSystemClass.setExpert(z);
        return addSystemClass;
    }

    /**
     * Builds the collection class through CollectionClassImporter and resolves it before
     * returning.
     */
    private NdExternalClass createCollectionClass(NdExternalClassImplementationMapper ndExternalClassImplementationMapper, NdAdvisorExternalJavaCollectionTypeDescriptor ndAdvisorExternalJavaCollectionTypeDescriptor) throws NdClassImportException {
        NdAdvisorExternalJavaClass naejc = new CollectionClassImporter(this, ndExternalClassImplementationMapper, ndAdvisorExternalJavaCollectionTypeDescriptor);
        naejc.resolve();
        return naejc;
    }

    /**
     * Returns the registered class for the descriptor, or creates one. The descriptor must be an
     * NdAdvisorExternalJavaCollectionTypeDescriptor, or the cast throws ClassCastException.
     */
    @Override
    public NdExternalClass findExternalCollectionClass(NdExternalClassImplementationMapper ndExternalClassImplementationMapper, NdExternalCollectionTypeDescriptor ndExternalCollectionTypeDescriptor) throws NdClassImportException {
        NdExternalClass findExternalClassForImplementation = findExternalClassForImplementation(ndExternalCollectionTypeDescriptor);
        if (findExternalClassForImplementation == null) {
            findExternalClassForImplementation = createCollectionClass(ndExternalClassImplementationMapper, (NdAdvisorExternalJavaCollectionTypeDescriptor) ndExternalCollectionTypeDescriptor);
        }
        return findExternalClassForImplementation;
    }

    /**
     * Copies the array, so later changes by the caller do not alter the probe list; a null array
     * throws NullPointerException.
     */
    @Override
    public synchronized void setAutoImportPackageList(String[] strArr) {
        this.autoImportPackages = new String[strArr.length];
        System.arraycopy(strArr, 0, this.autoImportPackages, 0, strArr.length);
    }

    /**
     * Returns a copy, so callers cannot change the probe list in place.
     */
    @Override
    public synchronized String[] getAutoImportPackageList() {
        String[] strArr = new String[this.autoImportPackages.length];
        System.arraycopy(this.autoImportPackages, 0, strArr, 0, this.autoImportPackages.length);
        return strArr;
    }

    @Override
    public boolean isAutoImported(String str) {
        boolean z = false;
        if (this.autoImportedClasses.containsKey(str)) {
            z = true;
        }
        return z;
    }

    /**
     * Enumerates the auto-imported external classes, not their Java class names.
     */
    public Enumeration getAutoImportedClasses() {
        return this.autoImportedClasses.elements();
    }

    /**
     * True when the package part of the class name equals a listed package exactly.
     */
    public synchronized boolean isAutoImportable(String str) {
        String packageName = NdBeanInfo.getPackageName(str);
        for (int i = 0; i < this.autoImportPackages.length; i++) {
            if (packageName.equals(this.autoImportPackages[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds each registered class whose Java package equals str under the new convention, by
     * removing it and creating it again from its implementation descriptor. When creation fails,
     * the old convention is restored, that class is recreated, and the exception is rethrown.
     */
    public synchronized void setPackageDefaultMappingConvention(String str, int i) throws NdClassImportException {
        int packageDefaultMappingConvention = getPackageDefaultMappingConvention(str);
        if (setPackageConvention(str, i)) {
            Enumeration externalClasses = getExternalClasses();
            while (externalClasses.hasMoreElements()) {
                NdAdvisorExternalJavaClass naejc = (NdAdvisorExternalJavaClass) externalClasses.nextElement();
                if (NdBeanInfo.getPackageName(naejc.getMappedJavaClass()).equals(str)) {
                    removeExternalClass(naejc);
                    try {
                        NdAdvisorExternalJavaClass.createFromDescriptor(this, naejc.getImplementationClass());
                    } catch (NdClassImportException e) {
                        // Restore the previous convention and re-import before reporting the failure
                        setPackageConvention(str, packageDefaultMappingConvention);
                        NdAdvisorExternalJavaClass.createFromDescriptor(this, naejc.getImplementationClass());
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * 0 is the convention of any package without a PackageMapping.
     */
    public int getPackageDefaultMappingConvention(String str) {
        int i = 0;
        PackageMapping customPackageInfo = getCustomPackageInfo(str);
        if (customPackageInfo != null) {
            i = customPackageInfo.getMappingConvention();
        }
        return i;
    }

    /**
     * A name that is already taken throws before the superclass and interface lists change. The
     * listener is read once into a local and told outside the lock, with event kind 0.
     */
    public void addExternalClass(NdExternalClass ndExternalClass) throws DuplicateExternalClassException {
        synchronized (this) {
            this.externalClassTable.register(ndExternalClass, ndExternalClass.getName());
            NdExternalClass superclass = ndExternalClass.getSuperclass();
            if (superclass != null) {
                Vector vector = (Vector) this.subclassMap.get(superclass);
                if (vector == null) {
                    Vector vector2 = new Vector();
                    vector2.addElement(ndExternalClass);
                    this.subclassMap.put(superclass, vector2);
                } else {
                    vector.addElement(ndExternalClass);
                }
            }
            NdExternalClass[] declaredInterfaces = ndExternalClass.getDeclaredInterfaces();
            for (NdExternalClass ndExternalClass2 : declaredInterfaces) {
                Vector vector3 = (Vector) this.implementingClassMap.get(ndExternalClass2);
                if (vector3 == null) {
                    Vector vector4 = new Vector();
                    vector4.addElement(ndExternalClass);
                    this.implementingClassMap.put(ndExternalClass2, vector4);
                } else {
                    vector3.addElement(ndExternalClass);
                }
            }
        }
        ExternalClassProviderListener ndExternalClassProviderChangedListener = this.changeListener;
        if (ndExternalClassProviderChangedListener != null) {
            ndExternalClassProviderChangedListener.externalClassAdded(new ExternalClassEvent(this, 0, ndExternalClass));
        }
    }

    /**
     * The lists keyed by this class are dropped, and the class is taken out of the lists of its
     * superclass and declared interfaces. The event, kind 1, fires only if the class was actually
     * registered.
     */
    public void removeExternalClass(NdExternalClass ndExternalClass) {
        boolean z;
        synchronized (this) {
            // The result of unregister decides whether the removal event fires.
            z = this.externalClassTable.unregister(ndExternalClass);
            this.subclassMap.remove(ndExternalClass);
            this.implementingClassMap.remove(ndExternalClass);
            NdExternalClass superclass = ndExternalClass.getSuperclass();
            Vector subclasses = superclass == null ? null : (Vector) this.subclassMap.get(superclass);
            if (subclasses != null) {
                subclasses.removeElement(ndExternalClass);
            }
            NdExternalClass[] declaredInterfaces = ndExternalClass.getDeclaredInterfaces();
            for (NdExternalClass ndExternalClass2 : declaredInterfaces) {
                Vector implementors = (Vector) this.implementingClassMap.get(ndExternalClass2);
                if (implementors != null) {
                    implementors.removeElement(ndExternalClass);
                }
            }
            // Clears the auto-import mark; setAutoImportedClass with false only removes the key.
            if (ndExternalClass instanceof NdAdvisorExternalJavaClass) {
                setAutoImportedClass(((NdAdvisorExternalJavaClass) ndExternalClass).getMappedJavaClass().getName(), false);
            }
        }
        ExternalClassProviderListener ndExternalClassProviderChangedListener = this.changeListener;
        if (z && ndExternalClassProviderChangedListener != null) {
            ndExternalClassProviderChangedListener.externalClassRemoved(new ExternalClassEvent(this, 1, ndExternalClass));
        }
    }

    /**
     * Clears every table, custom settings included, but keeps the auto-import package list, the
     * member mapping option and the listeners. Fires event kind 2 with no class.
     */
    @Override
    public void removeAll() {
        synchronized (this) {
            this.externalClassTable.clear();
            this.subclassMap.clear();
            this.implementingClassMap.clear();
            this.autoImportedClasses.clear();
            this.aliases.clear();
            this.customPackages.clear();
            this.customClasses.clear();
            this.customClassesByName.clear();
        }
        ExternalClassProviderListener ndExternalClassProviderChangedListener = this.changeListener;
        if (ndExternalClassProviderChangedListener != null) {
            ndExternalClassProviderChangedListener.externalClassesRemoveAll(new ExternalClassEvent(this, 2, null));
        }
    }

    /**
     * An alias counts only while its class is registered here.
     */
    @Override
    public NdExternalClass getExternalClass(String str) {
        NdExternalClass findByName = this.externalClassTable.findByName(str);
        if (findByName == null) {
            findByName = (NdExternalClass) this.aliases.get(str);
            if (findByName != null && this.externalClassTable.getObject(findByName) == null) {
                findByName = null;
            }
        }
        return findByName;
    }

    /**
     * Overwrites any earlier class under the same alias and does not check that the class is
     * registered.
     */
    void putAlias(String str, NdExternalClass ndExternalClass) {
        this.aliases.put(str, ndExternalClass);
    }

    @Override
    public NdExternalClass getExternalClassForImplementation(NdExternalTypeDescriptor ndExternalTypeDescriptor) {
        return this.externalClassTable.findByImplementation(ndExternalTypeDescriptor);
    }

    /**
     * Returns only the direct subclasses recorded by addExternalClass; an interface throws
     * IllegalArgumentException. The result is a copy, and empty when there are none.
     */
    @Override
    public NdExternalClass[] getSubclasses(NdExternalClass ndExternalClass) {
        NdExternalClass[] ndExternalClassArr;
        if (ndExternalClass.isInterface()) {
            throw new IllegalArgumentException(NdStrings.formatWithArg("ExternalClassIsInterface", ndExternalClass.getName()));
        }
        Vector vector = (Vector) this.subclassMap.get(ndExternalClass);
        if (vector != null) {
            ndExternalClassArr = new NdExternalClass[vector.size()];
            vector.copyInto(ndExternalClassArr);
        } else {
            ndExternalClassArr = new NdExternalClass[0];
        }
        return ndExternalClassArr;
    }

    /**
     * Returns the classes that declare the interface directly, as recorded by addExternalClass; a
     * non-interface throws IllegalArgumentException. The result is a copy, and empty when there
     * are none.
     */
    public NdExternalClass[] getImplementingClasses(NdExternalClass ndExternalClass) {
        NdExternalClass[] ndExternalClassArr;
        if (!ndExternalClass.isInterface()) {
            throw new IllegalArgumentException(NdStrings.formatWithArg("ExternalClassIsNotInterface", ndExternalClass.getName()));
        }
        Vector vector = (Vector) this.implementingClassMap.get(ndExternalClass);
        if (vector != null) {
            ndExternalClassArr = new NdExternalClass[vector.size()];
            vector.copyInto(ndExternalClassArr);
        } else {
            ndExternalClassArr = new NdExternalClass[0];
        }
        return ndExternalClassArr;
    }

    @Override
    public Enumeration getExternalClasses() {
        return this.externalClassTable.keys();
    }

    @Override
    public int getNumExternalClasses() {
        return this.externalClassTable.size();
    }

    /**
     * True for support-class instances, primitive descriptors, the COM Variant class when COM is
     * available, and NdSupportJavaClass itself or any class listing it among its directly declared
     * interfaces. getInterfaces does not report interfaces inherited from superclasses.
     */
    @Override
    public boolean isSupportClass(NdExternalClass ndExternalClass) {
        boolean z = ndExternalClass instanceof NdExternalSupportClass;
        if (!z) {
            NdExternalTypeDescriptor implementationClass = ndExternalClass.getImplementationClass();
            if (implementationClass instanceof NdAdvisorPrimitiveJavaTypeDescriptor) {
                z = true;
            }
            if (!z && (implementationClass instanceof NdAdvisorExternalJavaTypeDescriptor)) {
                Class javaClass = ((NdAdvisorExternalJavaTypeDescriptor) implementationClass).getJavaClass();
                if (ComInterop.isComAvailable() && javaClass.equals(ComInterop.getVariantClass())) {
                    z = true;
                }
                if (!z) {
                    Class cls;
                    Class cls4 = class$COM$zenvenix$objects$java$NdSupportJavaClass;
                    if (cls4 == null) {
                        cls = class$("COM.zenvenix.objects.java.NdSupportJavaClass");
                        class$COM$zenvenix$objects$java$NdSupportJavaClass = cls;
                    } else {
                        cls = cls4;
                    }
                    if (!javaClass.equals(cls)) {
                        Class[] interfaces = javaClass.getInterfaces();
                        for (int i = 0; i < interfaces.length; i++) {
                            if (interfaces[i].equals(cls)) {
                                return true;
                            }
                        }
                        return z;
                    }
                    z = true;
                }
            }
        }
        return z;
    }

    /**
     * Combines the new listener with the current one through the multicaster; the field then holds
     * the combined result.
     */
    @Override
    public synchronized void addNdExternalClassProviderChangedListener(ExternalClassProviderListener ndExternalClassProviderChangedListener) {
        this.changeListener = ExternalClassProviderMulticaster.combine(this.changeListener, ndExternalClassProviderChangedListener);
    }

    @Override
    public synchronized void removeNdExternalClassProviderChangedListener(ExternalClassProviderListener ndExternalClassProviderChangedListener) {
        this.changeListener = ExternalClassProviderMulticaster.remove(this.changeListener, ndExternalClassProviderChangedListener);
    }

    public Enumeration getCustomPackageInfos() {
        return this.customPackages.elements();
    }

    /**
     * The lookup key is normalized with toInternalName, while addCustomPackageInfo keys by
     * getPackageName. So a mapping's stored name must already be in that form, as
     * setPackageConvention ensures when it creates one.
     */
    public PackageMapping getCustomPackageInfo(String str) {
        return (PackageMapping) this.customPackages.get(PackageMapping.toInternalName(str));
    }

    public synchronized void addCustomPackageInfo(PackageMapping packageMapping) {
        this.customPackages.put(packageMapping.getPackageName(), packageMapping);
    }

    public synchronized void removeCustomPackageInfo(PackageMapping packageMapping) {
        this.customPackages.remove(packageMapping.getPackageName());
    }

    public Enumeration getCustomClassInfos() {
        return this.customClasses.elements();
    }

    public CustomClassSettings getCustomClassInfo(Class cls) {
        return getCustomClassInfoByName(CustomClassSettings.classKeyFor(cls));
    }

    /**
     * Indexes the settings both by class key and by advisor class name.
     */
    public synchronized void addCustomClassInfo(CustomClassSettings customClassSettings) {
        this.customClasses.put(customClassSettings.getClassKey(), customClassSettings);
        this.customClassesByName.put(customClassSettings.getAdvisorClassName(), customClassSettings);
    }

    /**
     * The advisor-name entry is removed only when the class-key entry was present.
     */
    public synchronized void removeCustomClassInfo(CustomClassSettings customClassSettings) {
        if (this.customClasses.remove(customClassSettings.getClassKey()) != null) {
            this.customClassesByName.remove(customClassSettings.getAdvisorClassName());
        }
    }

    /**
     * True if any package has a mapping convention or any class settings have a mapping set; stops
     * at the first hit.
     */
    public boolean isCustomized() {
        boolean z = false;
        Enumeration elements = this.customPackages.elements();
        while (elements.hasMoreElements()) {
            if (((PackageMapping) elements.nextElement()).hasMappingConvention()) {
                z = true;
                break;
            }
        }
        if (!z) {
            Enumeration elements2 = this.customClasses.elements();
            while (elements2.hasMoreElements()) {
                if (((CustomClassSettings) elements2.nextElement()).isMappingSet()) {
                    z = true;
                    break;
                }
            }
        }
        return z;
    }

    public void setClassMemberMappingOption(int i) {
        this.classMemberMappingOption = i;
    }

    public int getClassMemberMappingOption() {
        return this.classMemberMappingOption;
    }

    /**
     * Loads a class by name for the lazy Class caches, turning ClassNotFoundException into
     * NoClassDefFoundError.
     */
    static Class class$(String str) {
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
