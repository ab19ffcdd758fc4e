/*
 * Keeps a rules-engine resource that records which Java packages are auto-imported and which Java
 * classes are explicitly imported, and passes both to an inner external-class provider. Custom
 * package and class mappings reach the provider three ways: from a saved resource read by load,
 * from the built-in line arrays that ensurePackageSupport parses on demand, and as copies from
 * another instance in merge. The marker table ensures each built-in array is parsed at most once
 * per instance. load reads saved mappings before the package list so saved entries win over
 * built-in ones, then registers system classes, then explicit classes; save writes the same
 * sections back.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import COM.zenvenix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import COM.zenvenix.engines.rules.NdDefResource;
import COM.zenvenix.engines.rules.NdDefResourceReader;
import COM.zenvenix.engines.rules.NdResourceException;
import COM.zenvenix.engines.rules.NdSystemClassProviderResource;
import COM.zenvenix.engines.rules.ResourceWriterBase;
import COM.zenvenix.engines.rules.StringArrayResourceReader;
import COM.zenvenix.objects.base.NdClassImportException;
import COM.zenvenix.objects.base.NdEditableObject;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalClassProvider;
import COM.zenvenix.objects.base.NdExternalClassProviderProvider;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.com.ComInterop;
import COM.zenvenix.objects.corba.CorbaBridge;
import COM.zenvenix.objects.corba.CorbaException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The two name lists are what save writes and merge copies, classProvider holds the live external
 * classes built from them, and loadedMarkers records which built-in line arrays have been parsed
 * into that provider. Most mutators are synchronized on this instance, and each one that changes a
 * stored list calls setModified(true). The provider keeps a back-reference to this object, so
 * calls made on the provider can come back into ensurePackageSupport, loadSystemSupport and
 * isExplicitlyImported.
 */
public class NdDefJavaClassProviderResource
        extends NdDefResource
        implements NdJavaClassProviderResource,
            NdEditableObject,
            NdSystemClassProviderResource {
    /**
     * Section name for the auto-import package list. save writes the list here as an array under
     * autoImportPackagesKey, and load reads the same section and key pair back and passes the
     * result to setAutoImportPackageList.
     */
    private static final String autoImportListResource = "NdAdvisorAutoImportJavaPackageList";
    private static final String autoImportPackagesKey = "packages";
    /**
     * Section name for the explicitly imported class names, stored under javaClassesKey. load
     * reads it only after loadSystemSupport has run, and passes the names to setJavaClassNames.
     */
    private static final String javaClassListResource = "NdAdvisorJavaClassesList";
    private static final String javaClassesKey = "classes";
    /**
     * Section whose packageInfosKey array lists custom package mappings. loadCustomMappings passes
     * each entry to the PackageMapping constructor, which then reads its own details from the same
     * reader. In the built-in arrays, each entry, such as NdCustomPackage.org.omg.CORBA, also
     * names a later section of that text.
     */
    private static final String customPackageMappingsResource =
            "NdAdvisorCustomizedJavaPackageMappings";
    private static final String packageInfosKey = "packageInfos";
    /**
     * Section read only by load. Its keys are package names, with the empty package looked up as
     * "<UnnamedPackage>", and its values are convention names that
     * getDefaultMappingConventionValue turns into ints.
     */
    private static final String packageConventionsResource =
            "NdAdvisorJavaPackageDefaultMappingConventions";
    /**
     * Section whose classInfosKey array lists custom class mappings. Each entry goes to the
     * CustomClassSettings constructor when loading, and save writes getClassKey values back into
     * the same array.
     */
    private static final String customClassMappingsResource =
            "NdAdvisorCustomizedJavaClassMappings";
    private static final String classInfosKey = "classInfos";
    /**
     * Version string handed to the NdDefResource constructor.
     */
    private static final String resourceVersion = "1.0";

    /**
     * Provider that holds the imported external classes and custom mapping infos. The constructor
     * creates it with this object as owner, and clone gives each copy its own cloned provider.
     */
    private NdDefJavaClassProviderResource.ClassProviderImpl classProvider;
    /**
     * Ordered auto-import package names. After every change made through this class, a fresh array
     * copy is pushed to classProvider, so the provider never shares this Vector.
     */
    private Vector autoImportPackages;
    /**
     * Explicit class names in the order they were added. save writes them, and both
     * isExplicitlyImported and ClassProviderImpl.isExplicit look names up here.
     */
    private Vector javaClassNames;
    /**
     * Marker table. Keys are "$SYSTEM$" or one of the three package prefixes tested in
     * ensurePackageSupport. Values are always Boolean.TRUE, and only the presence of a key is ever
     * checked.
     */
    private Hashtable loadedMarkers;
    /**
     * Localized text looked up once, during class initialisation, and shared by every null-name
     * check on package names below.
     */
    private static final String packageNameIllegalMessage =
            NdStrings.getString("PackageNameIsIllegal");

    /**
     * Called only after the matching lines were parsed without an exception. A failed parse
     * therefore leaves the key unset, and the next ensurePackageSupport call tries again.
     */
    private void markLoaded(String resource) {
        loadedMarkers.put(resource, Boolean.TRUE);
    }

    /**
     * Returns true whenever any value is stored under the key. Only merge removes markers, by
     * clearing the whole table before copying the source's keys.
     */
    private boolean isMarked(String resource) {
        boolean result = false;
        if (loadedMarkers.get(resource) != null) {
            result = true;
        }
        return result;
    }

    /**
     * Returns true only when the name was appended. A null name throws IllegalArgumentException
     * before anything is parsed. ensurePackageSupport still runs for a duplicate, so its mapping
     * lines may load even though the list does not change. Example: with [java.util], adding
     * "java.util" returns false; adding "org.omg.CORBA" parses the CORBA lines once, appends the
     * name and returns true.
     */
    private boolean addPackageName(String packageName) {
        boolean result = false;
        if (packageName == null) {
            throw new IllegalArgumentException(packageNameIllegalMessage);
        }
        ensurePackageSupport(packageName);
        if (!autoImportPackages.contains(packageName)) {
            autoImportPackages.addElement(packageName);
            result = true;
        }
        return result;
    }

    /**
     * Helper method for adding a Java class by name
     */

    private void addJavaClassByName(String javaClassName)
            throws NdResourceException {
        // Rejects null up front with a localized IllegalArgumentException, rather than letting
        // Class.forName fail on it.
        if (javaClassName == null) {
            throw new IllegalArgumentException(
                    NdStrings.getString("IllegalClassName"));
        }
        // Class.forName resolves the name through this class's own class loader and initialises
        // the class. A missing class becomes an NdResourceException that names it and keeps the
        // original exception as its cause.
        Class javaClass = null;
        try {
            javaClass = Class.forName(javaClassName);
        }
        catch (ClassNotFoundException e) {
            throw new NdResourceException(
                    NdStrings.formatWithArg(
                    "ExceptionAddingJavaClassToJavaClass",
                    javaClassName),
                    e);
        }
        // The descriptor built from the loaded Class is the key used to ask the provider whether
        // this Java class already has an external class.
        NdExternalTypeDescriptor implementationClass =
                NdAdvisorExternalJavaTypeDescriptor.createInstance(javaClass);
        // An already-present class is left alone: no second external class is created and resolve
        // is not run again. Repeated addJavaClass calls for the same class therefore do no further
        // provider work.
        if (classProvider.getExternalClassForImplementation(implementationClass)
                == null) {
            NdAdvisorExternalJavaClass externalClass;
            // createForClass receives the provider, and any exception it throws is wrapped with
            // the class name. Nothing has been resolved at that point.
            try {
                externalClass = NdAdvisorExternalJavaClass.createForClass(
                        classProvider,
                        javaClass);
            }
            catch (Exception e) {
                throw new NdResourceException(
                        NdStrings.formatWithArg(
                        "ExceptionAddingJavaClassToJavaClass",
                        javaClassName),
                        e);
            }
            // If resolve fails, the newly created class is removed from the provider before the
            // same exception is rethrown. A failed import therefore leaves no unresolved entry
            // behind.
            try {
                addRelatedClasses(externalClass);
            }
            catch (NdResourceException e) {
                classProvider.removeExternalClass(externalClass);
                throw e;
            }
        }
    }

    /**
     * Calls resolve on the external class and turns any exception it throws into an
     * NdResourceException that names the mapped Java class. Both addJavaClassByName and merge use
     * this after placing a class in the provider.
     */
    private void addRelatedClasses(NdAdvisorExternalJavaClass externalClass)
            throws NdResourceException {

        try {
            externalClass.resolve();
        }
        catch (Exception e) {
            /* Provide a wrapper for any exceptions that may occur during
               the resolution process */

            throw new NdResourceException(
                    NdStrings.formatWithArg(
                    "ExceptionAddingRelatedClassesOfJava",
                    externalClass.getMappedJavaClass().getName()),
                    e);
        }
    }

    /**
     * Thin delegate to the provider. The nickname may be null, and customize is passed through
     * unchanged; the returned class is what later setCustomizable or setHidden calls act on.
     */
    private NdAdvisorExternalJavaClass addSystemClass(
            Class javaClass, String nickname, boolean customize)
            throws NdClassImportException {
        return classProvider.addSystemClass(javaClass, nickname, customize);
    }

    /* Error for a failed method search in a class */

    private NdClassImportException newMethodSearchError(
            String methodName, NdAdvisorExternalJavaClass which, Exception cause) {

        return new NdClassImportException(
                NdStrings.formatWithTwoArgs(
                "ErrorSearchingForMethodInClass",
                methodName,
                which.getMappedJavaClass().getName()),
                cause);
    }

    /**
     * Class objects cached across all instances. Each is filled the first time the conditional
     * expressions below find it null, through classForName, and later loadSystemSupport runs reuse
     * the cached value.
     */
    private static Class objectClass;
    private static Class enumerationClass;
    private static Class objectMapperClass;
    private static Class exceptionManagerClass;
    private static Class controlEventClass;
    private static Class comObjectClass;

    /* Add the system classes Object, Enumeration, etc. */

    private void addCoreSystemClasses() throws NdClassImportException {
        // Registers the core classes in a fixed order, each with a nickname and customize set to
        // true: Object, Enumeration, the object mapper, the exception manager and the control
        // event class. The first three are also made customizable on the returned external class.
        // Because classForName throws NoClassDefFoundError, a class that cannot be loaded surfaces
        // as an Error rather than an NdClassImportException.
        NdAdvisorExternalJavaClass externalClass =
                addSystemClass(
                objectClass != null
                ? objectClass
                : (objectClass = classForName("java.lang.Object")),
                "Object",
                true);
        // setCustomizable is applied to the external class that addSystemClass returned, after
        // registration.
        externalClass.setCustomizable(true);
        externalClass = addSystemClass(
                enumerationClass != null
                ? enumerationClass
                : (enumerationClass = classForName("java.util.Enumeration")),
                "Enumeration",
                true);
        externalClass.setCustomizable(true);
        externalClass = addSystemClass(
                objectMapperClass != null
                ? objectMapperClass
                : (objectMapperClass =
                    classForName(
                    "COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper")),
                "NdAdvisorExternalObjectMapper",
                true);
        externalClass.setCustomizable(true);
        externalClass = addSystemClass(
                exceptionManagerClass != null
                ? exceptionManagerClass
                : (exceptionManagerClass =
                    classForName(
                    "COM.zenvenix.engines.rules.NdExternalExceptionManager")),
                "ExternalExceptionManager",
                true);
        // The returned class is assigned back to externalClass, but no further setter is applied
        // to it.
        externalClass = addSystemClass(
                controlEventClass != null
                ? controlEventClass
                : (controlEventClass =
                    classForName(
                    "COM.zenvenix.engines.rules.NdAdvisorControlEvent")),
                "NdAdvisorControlEvent",
                true);
        // Runs only when ComInterop reports COM support. The Variant class then comes from
        // ComInterop rather than a cached lookup, and is added with customize set to false; its
        // result is not kept.
        if (ComInterop.isComAvailable()) {
            /* If we are on a system where COM support is available, include the Variant
               and NdCOMObject classes */

            addSystemClass(ComInterop.getVariantClass(), "Variant", false);
            // NdCOMObject is added with customize set to true and then hidden, provided
            // addSystemClass returned a class.
            externalClass = addSystemClass(
                    comObjectClass != null
                    ? comObjectClass
                    : (comObjectClass =
                        classForName("COM.zenvenix.objects.com.NdCOMObject")),
                    "NdCOMObject",
                    true);
            if (externalClass != null) {
                externalClass.setHidden(true);
            }
        }
    }

    /* Add a primitive type class as a customizable system class */

    private NdAdvisorExternalJavaClass addPrimitiveClass(
            Class javaClass, String nickname) throws NdClassImportException {

        // Adds the class with customize set to false and then calls setCustomizable(true) on the
        // result, the same two-step pattern addBuiltInsClass uses. Callers in this class ignore
        // the returned external class.
        NdAdvisorExternalJavaClass externalClass =
                classProvider.addSystemClass(
                javaClass,
                nickname,
                false);
        externalClass.setCustomizable(true);
        return externalClass;
    }

    /* Add the primitive classes for boolean, integer, real and string */

    private void addPrimitiveClasses() throws NdClassImportException {
        // Registers the Java classes behind the boolean, integer, real and string descriptors, in
        // that order and all with null nicknames. An NdClassImportException on one skips the rest,
        // and loadSystemSupport wraps it.
        addPrimitiveClass(
                NdAdvisorPrimitiveJavaTypeDescriptor.DESC_BOOLEAN.getJavaClass(),
                null);
        addPrimitiveClass(
                NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER.getJavaClass(),
                null);
        addPrimitiveClass(
                NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL.getJavaClass(),
                null);
        addPrimitiveClass(
                NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING.getJavaClass(),
                null);
    }

    /* Add special class NdBuiltIns as system class */

    private static Class builtInsClass;

    /**
     * Loads NdBuiltIns through its static cache, adds it with a null nickname and customize set to
     * false, then marks it customizable. A missing class surfaces as NoClassDefFoundError from
     * classForName.
     */
    private void addBuiltInsClass() throws NdClassImportException {
        NdAdvisorExternalJavaClass externalClass = classProvider.addSystemClass(
                builtInsClass != null
                ? builtInsClass
                : (builtInsClass =
                    classForName("COM.zenvenix.engines.rules.NdBuiltIns")),
                null,
                false);
        externalClass.setCustomizable(true);
    }

    /**
     * Parses one built-in array with a StringArrayResourceReader and merges it with peripheral set
     * to true, so mappings the provider already holds under the same name are kept. A parse or
     * merge failure is rethrown as a RuntimeException that carries only the exception's text.
     */
    private void loadResourceLines(String[] lines) {
        NdDefResourceReader reader = new StringArrayResourceReader(lines);
        try {
            reader.load(null, null);
            loadCustomMappings(reader, true);
        }
        catch (NdResourceException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /* Load custom class and package mappings into the provider from the resource reader
       provided */

    private void loadCustomMappings(
            NdDefResourceReader reader, boolean peripheral)
            throws NdResourceException {

        // Both arrays come from the reader and hold the mapping names listed under the section
        // keys, in array order.
        String[] packageNames;
        String[] classNames;

        // Each section is optional. For example, the last built-in array has no package section,
        // so only its class mappings are read.
        if (reader.hasKey(customPackageMappingsResource)) {
            packageNames =
                    reader.getStringArray(
                    customPackageMappingsResource,
                    packageInfosKey);
            for (int i = 0, n = packageNames.length; i < n; i += 1) {
                // In non-peripheral mode every listed package gets a fresh mapping; in peripheral
                // mode a name the provider already has is skipped. Example: if a saved resource
                // customised org.omg.CORBA, parsing the CORBA lines later keeps that mapping and
                // adds only the other eight packages.
                if (!peripheral
                        || classProvider.getCustomPackageInfo(
                        packageNames[i]) == null) {
                    PackageMapping pkgInfo =
                            new PackageMapping(packageNames[i]);
                    // The new PackageMapping reads its convention from the same reader, before it
                    // is handed to the provider.
                    pkgInfo.loadMappingConvention(reader);
                    classProvider.addCustomPackageInfo(pkgInfo);
                }
            }
        }
        // Class mappings follow the same rule as packages: in peripheral mode, an entry found
        // through getCustomClassInfoByName is left untouched and its lines are not read.
        if (reader.hasKey(customClassMappingsResource)) {
            classNames =
                    reader.getStringArray(
                    customClassMappingsResource,
                    classInfosKey);
            for (int i = 0, n = classNames.length; i < n; i += 1) {
                if (!peripheral
                        || classProvider.getCustomClassInfoByName(classNames[i]) == null) {
                    CustomClassSettings classInfo =
                            new CustomClassSettings(classNames[i]);
                    classInfo.load(reader);
                    classProvider.addCustomClassInfo(classInfo);
                }
            }
        }
    }

    /* Support must be added if the packageName starts with the prefixes listed below;
       custom mappings for these packages will be loaded by this method before it
       returns */

    void ensurePackageSupport(String packageName) {
        // Every call, whatever the name, first makes sure the system lines have been parsed. This
        // runs before the prefix checks, so the base class mappings are in place before any
        // prefix-specific lines.
        if (!isMarked("$SYSTEM$")) {
            loadResourceLines(systemResourceLines);
            markLoaded("$SYSTEM$");
        }
        // The prefixes are tested with plain startsWith, in this order, and only the first
        // matching branch runs. Example: "org.omg.CORBA.portable" reaches only the third branch,
        // while "java.util" matches none and parses nothing beyond the system lines. The name must
        // not be null.
        if (packageName.startsWith("IE.Iona.OrbixWeb")) {
            if (!isMarked("IE.Iona.OrbixWeb")) {
                // When CorbaBridge is available, the ORB is initialised with null arguments before
                // the lines are parsed. A CorbaException becomes a RuntimeException, and since the
                // marker is not set in that case, the next call tries again.
                if (CorbaBridge.isAvailable()) {
                    try {
                        CorbaBridge.initOrbWithArgs(null, null);
                    }
                    catch (CorbaException e) {
                        throw new RuntimeException(e.toString());
                    }
                }
                // The marker is set only after parsing succeeds, so later names under the same
                // prefix skip both the ORB initialisation and the parse.
                loadResourceLines(orbixWebResourceLines);
                markLoaded("IE.Iona.OrbixWeb");
            }
        } else if (packageName.startsWith("com.visigenic.vbroker")) {
            if (!isMarked("com.visigenic.vbroker")) {
                loadResourceLines(visibrokerResourceLines);
                markLoaded("com.visigenic.vbroker");
            }
        } else if (packageName.startsWith("org.omg.CORBA")) {
            if (!isMarked("org.omg.CORBA")) {
                loadResourceLines(corbaResourceLines);
                markLoaded("org.omg.CORBA");
            }
        }
    }

    /**
     * Runs the three registration steps in order: core classes, primitive classes, then
     * NdBuiltIns. The first failing step stops the rest and is wrapped with its own localized
     * message. Errors such as the NoClassDefFoundError from classForName are not caught here.
     * Callers are load and ClassProviderImpl.setClassProviderProvider; the latter discards any
     * failure.
     */
    protected synchronized void loadSystemSupport() throws NdResourceException {
        try {
            addCoreSystemClasses();
        }
        catch (Exception e) {
            throw new NdResourceException(
                    NdStrings.getString("ExceptionAddingSupportJavaClassTo"),
                    e);
        }
        try {
            addPrimitiveClasses();
        }
        catch (Exception e) {
            throw new NdResourceException(
                    NdStrings.getString("ExceptionAddingPrimitiveTypesSupport"),
                    e);
        }
        try {
            addBuiltInsClass();
        }
        catch (Exception e) {
            throw new NdResourceException(
                    NdStrings.getString("ExceptionAddingBuiltInsSupport"),
                    e);
        }
    }

    /* Load this resource from the provided reader */

    protected synchronized void load(NdDefResourceReader reader)
            throws NdResourceException {
        // Saved mappings are applied first, in non-peripheral mode, so they replace nothing yet
        // and take precedence over the built-in lines that the package list parses next.
        loadCustomMappings(reader, false);
        // The reader can return null here, and the null checks below treat that as an empty list.
        String[] packageNames =
                reader.getStringArray(
                autoImportListResource,
                autoImportPackagesKey);
        // Each name passes through addPackageName, which triggers ensurePackageSupport. Those
        // built-in lines are merged peripherally, so they never overwrite the mappings just read
        // from the saved resource.
        if (packageNames != null) {

            /* Note: will automatically load mappings for these packages! */

            setAutoImportPackageList(packageNames);
        }
        // Conventions are applied only when there is at least one package and the conventions
        // section exists.
        int numPackages = packageNames != null ? packageNames.length : 0;
        if (numPackages > 0
                && reader.hasKey(packageConventionsResource)) {
            for (int i = 0; i < numPackages; i += 1) {
                String packageConventionName = packageNames[i];
                // The empty package name cannot serve as a lookup key, so it is looked up under
                // "<UnnamedPackage>". Example: packages ["", "java.util"] are looked up as
                // "<UnnamedPackage>" and "java.util", but the convention is still set on "" and
                // "java.util".
                if (packageConventionName.equals("")) {
                    packageConventionName = "<UnnamedPackage>";
                }
                // A package with no stored value is skipped and keeps the convention the provider
                // already has.
                String conventionValue =
                        reader.findValue(
                        packageConventionsResource,
                        packageConventionName);
                if (conventionValue != null) {
                    // The stored convention name is turned into the provider's int code, then
                    // applied through the synchronized setter, which wraps any failure with the
                    // package name.
                    int defaultMapping =
                            NdAdvisorExternalJavaClassProvider.getDefaultMappingConventionValue(
                            conventionValue);
                    setPackageDefaultMappingConvention(
                            packageNames[i],
                            defaultMapping);
                }
            }
        }
        // System classes are registered after the mappings and package list are in place and
        // before any explicit class is created and resolved.
        loadSystemSupport();
        // The packageNames variable is reused for class names. Each name goes through
        // addJavaClass, so a class that cannot be loaded or resolved aborts load with
        // NdResourceException, and the classes added before it stay in place.
        packageNames = reader.getStringArray(javaClassListResource,
                javaClassesKey);
        if (packageNames != null) {
            setJavaClassNames(packageNames);
        }
    }

    /* Save this resource to the provided writer */

    protected void save(ResourceWriterBase s) throws NdResourceException {
        // Read from the provider, which receives a copy of autoImportPackages after every change
        // made through this class.
        String[] packageNames = classProvider.getAutoImportPackageList();

        /* Save these lists regardless of whether the provider is customized */

        s.addSection(autoImportListResource);
        // Each section header is added before its array, mirroring how load looks up the section
        // and key pair.
        s.addArray(autoImportListResource,
                autoImportPackagesKey, packageNames);
        s.addSection(javaClassListResource);
        s.addArray(javaClassListResource,
                javaClassesKey,
                getJavaClassNames());

        /* Only save the other resources if the provider has been customized */

        int i;
        Enumeration enum_;
        int n;
        // Custom package and class mappings are written only when the provider reports itself
        // customized. The two lists above are written regardless.
        if (classProvider.isCustomized()) {
            // Mappings without a convention are filtered out first, so the names array and the
            // per-mapping sections stay in step.
            enum_ = classProvider.getCustomPackageInfos();
            Vector v = new Vector();
            while (enum_.hasMoreElements()) {
                PackageMapping pkgInfo = (PackageMapping)enum_.nextElement();

                /* Save only package mappings with a mapping convention set */

                if (pkgInfo.hasMappingConvention()) {
                    v.addElement(pkgInfo);
                }
            }
            // Example: three custom package infos with one convention set produce a one-element
            // names array and one saved mapping section. With zero, neither the section nor the
            // array is written.
            n = v.size();
            if (n > 0) {
                packageNames = new String[n];
                for (i = 0; i < n; i += 1) {
                    packageNames[i] =
                            ((PackageMapping)v.elementAt(i)).getPackageName();
                }
                // The names array is written before each mapping saves itself, the same order
                // loadCustomMappings reads: the array first, then one mapping per name.
                s.addSection(customPackageMappingsResource);
                s.addArray(customPackageMappingsResource,
                        packageInfosKey,
                        packageNames);
                for (i = 0; i < n; i += 1) {
                    ((PackageMapping)v.elementAt(i)).save(s);
                }
            }
            // Class mappings are filtered the same way, keeping only those whose isMappingSet is
            // true.
            enum_ = classProvider.getCustomClassInfos();
            Vector v2 = new Vector();
            while (enum_.hasMoreElements()) {
                CustomClassSettings classInfo =
                        (CustomClassSettings)enum_.nextElement();

                /* Save only class mappings that have been set */

                if (classInfo.isMappingSet()) {
                    v2.addElement(classInfo);
                }
            }
            n = v2.size();
            if (n > 0) {
                // getClassKey supplies the array entry that loadCustomMappings later passes back
                // to the CustomClassSettings constructor.
                String[] nameArray = new String[n];
                for (i = 0; i < n; i += 1) {
                    nameArray[i] =
                            ((CustomClassSettings)v2.elementAt(i)).getClassKey();
                }
                s.addSection(customClassMappingsResource);
                s.addArray(customClassMappingsResource,
                        classInfosKey,
                        nameArray);
                for (i = 0; i < n; i += 1) {
                    ((CustomClassSettings)v2.elementAt(i)).save(s);
                }
            }
        }
    }

    /**
     * Starts with empty lists and no markers. Nothing is parsed or registered until a package is
     * added, a convention is queried, load runs, or the provider's setClassProviderProvider
     * triggers loadSystemSupport.
     */
    public NdDefJavaClassProviderResource() {
        // Hands the resource version string to NdDefResource.
        super(resourceVersion);
        // The provider is given this object as owner at construction, which lets it call back into
        // the resource.
        classProvider = new NdDefJavaClassProviderResource.ClassProviderImpl(this);
        autoImportPackages = new Vector();
        javaClassNames = new Vector();
        // An empty marker table means the first ensurePackageSupport call parses the system lines.
        loadedMarkers = new Hashtable();
    }

    /**
     * Built-in text in the resource reader's format. Each "resource:" line opens a section of
     * "key: value" lines, and a blank line separates sections. Arrays are written as key.length
     * plus key[i] entries, listed in text order so that [10] comes before [1]. The first section
     * lists 19 class mappings, and each class section then names its own constructor, method and
     * property sections. Every member is listed with isMapped false, and properties also with
     * isBound false. ensurePackageSupport parses this array once per instance, before any
     * prefix-specific array.
     */
    private static final String[] systemResourceLines = {
        "resource: NdAdvisorCustomizedJavaClassMappings",
        "classInfos.length: 19",
        "classInfos[0]: NdCustomClass.COM.zenvenix.util.NdBaseObject",
        "classInfos[10]: NdCustomClass.java.lang.Throwable",
        "classInfos[11]: NdCustomClass.java.sql.Date",
        "classInfos[12]: NdCustomClass.COM.zenvenix.objects.java.NdDate",
        "classInfos[13]: NdCustomClass.COM.zenvenix.objects.java.NdTime",
        "classInfos[14]: NdCustomClass.COM.zenvenix.engines.rules.NdBuiltIns",
        "classInfos[15]: NdCustomClass.java.lang.String",
        "classInfos[16]: NdCustomClass.java.lang.Class",
        "classInfos[17]: NdCustomClass.COM.zenvenix.objects.java.NdMoneyAmount",
        "classInfos[18]: NdCustomClass.java.security.Timestamp",
        "classInfos[1]: NdCustomClass.COM.zenvenix.objects.java.NdNativeIndexedCollection",
        "classInfos[2]: NdCustomClass.COM.zenvenix.objects.java.NdDuration",
        "classInfos[3]: NdCustomClass.COM.zenvenix.objects.java.NdTimestamp",
        "classInfos[4]: NdCustomClass.COM.zenvenix.util.NdComparable",
        "classInfos[5]: NdCustomClass.COM.zenvenix.engines.rules.NdAdvisorExternalEventManager",
        "classInfos[6]: NdCustomClass.COM.zenvenix.objects.java.NdCollection",
        "classInfos[7]: NdCustomClass.COM.zenvenix.objects.base.NdExternalTypeDescriptor",
        "classInfos[8]: NdCustomClass.COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper",
        "classInfos[9]: NdCustomClass.java.util.TimeZone",
        "",
        "resource: NdCustomClass.COM.zenvenix.util.NdBaseObject",
        "advisorClassName: NdBaseObject",
        "customConstructors.length: 0",
        "customMethods.length: 15",
        "customMethods[0]: NdCustomMethod.COM.zenvenix.util.NdBaseObject.absDouble(double)",
        "customMethods[10]: NdCustomMethod.COM.zenvenix.util.NdBaseObject.compareStringsIgnoreCase(java.lang.String,java.lang.String)",
        "customMethods[11]: NdCustomMethod.COM.zenvenix.util.NdBaseObject.areEqual(java.lang.Object,java.lang.Object)",
        "customMethods[12]: NdCustomMethod.COM.zenvenix.util.NdBaseObject.internalError(java.lang.String)",
        "customMethods[13]: NdCustomMethod.COM.zenvenix.util.NdBaseObject.assert(boolean)",
        "customMethods[14]: NdCustomMethod.COM.zenvenix.util.NdBaseObject.getStackTrace(java.lang.Throwable)",
        "customMethods[1]: NdCustomMethod.COM.zenvenix.util.NdBaseObject.trace(java.lang.String)",
        "customMethods[2]: NdCustomMethod.COM.zenvenix.util.NdBaseObject.absInt(int)",
        "customMethods[3]: NdCustomMethod.COM.zenvenix.util.NdBaseObject.apiError(java.lang.String)",
        "customMethods[4]: NdCustomMethod.COM.zenvenix.util.NdBaseObject.niceString(java.lang.Object)",
        "customMethods[5]: NdCustomMethod.COM.zenvenix.util.NdBaseObject.arrayFormat(java.lang.Object,java.lang.String,java.lang.String,java.lang.String)",
        "customMethods[6]: NdCustomMethod.COM.zenvenix.util.NdBaseObject.minDouble(double,double)",
        "customMethods[7]: NdCustomMethod.COM.zenvenix.util.NdBaseObject.maxDouble(double,double)",
        "customMethods[8]: NdCustomMethod.COM.zenvenix.util.NdBaseObject.minInt(int,int)",
        "customMethods[9]: NdCustomMethod.COM.zenvenix.util.NdBaseObject.maxInt(int,int)",
        "customProperties.length: 0",
        "customStaticProperties.length: 1",
        "customStaticProperties[0]: NdCustomStaticProperty.COM.zenvenix.util.NdBaseObject.traceOn",
        "",
        "resource: NdCustomStaticProperty.COM.zenvenix.util.NdBaseObject.traceOn",
        "advisorName: traceOn",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.util.NdBaseObject.absDouble(double)",
        "advisorName: absDouble",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.util.NdBaseObject.trace(java.lang.String)",
        "advisorName: trace",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.util.NdBaseObject.absInt(int)",
        "advisorName: absInt",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.util.NdBaseObject.apiError(java.lang.String)",
        "advisorName: apiError",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.util.NdBaseObject.niceString(java.lang.Object)",
        "advisorName: niceString",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.util.NdBaseObject.arrayFormat(java.lang.Object,java.lang.String,java.lang.String,java.lang.String)",
        "advisorName: arrayFormat",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.util.NdBaseObject.minDouble(double,double)",
        "advisorName: minDouble",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.util.NdBaseObject.maxDouble(double,double)",
        "advisorName: maxDouble",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.util.NdBaseObject.minInt(int,int)",
        "advisorName: minInt",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.util.NdBaseObject.maxInt(int,int)",
        "advisorName: maxInt",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.util.NdBaseObject.compareStringsIgnoreCase(java.lang.String,java.lang.String)",
        "advisorName: compareStringsIgnoreCase",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.util.NdBaseObject.areEqual(java.lang.Object,java.lang.Object)",
        "advisorName: areEqual",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.util.NdBaseObject.internalError(java.lang.String)",
        "advisorName: internalError",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.util.NdBaseObject.assert(boolean)",
        "advisorName: assert",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.util.NdBaseObject.getStackTrace(java.lang.Throwable)",
        "advisorName: getStackTrace",
        "isMapped: false",
        "",
        "resource: NdCustomClass.COM.zenvenix.objects.java.NdNativeIndexedCollection",
        "advisorClassName: NdNativeIndexedCollection",
        "customConstructors.length: 0",
        "customMethods.length: 7",
        "customMethods[0]: NdCustomMethod.COM.zenvenix.objects.java.NdNativeIndexedCollection.contains(java.lang.Object)",
        "customMethods[1]: NdCustomMethod.COM.zenvenix.objects.java.NdNativeIndexedCollection.setElementAt(java.lang.Object,int)",
        "customMethods[2]: NdCustomMethod.COM.zenvenix.objects.java.NdNativeIndexedCollection.indexOf(java.lang.Object)",
        "customMethods[3]: NdCustomMethod.COM.zenvenix.objects.java.NdNativeIndexedCollection.size()",
        "customMethods[4]: NdCustomMethod.COM.zenvenix.objects.java.NdNativeIndexedCollection.elementAt(int)",
        "customMethods[5]: NdCustomMethod.COM.zenvenix.objects.java.NdNativeIndexedCollection.elements()",
        "customMethods[6]: NdCustomMethod.COM.zenvenix.objects.java.NdNativeIndexedCollection.lastIndexOf(java.lang.Object)",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomMethod.COM.zenvenix.objects.java.NdNativeIndexedCollection.contains(java.lang.Object)",
        "advisorName: contains",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.objects.java.NdNativeIndexedCollection.setElementAt(java.lang.Object,int)",
        "advisorName: setElementAt",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.objects.java.NdNativeIndexedCollection.indexOf(java.lang.Object)",
        "advisorName: indexOf",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.objects.java.NdNativeIndexedCollection.size()",
        "advisorName: size",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.objects.java.NdNativeIndexedCollection.elementAt(int)",
        "advisorName: elementAt",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.objects.java.NdNativeIndexedCollection.elements()",
        "advisorName: elements",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.objects.java.NdNativeIndexedCollection.lastIndexOf(java.lang.Object)",
        "advisorName: lastIndexOf",
        "isMapped: false",
        "",
        "resource: NdCustomClass.COM.zenvenix.objects.java.NdDuration",
        "advisorClassName: NdDuration",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 2",
        "customStaticProperties[0]: NdCustomStaticProperty.COM.zenvenix.objects.java.NdDuration.MICROSECOND",
        "customStaticProperties[1]: NdCustomStaticProperty.COM.zenvenix.objects.java.NdDuration.NANOSECOND",
        "",
        "resource: NdCustomStaticProperty.COM.zenvenix.objects.java.NdDuration.MICROSECOND",
        "advisorName: MICROSECOND",
        "isMapped: false",
        "",
        "resource: NdCustomStaticProperty.COM.zenvenix.objects.java.NdDuration.NANOSECOND",
        "advisorName: NANOSECOND",
        "isMapped: false",
        "",
        "resource: NdCustomClass.COM.zenvenix.objects.java.NdTimestamp",
        "advisorClassName: NdTimestamp",
        "customConstructors.length: 5",
        "customConstructors[0]: NdCustomConstructor.COM.zenvenix.objects.java.NdTimestamp.COM.zenvenix.objects.java.NdTimestamp(int,int,int,int,int,int,int,java.util.TimeZone)",
        "customConstructors[1]: NdCustomConstructor.COM.zenvenix.objects.java.NdTimestamp.COM.zenvenix.objects.java.NdTimestamp(java.util.Date)",
        "customConstructors[2]: NdCustomConstructor.COM.zenvenix.objects.java.NdTimestamp.COM.zenvenix.objects.java.NdTimestamp(int,int,int,int,int,int,java.util.TimeZone)",
        "customConstructors[3]: NdCustomConstructor.COM.zenvenix.objects.java.NdTimestamp.COM.zenvenix.objects.java.NdTimestamp(java.sql.Timestamp)",
        "customConstructors[4]: NdCustomConstructor.COM.zenvenix.objects.java.NdTimestamp.COM.zenvenix.objects.java.NdTimestamp(java.util.Date,java.util.TimeZone)",
        "customMethods.length: 2",
        "customMethods[0]: NdCustomMethod.COM.zenvenix.objects.java.NdTimestamp.format(java.lang.String,java.util.Locale)",
        "customMethods[1]: NdCustomMethod.COM.zenvenix.objects.java.NdTimestamp.parse(java.lang.String,java.lang.String,java.util.Locale)",
        "customProperties.length: 2",
        "customProperties[0]: NdCustomProperty.COM.zenvenix.objects.java.NdTimestamp.javaDate|getJavaDate()|null",
        "customProperties[1]: NdCustomProperty.COM.zenvenix.objects.java.NdTimestamp.sqlTimestamp|getSqlTimestamp()|null",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomProperty.COM.zenvenix.objects.java.NdTimestamp.javaDate|getJavaDate()|null",
        "advisorName: javaDate",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.COM.zenvenix.objects.java.NdTimestamp.sqlTimestamp|getSqlTimestamp()|null",
        "advisorName: sqlTimestamp",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.objects.java.NdTimestamp.format(java.lang.String,java.util.Locale)",
        "advisorName: format",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.objects.java.NdTimestamp.parse(java.lang.String,java.lang.String,java.util.Locale)",
        "advisorName: parse",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.COM.zenvenix.objects.java.NdTimestamp.COM.zenvenix.objects.java.NdTimestamp(int,int,int,int,int,int,int,java.util.TimeZone)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.COM.zenvenix.objects.java.NdTimestamp.COM.zenvenix.objects.java.NdTimestamp(java.util.Date)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.COM.zenvenix.objects.java.NdTimestamp.COM.zenvenix.objects.java.NdTimestamp(int,int,int,int,int,int,java.util.TimeZone)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.COM.zenvenix.objects.java.NdTimestamp.COM.zenvenix.objects.java.NdTimestamp(java.sql.Timestamp)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.COM.zenvenix.objects.java.NdTimestamp.COM.zenvenix.objects.java.NdTimestamp(java.util.Date,java.util.TimeZone)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomClass.COM.zenvenix.util.NdComparable",
        "advisorClassName: NdComparable",
        "customConstructors.length: 0",
        "customMethods.length: 1",
        "customMethods[0]: NdCustomMethod.COM.zenvenix.util.NdComparable.compareTo(COM.zenvenix.util.NdComparable)",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomMethod.COM.zenvenix.util.NdComparable.compareTo(COM.zenvenix.util.NdComparable)",
        "advisorName: compareTo",
        "isMapped: false",
        "",
        "resource: NdCustomClass.COM.zenvenix.engines.rules.NdAdvisorExternalEventManager",
        "advisorClassName: NdAdvisorExternalEventManager",
        "customConstructors.length: 0",
        "customMethods.length: 5",
        "customMethods[0]: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalEventManager.removeEventFilter(COM.zenvenix.utilities.NdClientEventFilter)",
        "customMethods[1]: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalEventManager.processRequestEvent(COM.zenvenix.engines.rules.NdAdvisorRequestEvent)",
        "customMethods[2]: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalEventManager.addEventFilter(COM.zenvenix.utilities.NdClientEventFilter)",
        "customMethods[3]: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalEventManager.retrieveNextRequestEvent(COM.zenvenix.engines.rules.NdAdvisorGetRequestConfig)",
        "customMethods[4]: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalEventManager.processNextRequestEvent(COM.zenvenix.engines.rules.NdAdvisorGetRequestConfig)",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalEventManager.removeEventFilter(COM.zenvenix.utilities.NdClientEventFilter)",
        "advisorName: removeEventFilter",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalEventManager.processRequestEvent(COM.zenvenix.engines.rules.NdAdvisorRequestEvent)",
        "advisorName: processRequestEvent",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalEventManager.addEventFilter(COM.zenvenix.utilities.NdClientEventFilter)",
        "advisorName: addEventFilter",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalEventManager.retrieveNextRequestEvent(COM.zenvenix.engines.rules.NdAdvisorGetRequestConfig)",
        "advisorName: retrieveNextRequestEvent",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalEventManager.processNextRequestEvent(COM.zenvenix.engines.rules.NdAdvisorGetRequestConfig)",
        "advisorName: processNextRequestEvent",
        "isMapped: false",
        "",
        "resource: NdCustomClass.COM.zenvenix.objects.java.NdCollection",
        "advisorClassName: NdCollection",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 6",
        "customStaticProperties[0]: NdCustomStaticProperty.COM.zenvenix.objects.java.NdCollection.ASSOCIATION_KW",
        "customStaticProperties[1]: NdCustomStaticProperty.COM.zenvenix.objects.java.NdCollection.COLLECTION_KW",
        "customStaticProperties[2]: NdCustomStaticProperty.COM.zenvenix.objects.java.NdCollection.ARRAY_KW",
        "customStaticProperties[3]: NdCustomStaticProperty.COM.zenvenix.objects.java.NdCollection.BASE_KW",
        "customStaticProperties[4]: NdCustomStaticProperty.COM.zenvenix.objects.java.NdCollection.FIXED_KW",
        "customStaticProperties[5]: NdCustomStaticProperty.COM.zenvenix.objects.java.NdCollection.MAPPING_KW",
        "",
        "resource: NdCustomStaticProperty.COM.zenvenix.objects.java.NdCollection.ASSOCIATION_KW",
        "advisorName: ASSOCIATION_KW",
        "isMapped: false",
        "",
        "resource: NdCustomStaticProperty.COM.zenvenix.objects.java.NdCollection.COLLECTION_KW",
        "advisorName: COLLECTION_KW",
        "isMapped: false",
        "",
        "resource: NdCustomStaticProperty.COM.zenvenix.objects.java.NdCollection.ARRAY_KW",
        "advisorName: ARRAY_KW",
        "isMapped: false",
        "",
        "resource: NdCustomStaticProperty.COM.zenvenix.objects.java.NdCollection.BASE_KW",
        "advisorName: BASE_KW",
        "isMapped: false",
        "",
        "resource: NdCustomStaticProperty.COM.zenvenix.objects.java.NdCollection.FIXED_KW",
        "advisorName: FIXED_KW",
        "isMapped: false",
        "",
        "resource: NdCustomStaticProperty.COM.zenvenix.objects.java.NdCollection.MAPPING_KW",
        "advisorName: MAPPING_KW",
        "isMapped: false",
        "",
        "resource: NdCustomClass.COM.zenvenix.objects.base.NdExternalTypeDescriptor",
        "advisorClassName: NdExternalTypeDescriptor",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 1",
        "customProperties[0]: NdCustomProperty.COM.zenvenix.objects.base.NdExternalTypeDescriptor.typeName|getTypeName()|null",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomProperty.COM.zenvenix.objects.base.NdExternalTypeDescriptor.typeName|getTypeName()|null",
        "advisorName: typeName",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomClass.COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper",
        "advisorClassName: NdAdvisorExternalObjectMapper",
        "customConstructors.length: 0",
        "customMethods.length: 8",
        "customMethods[0]: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper.mapInstance(java.lang.String,[Ljava.lang.String;,java.lang.Object)",
        "customMethods[1]: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper.postEvent(java.lang.Object)",
        "customMethods[2]: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper.mapInstance(java.lang.Object)",
        "customMethods[3]: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper.mapInstance(java.lang.String,java.lang.Object)",
        "customMethods[4]: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper.postEvent(java.lang.String,java.lang.Object)",
        "customMethods[5]: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper.getAdvisorObject(java.lang.Object)",
        "customMethods[6]: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper.getImplementationObject(COM.zenvenix.engines.rules.NdObject)",
        "customMethods[7]: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper.unmapInstance(java.lang.Object)",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper.mapInstance(java.lang.String,[Ljava.lang.String;,java.lang.Object)",
        "advisorName: mapInstance",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper.postEvent(java.lang.Object)",
        "advisorName: postEvent",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper.mapInstance(java.lang.Object)",
        "advisorName: mapInstance",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper.mapInstance(java.lang.String,java.lang.Object)",
        "advisorName: mapInstance",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper.postEvent(java.lang.String,java.lang.Object)",
        "advisorName: postEvent",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper.getAdvisorObject(java.lang.Object)",
        "advisorName: getAdvisorObject",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper.getImplementationObject(COM.zenvenix.engines.rules.NdObject)",
        "advisorName: getImplementationObject",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdAdvisorExternalObjectMapper.unmapInstance(java.lang.Object)",
        "advisorName: unmapInstance",
        "isMapped: false",
        "",
        "resource: NdCustomClass.java.util.TimeZone",
        "advisorClassName: TimeZone",
        "customConstructors.length: 0",
        "customMethods.length: 2",
        "customMethods[0]: NdCustomMethod.java.util.TimeZone.getAvailableIDs(int)",
        "customMethods[1]: NdCustomMethod.java.util.TimeZone.getAvailableIDs()",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomMethod.java.util.TimeZone.getAvailableIDs(int)",
        "advisorName: getAvailableIDs",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.util.TimeZone.getAvailableIDs()",
        "advisorName: getAvailableIDs",
        "isMapped: false",
        "",
        "resource: NdCustomClass.java.lang.Throwable",
        "advisorClassName: Throwable",
        "customConstructors.length: 1",
        "customConstructors[0]: NdCustomConstructor.java.lang.Throwable.java.lang.Throwable(java.lang.String)",
        "customMethods.length: 3",
        "customMethods[0]: NdCustomMethod.java.lang.Throwable.printStackTrace(java.io.PrintStream)",
        "customMethods[1]: NdCustomMethod.java.lang.Throwable.printStackTrace(java.io.PrintWriter)",
        "customMethods[2]: NdCustomMethod.java.lang.Throwable.fillInStackTrace()",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomMethod.java.lang.Throwable.printStackTrace(java.io.PrintStream)",
        "advisorName: printStackTrace",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.Throwable.printStackTrace(java.io.PrintWriter)",
        "advisorName: printStackTrace",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.Throwable.fillInStackTrace()",
        "advisorName: fillInStackTrace",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.java.lang.Throwable.java.lang.Throwable(java.lang.String)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomClass.java.security.Timestamp",
        "advisorClassName: SecurityTimestamp",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.java.sql.Date",
        "advisorClassName: SQLDate",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.COM.zenvenix.objects.java.NdDate",
        "advisorClassName: NdDate",
        "customConstructors.length: 1",
        "customConstructors[0]: NdCustomConstructor.COM.zenvenix.objects.java.NdDate.COM.zenvenix.objects.java.NdDate(java.util.Date)",
        "customMethods.length: 2",
        "customMethods[0]: NdCustomMethod.COM.zenvenix.objects.java.NdDate.format(java.lang.String,java.util.Locale)",
        "customMethods[1]: NdCustomMethod.COM.zenvenix.objects.java.NdDate.parse(java.lang.String,java.lang.String,java.util.Locale)",
        "customProperties.length: 2",
        "customProperties[0]: NdCustomProperty.COM.zenvenix.objects.java.NdDate.javaSqlDate|getJavaSqlDate()|null",
        "customProperties[1]: NdCustomProperty.COM.zenvenix.objects.java.NdDate.javaDate|getJavaDate()|null",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomProperty.COM.zenvenix.objects.java.NdDate.javaSqlDate|getJavaSqlDate()|null",
        "advisorName: javaSqlDate",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.COM.zenvenix.objects.java.NdDate.javaDate|getJavaDate()|null",
        "advisorName: javaDate",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.objects.java.NdDate.format(java.lang.String,java.util.Locale)",
        "advisorName: format",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.objects.java.NdDate.parse(java.lang.String,java.lang.String,java.util.Locale)",
        "advisorName: parse",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.COM.zenvenix.objects.java.NdDate.COM.zenvenix.objects.java.NdDate(java.util.Date)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomClass.COM.zenvenix.objects.java.NdTime",
        "advisorClassName: NdTime",
        "customConstructors.length: 5",
        "customConstructors[0]: NdCustomConstructor.COM.zenvenix.objects.java.NdTime.COM.zenvenix.objects.java.NdTime(int,int,int,java.util.TimeZone)",
        "customConstructors[1]: NdCustomConstructor.COM.zenvenix.objects.java.NdTime.COM.zenvenix.objects.java.NdTime(java.util.Date)",
        "customConstructors[2]: NdCustomConstructor.COM.zenvenix.objects.java.NdTime.COM.zenvenix.objects.java.NdTime(long,int,java.util.TimeZone)",
        "customConstructors[3]: NdCustomConstructor.COM.zenvenix.objects.java.NdTime.COM.zenvenix.objects.java.NdTime(int,int,int,int,java.util.TimeZone)",
        "customConstructors[4]: NdCustomConstructor.COM.zenvenix.objects.java.NdTime.COM.zenvenix.objects.java.NdTime(java.util.Date,java.util.TimeZone)",
        "customMethods.length: 2",
        "customMethods[0]: NdCustomMethod.COM.zenvenix.objects.java.NdTime.format(java.lang.String,java.util.Locale)",
        "customMethods[1]: NdCustomMethod.COM.zenvenix.objects.java.NdTime.parse(java.lang.String,java.lang.String,java.util.Locale)",
        "customProperties.length: 3",
        "customProperties[0]: NdCustomProperty.COM.zenvenix.objects.java.NdTime.timeZone|getTimeZone()|null",
        "customProperties[1]: NdCustomProperty.COM.zenvenix.objects.java.NdTime.sqlTime|getSqlTime()|null",
        "customProperties[2]: NdCustomProperty.COM.zenvenix.objects.java.NdTime.javaDate|getJavaDate()|null",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomProperty.COM.zenvenix.objects.java.NdTime.timeZone|getTimeZone()|null",
        "advisorName: timeZone",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.COM.zenvenix.objects.java.NdTime.sqlTime|getSqlTime()|null",
        "advisorName: sqlTime",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.COM.zenvenix.objects.java.NdTime.javaDate|getJavaDate()|null",
        "advisorName: javaDate",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.objects.java.NdTime.format(java.lang.String,java.util.Locale)",
        "advisorName: format",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.objects.java.NdTime.parse(java.lang.String,java.lang.String,java.util.Locale)",
        "advisorName: parse",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.COM.zenvenix.objects.java.NdTime.COM.zenvenix.objects.java.NdTime(int,int,int,java.util.TimeZone)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.COM.zenvenix.objects.java.NdTime.COM.zenvenix.objects.java.NdTime(java.util.Date)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.COM.zenvenix.objects.java.NdTime.COM.zenvenix.objects.java.NdTime(long,int,java.util.TimeZone)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.COM.zenvenix.objects.java.NdTime.COM.zenvenix.objects.java.NdTime(int,int,int,int,java.util.TimeZone)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.COM.zenvenix.objects.java.NdTime.COM.zenvenix.objects.java.NdTime(java.util.Date,java.util.TimeZone)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomClass.COM.zenvenix.engines.rules.NdBuiltIns",
        "advisorClassName: NdBuiltIns",
        "customConstructors.length: 0",
        "customMethods.length: 10",
        "customMethods[0]: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.time(java.util.Date)",
        "customMethods[1]: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.date(java.util.Date)",
        "customMethods[2]: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.objectName(java.lang.Object)",
        "customMethods[3]: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.time(java.lang.String,java.lang.String,java.util.Locale)",
        "customMethods[4]: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.date(java.lang.String,java.lang.String,java.util.Locale)",
        "customMethods[5]: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.time(long,long,long,java.util.TimeZone)",
        "customMethods[6]: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.timestamp(java.lang.String,java.lang.String,java.util.Locale)",
        "customMethods[7]: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.timestamp(java.util.Date)",
        "customMethods[8]: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.objectName(java.lang.Object,java.lang.String)",
        "customMethods[9]: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.timestamp(long,long,long,long,long,long,java.util.TimeZone)",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.time(java.util.Date)",
        "advisorName: time",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.date(java.util.Date)",
        "advisorName: date",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.objectName(java.lang.Object)",
        "advisorName: objectName",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.time(java.lang.String,java.lang.String,java.util.Locale)",
        "advisorName: time",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.date(java.lang.String,java.lang.String,java.util.Locale)",
        "advisorName: date",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.time(long,long,long,java.util.TimeZone)",
        "advisorName: time",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.timestamp(java.lang.String,java.lang.String,java.util.Locale)",
        "advisorName: timestamp",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.timestamp(java.util.Date)",
        "advisorName: timestamp",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.objectName(java.lang.Object,java.lang.String)",
        "advisorName: objectName",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.COM.zenvenix.engines.rules.NdBuiltIns.timestamp(long,long,long,long,long,long,java.util.TimeZone)",
        "advisorName: timestamp",
        "isMapped: false",
        "",
        "resource: NdCustomClass.java.lang.String",
        "advisorClassName: String",
        "customConstructors.length: 9",
        "customConstructors[0]: NdCustomConstructor.java.lang.String.java.lang.String([B,int,int,int)",
        "customConstructors[1]: NdCustomConstructor.java.lang.String.java.lang.String([C,int,int)",
        "customConstructors[2]: NdCustomConstructor.java.lang.String.java.lang.String([B,int,int)",
        "customConstructors[3]: NdCustomConstructor.java.lang.String.java.lang.String([B,int)",
        "customConstructors[4]: NdCustomConstructor.java.lang.String.java.lang.String([C)",
        "customConstructors[5]: NdCustomConstructor.java.lang.String.java.lang.String([B)",
        "customConstructors[6]: NdCustomConstructor.java.lang.String.java.lang.String([B,int,int,java.lang.String)",
        "customConstructors[7]: NdCustomConstructor.java.lang.String.java.lang.String(java.lang.StringBuffer)",
        "customConstructors[8]: NdCustomConstructor.java.lang.String.java.lang.String([B,java.lang.String)",
        "customMethods.length: 10",
        "customMethods[0]: NdCustomMethod.java.lang.String.valueOf([C,int,int)",
        "customMethods[1]: NdCustomMethod.java.lang.String.valueOf([C)",
        "customMethods[2]: NdCustomMethod.java.lang.String.getBytes(java.lang.String)",
        "customMethods[3]: NdCustomMethod.java.lang.String.toCharArray()",
        "customMethods[4]: NdCustomMethod.java.lang.String.getBytes(int,int,[B,int)",
        "customMethods[5]: NdCustomMethod.java.lang.String.copyValueOf([C)",
        "customMethods[6]: NdCustomMethod.java.lang.String.toLowerCase(java.util.Locale)",
        "customMethods[7]: NdCustomMethod.java.lang.String.copyValueOf([C,int,int)",
        "customMethods[8]: NdCustomMethod.java.lang.String.getChars(int,int,[C,int)",
        "customMethods[9]: NdCustomMethod.java.lang.String.toUpperCase(java.util.Locale)",
        "customProperties.length: 1",
        "customProperties[0]: NdCustomProperty.java.lang.String.bytes|getBytes()|null",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomProperty.java.lang.String.bytes|getBytes()|null",
        "advisorName: bytes",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.String.valueOf([C,int,int)",
        "advisorName: valueOf",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.String.valueOf([C)",
        "advisorName: valueOf",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.String.getBytes(java.lang.String)",
        "advisorName: getBytes",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.String.toCharArray()",
        "advisorName: toCharArray",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.String.getBytes(int,int,[B,int)",
        "advisorName: getBytes",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.String.copyValueOf([C)",
        "advisorName: copyValueOf",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.String.toLowerCase(java.util.Locale)",
        "advisorName: toLowerCase",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.String.copyValueOf([C,int,int)",
        "advisorName: copyValueOf",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.String.getChars(int,int,[C,int)",
        "advisorName: getChars",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.String.toUpperCase(java.util.Locale)",
        "advisorName: toUpperCase",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.java.lang.String.java.lang.String([B,int,int,int)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.java.lang.String.java.lang.String([C,int,int)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.java.lang.String.java.lang.String([B,int,int)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.java.lang.String.java.lang.String([B,int)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.java.lang.String.java.lang.String([C)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.java.lang.String.java.lang.String([B)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.java.lang.String.java.lang.String([B,int,int,java.lang.String)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.java.lang.String.java.lang.String(java.lang.StringBuffer)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomConstructor.java.lang.String.java.lang.String([B,java.lang.String)",
        "advisorName: newInstance",
        "isMapped: false",
        "",
        "resource: NdCustomClass.java.lang.Class",
        "advisorClassName: Class",
        "customConstructors.length: 0",
        "customMethods.length: 8",
        "customMethods[0]: NdCustomMethod.java.lang.Class.getDeclaredConstructor([Ljava.lang.Class;)",
        "customMethods[1]: NdCustomMethod.java.lang.Class.getResourceAsStream(java.lang.String)",
        "customMethods[2]: NdCustomMethod.java.lang.Class.getMethod(java.lang.String,[Ljava.lang.Class;)",
        "customMethods[3]: NdCustomMethod.java.lang.Class.getField(java.lang.String)",
        "customMethods[4]: NdCustomMethod.java.lang.Class.getDeclaredField(java.lang.String)",
        "customMethods[5]: NdCustomMethod.java.lang.Class.getDeclaredMethod(java.lang.String,[Ljava.lang.Class;)",
        "customMethods[6]: NdCustomMethod.java.lang.Class.getResource(java.lang.String)",
        "customMethods[7]: NdCustomMethod.java.lang.Class.getConstructor([Ljava.lang.Class;)",
        "customProperties.length: 15",
        "customProperties[0]: NdCustomProperty.java.lang.Class.fields|getFields()|null",
        "customProperties[10]: NdCustomProperty.java.lang.Class.declaringClass|getDeclaringClass()|null",
        "customProperties[11]: NdCustomProperty.java.lang.Class.methods|getMethods()|null",
        "customProperties[12]: NdCustomProperty.java.lang.Class.classLoader|getClassLoader()|null",
        "customProperties[13]: NdCustomProperty.java.lang.Class.componentType|getComponentType()|null",
        "customProperties[14]: NdCustomProperty.java.lang.Class.constructors|getConstructors()|null",
        "customProperties[1]: NdCustomProperty.java.lang.Class.signers|getSigners()|null",
        "customProperties[2]: NdCustomProperty.java.lang.Class.declaredMethods|getDeclaredMethods()|null",
        "customProperties[3]: NdCustomProperty.java.lang.Class.array|isArray()|null",
        "customProperties[4]: NdCustomProperty.java.lang.Class.declaredClasses|getDeclaredClasses()|null",
        "customProperties[5]: NdCustomProperty.java.lang.Class.declaredFields|getDeclaredFields()|null",
        "customProperties[6]: NdCustomProperty.java.lang.Class.interface|isInterface()|null",
        "customProperties[7]: NdCustomProperty.java.lang.Class.declaredConstructors|getDeclaredConstructors()|null",
        "customProperties[8]: NdCustomProperty.java.lang.Class.classes|getClasses()|null",
        "customProperties[9]: NdCustomProperty.java.lang.Class.interfaces|getInterfaces()|null",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomProperty.java.lang.Class.fields|getFields()|null",
        "advisorName: fields",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.java.lang.Class.signers|getSigners()|null",
        "advisorName: signers",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.java.lang.Class.declaredMethods|getDeclaredMethods()|null",
        "advisorName: declaredMethods",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.java.lang.Class.array|isArray()|null",
        "advisorName: array",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.java.lang.Class.declaredClasses|getDeclaredClasses()|null",
        "advisorName: declaredClasses",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.java.lang.Class.declaredFields|getDeclaredFields()|null",
        "advisorName: declaredFields",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.java.lang.Class.interface|isInterface()|null",
        "advisorName: interface",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.java.lang.Class.declaredConstructors|getDeclaredConstructors()|null",
        "advisorName: declaredConstructors",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.java.lang.Class.classes|getClasses()|null",
        "advisorName: classes",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.java.lang.Class.interfaces|getInterfaces()|null",
        "advisorName: interfaces",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.java.lang.Class.declaringClass|getDeclaringClass()|null",
        "advisorName: declaringClass",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.java.lang.Class.methods|getMethods()|null",
        "advisorName: methods",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.java.lang.Class.classLoader|getClassLoader()|null",
        "advisorName: classLoader",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.java.lang.Class.componentType|getComponentType()|null",
        "advisorName: componentType",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.java.lang.Class.constructors|getConstructors()|null",
        "advisorName: constructors",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.Class.getDeclaredConstructor([Ljava.lang.Class;)",
        "advisorName: getDeclaredConstructor",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.Class.getResourceAsStream(java.lang.String)",
        "advisorName: getResourceAsStream",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.Class.getMethod(java.lang.String,[Ljava.lang.Class;)",
        "advisorName: getMethod",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.Class.getField(java.lang.String)",
        "advisorName: getField",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.Class.getDeclaredField(java.lang.String)",
        "advisorName: getDeclaredField",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.Class.getDeclaredMethod(java.lang.String,[Ljava.lang.Class;)",
        "advisorName: getDeclaredMethod",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.Class.getResource(java.lang.String)",
        "advisorName: getResource",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.java.lang.Class.getConstructor([Ljava.lang.Class;)",
        "advisorName: getConstructor",
        "isMapped: false",
        "",
        "resource: NdCustomClass.COM.zenvenix.objects.java.NdMoneyAmount",
        "advisorClassName: NdMoneyAmount",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
    };

    /**
     * Text for names under the first prefix tested in ensurePackageSupport. It sets one package
     * mapping to DEFAULT_MAPPING_CORBA and defines ten class sections. Property entries have three
     * fields separated by "|": the name, a getter signature or null, and a setter signature or
     * null; for example, serverName has only a setter. This array is parsed after the optional ORB
     * initialisation, and only once per instance.
     */
    private static final String[] orbixWebResourceLines = {
        "resource: NdAdvisorCustomizedJavaPackageMappings",
        "packageInfos.length: 1",
        "packageInfos[0]: NdCustomPackage.IE.Iona.OrbixWeb.CORBA",
        "",
        "resource: NdCustomPackage.IE.Iona.OrbixWeb.CORBA",
        "defaultMappingConvention: DEFAULT_MAPPING_CORBA",
        "",
        "resource: NdAdvisorCustomizedJavaClassMappings",
        "classInfos.length: 10",
        "classInfos[0]: NdCustomClass.IE.Iona.OrbixWeb.CORBA.NVList",
        "classInfos[1]: NdCustomClass.IE.Iona.OrbixWeb.CORBA.ORB",
        "classInfos[2]: NdCustomClass.IE.Iona.OrbixWeb.CORBA.Principal",
        "classInfos[3]: NdCustomClass.IE.Iona.OrbixWeb.CORBA.ServerRequest",
        "classInfos[4]: NdCustomClass.IE.Iona.OrbixWeb.CORBA.Request",
        "classInfos[5]: NdCustomClass.IE.Iona.OrbixWeb.Activator.IT_daemonPackage.stringSeqHolder",
        "classInfos[6]: NdCustomClass.IE.Iona.OrbixWeb.Features.OrbConfig",
        "classInfos[7]: NdCustomClass.IE.Iona.OrbixWeb.CORBA.Any",
        "classInfos[8]: NdCustomClass.IE.Iona.OrbixWeb.CORBA.TypeCode",
        "classInfos[9]: NdCustomClass.IE.Iona.OrbixWeb.CORBA.singletonORB",
        "",
        "resource: NdCustomClass.IE.Iona.OrbixWeb.CORBA.singletonORB",
        "advisorClassName: singletonORB",
        "customConstructors.length: 0",
        "customMethods.length: 2",
        "customMethods[0]: NdCustomMethod.IE.Iona.OrbixWeb.CORBA.singletonORB.set_parameters(java.applet.Applet,java.util.Properties)",
        "customMethods[1]: NdCustomMethod.IE.Iona.OrbixWeb.CORBA.singletonORB.set_parameters([Ljava.lang.String;,java.util.Properties)",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomMethod.IE.Iona.OrbixWeb.CORBA.singletonORB.set_parameters(java.applet.Applet,java.util.Properties)",
        "advisorName: set_parameters",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.IE.Iona.OrbixWeb.CORBA.singletonORB.set_parameters([Ljava.lang.String;,java.util.Properties)",
        "advisorName: set_parameters",
        "isMapped: false",
        "",
        "resource: NdCustomClass.IE.Iona.OrbixWeb.Activator.IT_daemonPackage.stringSeqHolder",
        "advisorClassName: IT_daemonPackagestringSeqHolder",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.IE.Iona.OrbixWeb.Features.OrbConfig",
        "advisorClassName: OrbConfig",
        "customConstructors.length: 0",
        "customMethods.length: 2",
        "customMethods[0]: NdCustomMethod.IE.Iona.OrbixWeb.Features.OrbConfig.readProperties(java.util.Properties)",
        "customMethods[1]: NdCustomMethod.IE.Iona.OrbixWeb.Features.OrbConfig.readAppletTags(java.applet.Applet)",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomMethod.IE.Iona.OrbixWeb.Features.OrbConfig.readProperties(java.util.Properties)",
        "advisorName: readProperties",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.IE.Iona.OrbixWeb.Features.OrbConfig.readAppletTags(java.applet.Applet)",
        "advisorName: readAppletTags",
        "isMapped: false",
        "",
        "resource: NdCustomClass.IE.Iona.OrbixWeb.CORBA.Any",
        "advisorClassName: OrbixWebAny",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.IE.Iona.OrbixWeb.CORBA.TypeCode",
        "advisorClassName: OrbixWebTypeCode",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.IE.Iona.OrbixWeb.CORBA.Principal",
        "advisorClassName: OrbixWebPrincipal",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.IE.Iona.OrbixWeb.CORBA.ServerRequest",
        "advisorClassName: OrbixWebServerRequest",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.IE.Iona.OrbixWeb.CORBA.Request",
        "advisorClassName: OrbixWebRequest",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.IE.Iona.OrbixWeb.CORBA.NVList",
        "advisorClassName: OrbixWebNVList",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.IE.Iona.OrbixWeb.CORBA.ORB",
        "advisorClassName: OrbixWebORB",
        "customConstructors.length: 0",
        "customMethods.length: 4",
        "customMethods[0]: NdCustomMethod.IE.Iona.OrbixWeb.CORBA.ORB.set_parameters([Ljava.lang.String;,java.util.Properties)",
        "customMethods[1]: NdCustomMethod.IE.Iona.OrbixWeb.CORBA.ORB.set_parameters(java.applet.Applet,java.util.Properties)",
        "customMethods[2]: NdCustomMethod.IE.Iona.OrbixWeb.CORBA.ORB.getConfiguration()",
        "customMethods[3]: NdCustomMethod.IE.Iona.OrbixWeb.CORBA.ORB.init(java.util.Properties)",
        "customProperties.length: 11",
        "customProperties[0]: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB._my_principal|get_my_principal()|null",
        "customProperties[10]: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB._principal|get_principal()|set_principal(org.omg.CORBA.Principal)",
        "customProperties[1]: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB.securityPolicy|getSecurityPolicy()|null",
        "customProperties[2]: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB.serverName|null|setServerName(java.lang.String)",
        "customProperties[3]: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB.hostname|null|setHostname(java.lang.String)",
        "customProperties[4]: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB._principal_string|get_principal_string()|null",
        "customProperties[5]: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB.mySSLCertVerifier|getMySSLCertVerifier()|null",
        "customProperties[6]: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB.daemonConnections|getDaemonConnections()|null",
        "customProperties[7]: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB.eventPending|isEventPending()|null",
        "customProperties[8]: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB.securityEntityType|null|setSecurityEntityType(java.lang.String)",
        "customProperties[9]: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB.myReqTransformer|getMyReqTransformer()|null",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB._my_principal|get_my_principal()|null",
        "advisorName: _my_principal",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB.securityPolicy|getSecurityPolicy()|null",
        "advisorName: securityPolicy",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB.serverName|null|setServerName(java.lang.String)",
        "advisorName: serverName",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB.hostname|null|setHostname(java.lang.String)",
        "advisorName: hostname",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB._principal_string|get_principal_string()|null",
        "advisorName: _principal_string",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB.mySSLCertVerifier|getMySSLCertVerifier()|null",
        "advisorName: mySSLCertVerifier",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB.daemonConnections|getDaemonConnections()|null",
        "advisorName: daemonConnections",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB.eventPending|isEventPending()|null",
        "advisorName: eventPending",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB.securityEntityType|null|setSecurityEntityType(java.lang.String)",
        "advisorName: securityEntityType",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB.myReqTransformer|getMyReqTransformer()|null",
        "advisorName: myReqTransformer",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.IE.Iona.OrbixWeb.CORBA.ORB._principal|get_principal()|set_principal(org.omg.CORBA.Principal)",
        "advisorName: _principal",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.IE.Iona.OrbixWeb.CORBA.ORB.set_parameters([Ljava.lang.String;,java.util.Properties)",
        "advisorName: set_parameters",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.IE.Iona.OrbixWeb.CORBA.ORB.set_parameters(java.applet.Applet,java.util.Properties)",
        "advisorName: set_parameters",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.IE.Iona.OrbixWeb.CORBA.ORB.getConfiguration()",
        "advisorName: getConfiguration",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.IE.Iona.OrbixWeb.CORBA.ORB.init(java.util.Properties)",
        "advisorName: init",
        "isMapped: false",
    };

    /**
     * Text for names starting with org.omg.CORBA. It sets nine package mappings, all to
     * DEFAULT_MAPPING_CORBA, and defines fourteen class sections. Two BOA method keys name a
     * parameter type under the second prefix tested in ensurePackageSupport. Because it is merged
     * peripherally, any of these mappings the provider already holds is kept.
     */
    private static final String[] corbaResourceLines = {
        "resource: NdAdvisorCustomizedJavaPackageMappings",
        "packageInfos.length: 9",
        "packageInfos[0]: NdCustomPackage.org.omg.CORBA",
        "packageInfos[1]: NdCustomPackage.org.omg.CORBA.Contained",
        "packageInfos[2]: NdCustomPackage.org.omg.CORBA.Container",
        "packageInfos[3]: NdCustomPackage.org.omg.CORBA.CosNaming",
        "packageInfos[4]: NdCustomPackage.org.omg.CORBA.CosNaming.NamingContextPackage",
        "packageInfos[5]: NdCustomPackage.org.omg.CORBA.InterfaceDefPackage",
        "packageInfos[6]: NdCustomPackage.org.omg.CORBA.ORBPackage",
        "packageInfos[7]: NdCustomPackage.org.omg.CORBA.portable",
        "packageInfos[8]: NdCustomPackage.org.omg.CORBA.TypeCodePackage",
        "",
        "resource: NdCustomPackage.org.omg.CORBA",
        "defaultMappingConvention: DEFAULT_MAPPING_CORBA",
        "",
        "resource: NdCustomPackage.org.omg.CORBA.Contained",
        "defaultMappingConvention: DEFAULT_MAPPING_CORBA",
        "",
        "resource: NdCustomPackage.org.omg.CORBA.Container",
        "defaultMappingConvention: DEFAULT_MAPPING_CORBA",
        "",
        "resource: NdCustomPackage.org.omg.CORBA.CosNaming",
        "defaultMappingConvention: DEFAULT_MAPPING_CORBA",
        "",
        "resource: NdCustomPackage.org.omg.CORBA.CosNaming.NamingContextPackage",
        "defaultMappingConvention: DEFAULT_MAPPING_CORBA",
        "",
        "resource: NdCustomPackage.org.omg.CORBA.InterfaceDefPackage",
        "defaultMappingConvention: DEFAULT_MAPPING_CORBA",
        "",
        "resource: NdCustomPackage.org.omg.CORBA.ORBPackage",
        "defaultMappingConvention: DEFAULT_MAPPING_CORBA",
        "",
        "resource: NdCustomPackage.org.omg.CORBA.portable",
        "defaultMappingConvention: DEFAULT_MAPPING_CORBA",
        "",
        "resource: NdCustomPackage.org.omg.CORBA.TypeCodePackage",
        "defaultMappingConvention: DEFAULT_MAPPING_CORBA",
        "",
        "resource: NdAdvisorCustomizedJavaClassMappings",
        "classInfos.length: 14",
        "classInfos[0]: NdCustomClass.org.omg.CORBA.ContainedPackage.Description",
        "classInfos[1]: NdCustomClass.org.omg.CORBA.ContainedPackage.DescriptionHelper",
        "classInfos[2]: NdCustomClass.org.omg.CORBA.ContainedPackage.DescriptionHolder",
        "classInfos[3]: NdCustomClass.org.omg.CORBA.ContainerPackage.Description",
        "classInfos[4]: NdCustomClass.org.omg.CORBA.ContainerPackage.DescriptionHelper",
        "classInfos[5]: NdCustomClass.org.omg.CORBA.ContainerPackage.DescriptionHolder",
        "classInfos[6]: NdCustomClass.org.omg.CORBA.ContainerPackage.DescriptionSeqHelper",
        "classInfos[7]: NdCustomClass.org.omg.CORBA.ContainerPackage.DescriptionSeqHolder",
        "classInfos[8]: NdCustomClass.org.omg.CORBA.Container",
        "classInfos[9]: NdCustomClass.org.omg.CORBA.portable.OutputStream",
        "classInfos[10]: NdCustomClass.org.omg.CORBA.portable.InputStream",
        "classInfos[11]: NdCustomClass.org.omg.CORBA.ORB",
        "classInfos[12]: NdCustomClass.org.omg.CORBA.Object",
        "classInfos[13]: NdCustomClass.org.omg.CORBA.BOA",
        "",
        "resource: NdCustomClass.org.omg.CORBA.ContainedPackage.Description",
        "advisorClassName: CORBAContainedPackageDescription",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.org.omg.CORBA.ContainedPackage.DescriptionHelper",
        "advisorClassName: CORBAContainedPackageDescriptionHelper",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.org.omg.CORBA.ContainedPackage.DescriptionHolder",
        "advisorClassName: CORBAContainedPackageDescriptionHolder",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.org.omg.CORBA.ContainerPackage.Description",
        "advisorClassName: CORBAContainerPackageDescription",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.org.omg.CORBA.ContainerPackage.DescriptionHelper",
        "advisorClassName: CORBAContainerPackageDescriptionHelper",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.org.omg.CORBA.ContainerPackage.DescriptionHolder",
        "advisorClassName: CORBAContainerPackageDescriptionHolder",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.org.omg.CORBA.ContainerPackage.DescriptionSeqHelper",
        "advisorClassName: CORBAContainerPackageDescriptionSeqHelper",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.org.omg.CORBA.ContainerPackage.DescriptionSeqHolder",
        "advisorClassName: CORBAContainerPackageDescriptionSeqHolder",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.org.omg.CORBA.Container",
        "advisorClassName: CORBAContainer",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.org.omg.CORBA.portable.OutputStream",
        "advisorClassName: CORBAOutputStream",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.org.omg.CORBA.portable.InputStream",
        "advisorClassName: CORBAInputStream",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.org.omg.CORBA.ORB",
        "advisorClassName: ORB",
        "customConstructors.length: 0",
        "customMethods.length: 4",
        "customMethods[0]: NdCustomMethod.org.omg.CORBA.ORB.init(java.applet.Applet)",
        "customMethods[1]: NdCustomMethod.org.omg.CORBA.ORB.init(java.applet.Applet,java.util.Properties)",
        "customMethods[2]: NdCustomMethod.org.omg.CORBA.ORB.init([Ljava.lang.String;,java.util.Properties)",
        "customMethods[3]: NdCustomMethod.org.omg.CORBA.ORB.BOA_init(java.lang.String,java.util.Properties)",
        "customProperties.length: 3",
        "customProperties[0]: NdCustomProperty.org.omg.CORBA.ORB._default_context|get_default_context()|null",
        "customProperties[1]: NdCustomProperty.org.omg.CORBA.ORB._next_response|get_next_response()|null",
        "customProperties[2]: NdCustomProperty.org.omg.CORBA.ORB._current|get_current()|null",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomProperty.org.omg.CORBA.ORB._default_context|get_default_context()|null",
        "advisorName: _default_context",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.org.omg.CORBA.ORB._next_response|get_next_response()|null",
        "advisorName: _next_response",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomProperty.org.omg.CORBA.ORB._current|get_current()|null",
        "advisorName: _current",
        "isBound: false",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.org.omg.CORBA.ORB.init(java.applet.Applet)",
        "advisorName: init",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.org.omg.CORBA.ORB.init(java.applet.Applet,java.util.Properties)",
        "advisorName: init",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.org.omg.CORBA.ORB.init([Ljava.lang.String;,java.util.Properties)",
        "advisorName: init",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.org.omg.CORBA.ORB.BOA_init(java.lang.String,java.util.Properties)",
        "advisorName: BOA_init",
        "isMapped: false",
        "",
        "resource: NdCustomClass.org.omg.CORBA.Object",
        "advisorClassName: CORBAObject",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.org.omg.CORBA.BOA",
        "advisorClassName: BOA",
        "customConstructors.length: 0",
        "customMethods.length: 2",
        "customMethods[0]: NdCustomMethod.org.omg.CORBA.BOA.impl_is_ready(java.lang.String,com.visigenic.vbroker.extension.Activator)",
        "customMethods[1]: NdCustomMethod.org.omg.CORBA.BOA.impl_is_ready(java.lang.String,com.visigenic.vbroker.extension.Activator,boolean)",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomMethod.org.omg.CORBA.BOA.impl_is_ready(java.lang.String,com.visigenic.vbroker.extension.Activator)",
        "advisorName: impl_is_ready",
        "isMapped: false",
        "",
        "resource: NdCustomMethod.org.omg.CORBA.BOA.impl_is_ready(java.lang.String,com.visigenic.vbroker.extension.Activator,boolean)",
        "advisorName: impl_is_ready",
        "isMapped: false",
    };

    /**
     * Text for names under the second prefix. It has no package-mapping section, so
     * loadCustomMappings skips that part, and it defines four class sections that rename classes
     * without listing any members.
     */
    private static final String[] visibrokerResourceLines = {
        "resource: NdAdvisorCustomizedJavaClassMappings",
        "classInfos.length: 4",
        "classInfos[0]: NdCustomClass.com.visigenic.vbroker.orb.ORB",
        "classInfos[1]: NdCustomClass.com.visigenic.vbroker.orb.BOA",
        "classInfos[2]: NdCustomClass.com.visigenic.vbroker.orb.TypeCode",
        "classInfos[3]: NdCustomClass.com.visigenic.vbroker.orb.Delegate",
        "",
        "resource: NdCustomClass.com.visigenic.vbroker.orb.ORB",
        "advisorClassName: VisibrokerORB",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.com.visigenic.vbroker.orb.BOA",
        "advisorClassName: VisibrokerBOA",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.com.visigenic.vbroker.orb.TypeCode",
        "advisorClassName: VisibrokerTypeCode",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
        "",
        "resource: NdCustomClass.com.visigenic.vbroker.orb.Delegate",
        "advisorClassName: VisibrokerDelegate",
        "customConstructors.length: 0",
        "customMethods.length: 0",
        "customProperties.length: 0",
        "customStaticProperties.length: 0",
    };

    /**
     * Replaces the whole list. A null array throws NullPointerException on its length. Each
     * element goes through addPackageName, so duplicates collapse and each name's built-in lines
     * are parsed. Example: ["java.util", "java.util", "org.omg.CORBA"] leaves two names and loads
     * the CORBA lines.
     */
    public synchronized void setAutoImportPackageList(String[] packageNames) {
        int n = packageNames.length;
        // The old list is dropped before any name is checked. A null element therefore throws with
        // only the earlier names stored, and the provider is not updated.
        autoImportPackages = new Vector(n);
        for (int i = 0; i < n; i += 1) {
            addPackageName(packageNames[i]);
        }
        // The provider receives a fresh array copy rather than the Vector itself.
        classProvider.setAutoImportPackageList(getAutoImportPackageList());
        // Marks the resource modified even when the new list equals the old one.
        setModified(true);
    }

    /**
     * Returns a new array on each call, so callers can change it without touching the stored list.
     */
    public synchronized String[] getAutoImportPackageList() {
        String[] result = new String[autoImportPackages.size()];
        autoImportPackages.copyInto(result);
        return result;
    }

    /**
     * Unsynchronized delegate; the answer depends on the list last pushed to the provider.
     */
    public boolean isAutoImported(String fullClassName) {
        return classProvider.isAutoImported(fullClassName);
    }

    /**
     * Unsynchronized delegate to the provider's own test for whether a class name can be
     * auto-imported.
     */
    public boolean isAutoImportable(String fullClassName) {
        return classProvider.isAutoImportable(fullClassName);
    }

    /**
     * The provider update and the modified flag happen only when addPackageName actually appended
     * the name, so a duplicate leaves everything unchanged except for any lines parsed.
     */
    public synchronized void addPackage(String packageName) {
        if (addPackageName(packageName)) {
            classProvider.setAutoImportPackageList(getAutoImportPackageList());
            setModified(true);
        }
    }

    /**
     * Inserts at the given position, and Vector.insertElementAt throws
     * ArrayIndexOutOfBoundsException when index is greater than the current size. A name already
     * in the list is ignored, even when the requested position differs from where it sits.
     */
    public synchronized void insertPackageAt(String packageName, int index) {
        if (packageName == null) {
            throw new IllegalArgumentException(packageNameIllegalMessage);
        }
        if (!autoImportPackages.contains(packageName)) {
            autoImportPackages.insertElementAt(packageName, index);
            classProvider.setAutoImportPackageList(getAutoImportPackageList());
            setModified(true);
        }
    }

    /**
     * removeElement drops the first equal entry and returns false when the name is absent, in
     * which case nothing is pushed or marked. Mappings already parsed for the name's prefix stay
     * in the provider, and its marker stays set.
     */
    public synchronized void removePackage(String packageName) {
        if (packageName == null) {
            throw new IllegalArgumentException(packageNameIllegalMessage);
        }
        if (autoImportPackages.removeElement(packageName)) {
            classProvider.setAutoImportPackageList(getAutoImportPackageList());
            setModified(true);
        }
    }

    /**
     * Any exception from the provider, checked or not, is wrapped in an NdResourceException that
     * names the package. load calls this for every stored convention.
     */
    public synchronized void setPackageDefaultMappingConvention(
            String packageName, int convention) throws NdResourceException {

        try {
            classProvider.setPackageDefaultMappingConvention(packageName,
                    convention);
        }
        catch (Exception e) {

            /* Wrap the exception in an NdResourceException */

            throw new NdResourceException(
                    NdStrings.formatWithArg("ExceptionSettingDefaultMapping",
                    packageName),
                    e);
        }
    }

    /**
     * Built-in lines for the name's prefix are parsed before the query, so a convention defined
     * there is visible on the first call. Example: the first call with "org.omg.CORBA.portable"
     * parses the system and CORBA lines, then reads the DEFAULT_MAPPING_CORBA value they set. The
     * name must not be null.
     */
    public int getPackageDefaultMappingConvention(String packageName) {
        ensurePackageSupport(packageName);
        return classProvider.getPackageDefaultMappingConvention(packageName);
    }

    /**
     * The name is recorded only after addJavaClassByName succeeds, so a class that fails to load
     * or resolve is never listed. The Vector is not checked for duplicates, so adding the same
     * name twice records it twice.
     */
    public synchronized void addJavaClass(String fullClassName)
            throws NdResourceException {
        addJavaClassByName(fullClassName);
        javaClassNames.addElement(fullClassName);
        setModified(true);
    }

    /**
     * Removes only the name. The external class created when it was added stays in the provider.
     */
    public synchronized void removeJavaClass(String fullClassName) {
        if (javaClassNames.removeElement(fullClassName)) {
            setModified(true);
        }
    }

    /**
     * Marks modified when the provider held any external class or when any name was stored. It
     * clears both, but leaves the auto-import list, custom mapping infos and markers as they are.
     * It is not synchronized.
     */
    public void removeAll() {
        if (classProvider.getExternalClasses().hasMoreElements()) {
            setModified(true);
        }
        classProvider.removeAll();
        if (javaClassNames.size() > 0) {
            javaClassNames.removeAllElements();
            setModified(true);
        }
    }

    /**
     * Returns a new array copy in insertion order; save and merge both read the names through
     * this.
     */
    public String[] getJavaClassNames() {
        String[] nameArray = new String[javaClassNames.size()];
        javaClassNames.copyInto(nameArray);
        return nameArray;
    }

    /**
     * The parameter shadows the field, hence this.javaClassNames. The list is cleared first, then
     * rebuilt through addJavaClass, so a failing name stops the loop with only the earlier names
     * restored. Names cleared here stay registered in the provider.
     */
    public synchronized void setJavaClassNames(String[] javaClassNames)
            throws NdResourceException {
        this.javaClassNames.removeAllElements();
        for (int i = 0; i < javaClassNames.length; i += 1) {
            addJavaClass(javaClassNames[i]);
        }
    }

    /**
     * Exact, case-sensitive match of the full class name against the explicit list.
     */
    public boolean isExplicitlyImported(String fullClassName) {
        return javaClassNames.contains(fullClassName);
    }

    /**
     * Returns the live provider, so changes made directly on it bypass this resource's lists and
     * modified flag.
     */
    public NdExternalClassProvider getClassProvider() {
        return classProvider;
    }

    /**
     * Object.clone copies the fields shallowly, so each mutable member is replaced below to keep
     * the copy independent of this instance.
     */
    public synchronized Object clone() {
        NdDefJavaClassProviderResource theClone = null;
        try {
            theClone = (NdDefJavaClassProviderResource)super.clone();

            /* Set the value in the clone of the data members whose values
              are objects to a clone of the value */

            if (this.classProvider != null) {
                // ClassProviderImpl.clone nulls the owner, and setOwner then points the copy's
                // provider at theClone, so its callbacks reach the copy rather than this instance.
                theClone.classProvider =
                        (NdDefJavaClassProviderResource.ClassProviderImpl)this.classProvider.clone();
                theClone.classProvider.setOwner(theClone);
            }
            if (this.autoImportPackages != null) {
                // Vector.clone gives a new Vector holding the same String elements. Strings are
                // immutable, so later adds and removes on either list do not affect the other.
                theClone.autoImportPackages = (Vector)this.autoImportPackages.clone();
            }
            if (this.javaClassNames != null) {
                theClone.javaClassNames = (Vector)this.javaClassNames.clone();
            }

            /* Copy the markers of the already loaded mappings */

            theClone.loadedMarkers = new Hashtable();
            // The markers are copied into a new table, so the copy neither reparses lines this
            // instance has already loaded nor shares later markers with it.
            Enumeration keys = this.loadedMarkers.keys();
            while (keys.hasMoreElements()) {
                String nextKey = (String)keys.nextElement();
                theClone.loadedMarkers.put(nextKey, Boolean.TRUE);
            }
            return theClone;
        }
        catch (CloneNotSupportedException e) {
            // The superclass is expected to support cloning; CloneNotSupportedException is
            // rethrown as an InternalError carrying its text.
            throw new InternalError(e.toString());
        }
    }

    /**
     * Makes this instance's classes, names and mappings match the source's. Any
     * NdResourceException becomes an Error, and a source that is not this type fails the cast with
     * ClassCastException.
     */
    public void merge(Object other) {
        // Merging with itself does nothing, which also prevents removeAll from clearing the very
        // state that would be copied.
        if (other == this) {
            /* Cannot merge an object with itself */

        } else {
            NdDefJavaClassProviderResource source = null;
            try {
                source = (NdDefJavaClassProviderResource)other;
                // The source's provider is read directly for its infos and classes. removeAll then
                // empties this instance's provider and name list, but not its package list or
                // mappings.
                NdAdvisorExternalJavaClassProvider sourceProvider =
                        (NdAdvisorExternalJavaClassProvider)source.getClassProvider();

                /* Completely replace the state of 'this' with that of
                   'source'. Clear 'this' subobjects so they can be
                   reused */
                this.removeAll();

                /* Copy the set of loaded marker objects indicating the system
                   mappings already loaded */

                this.loadedMarkers.clear();
                // Markers are copied before setAutoImportPackageList runs below, so built-in lines
                // the source already parsed are not parsed again here.
                Enumeration keys = source.loadedMarkers.keys();
                while (keys.hasMoreElements()) {
                    String nextKey = (String)keys.nextElement();
                    this.loadedMarkers.put(nextKey, Boolean.TRUE);
                }

                /* Copy the package info objects that source has customized
                   into 'this' */

                Enumeration packageInfoEnum = sourceProvider.getCustomPackageInfos();
                // Each package info is cloned, so later edits on either side stay separate. The
                // infos are added before the package list is set, so the peripheral parses it
                // triggers keep these copies.
                while (packageInfoEnum.hasMoreElements()) {
                    /* For each custom package info in the source */

                    PackageMapping nextSourcePackageInfo = (PackageMapping)packageInfoEnum.nextElement();

                    /* Add a clone into this provider */
                    this.classProvider.addCustomPackageInfo((PackageMapping)nextSourcePackageInfo.clone());
                }

                // Class infos are cloned and added in the same way, before anything below can
                // parse built-in lines.
                Enumeration classInfoEnum = sourceProvider.getCustomClassInfos();
                while (classInfoEnum.hasMoreElements()) {
                    CustomClassSettings nextSrcClassInfo = (CustomClassSettings)classInfoEnum.nextElement();
                    this.classProvider.addCustomClassInfo((CustomClassSettings)nextSrcClassInfo.clone());
                }

                /* Copy the contents of the package auto-import list from
                   source into 'this' */

                setAutoImportPackageList(source.getAutoImportPackageList());

                /* Collect the shared external classes of the source */

                Enumeration extClassEnum = sourceProvider.getExternalClasses();

                /* Defer adding the related classes until all classes are
                   collected */

                Vector importedClassList = new Vector();
                // Only classes flagged as shared instances are gathered. Each is either the class
                // this provider already has for the same implementation, or a clone made by
                // cloneClass against this provider.
                while (extClassEnum.hasMoreElements()) {
                    NdAdvisorExternalJavaClass nextExtClass =
                            (NdAdvisorExternalJavaClass)extClassEnum.nextElement();
                    if (nextExtClass.isSharedInstances()) {
                        NdExternalTypeDescriptor implClass =
                                nextExtClass.getImplementationClass();
                        NdAdvisorExternalJavaClass targetOwner =
                                (NdAdvisorExternalJavaClass)this.classProvider.getExternalClassForImplementation(implClass);
                        if (targetOwner == null) {
                            /* Clone the source owner object to add into the
                               target */

                            targetOwner = NdAdvisorExternalJavaClass.cloneClass(this.classProvider,
                                    nextExtClass);
                        }
                        importedClassList.addElement(targetOwner);
                    }
                }

                // Resolution runs only after the whole list is built, and it covers reused classes
                // as well as new clones. The first failure ends the merge with an Error.
                int numImportedClasses = importedClassList.size();
                for (int i = 0; i < numImportedClasses; i += 1) {
                    NdAdvisorExternalJavaClass nextOwner =
                            (NdAdvisorExternalJavaClass)importedClassList.elementAt(i);
                    addRelatedClasses(nextOwner);
                }

                /* Add the Java class names from the definitions */

                String[] javaClassNames = source.getJavaClassNames();
                // Each name is appended unconditionally, then its Class is loaded so the source's
                // external class can be found through a descriptor.
                for (int i = 0; i < javaClassNames.length; i += 1) {
                    this.javaClassNames.addElement(javaClassNames[i]);
                    Class importClass;
                    try {
                        // A missing class becomes an NdResourceException without a cause. The
                        // catch at the end of merge then turns it into an Error.
                        importClass = Class.forName(javaClassNames[i]);
                    }
                    catch (ClassNotFoundException e) {
                        throw new NdResourceException(
                                NdStrings.formatWithArg(
                                "JavaClassNotFoundException",
                                javaClassNames[i]));
                    }

                    NdExternalTypeDescriptor implClass =
                            NdAdvisorExternalJavaTypeDescriptor.createInstance(importClass);
                    // The external class for this name is looked up in the source's provider, so
                    // its settings are what cloneClass copies.
                    NdAdvisorExternalJavaClass targetOwner =
                            (NdAdvisorExternalJavaClass)sourceProvider.getExternalClassForImplementation(implClass);

                    // A clone is made and resolved only when this provider has nothing for the
                    // same implementation, for example when no shared-class pass added it.
                    if (this.classProvider.getExternalClassForImplementation(implClass)
                            == null) {
                        NdAdvisorExternalJavaClass newOwner = NdAdvisorExternalJavaClass.cloneClass(this.classProvider,
                                targetOwner);
                        addRelatedClasses(newOwner);
                    }
                }

                /* Set the imported markers on all the automatically imported
                   classes */

                Enumeration enum_ = sourceProvider.getAutoImportedClasses();
                // The source's auto-imported classes are copied the same way: cloned and resolved
                // only if absent.
                while (enum_.hasMoreElements()) {
                    NdAdvisorExternalJavaClass nextExtClass =
                            (NdAdvisorExternalJavaClass)enum_.nextElement();
                    Class nextJavaClass = nextExtClass.getMappedJavaClass();
                    NdExternalTypeDescriptor implClass =
                            NdAdvisorExternalJavaTypeDescriptor.createInstance(nextJavaClass);
                    if (this.classProvider.getExternalClassForImplementation(implClass)
                            == null) {
                        /* Need to import the class */
                        NdAdvisorExternalJavaClass newOwner = NdAdvisorExternalJavaClass.cloneClass(this.classProvider,
                                nextExtClass);
                        addRelatedClasses(newOwner);
                    }
                    // The auto-imported flag is set by class name, whether or not the class was
                    // cloned in this pass.
                    this.classProvider.setAutoImportedClass(nextJavaClass.getName(),
                            true);
                }

            }
            catch (NdResourceException e) {
                // The message combines the localized text for the source and this object with the
                // NdResourceException's own text on a new line; the exception is not kept as a
                // cause.
                throw new Error(
                        NdStrings.formatWithTwoArgs("ErrorMergingInto",
                        source,
                        this) +
                        "\n" + e);
            }
        }
    }

    /**
     * Loads and initialises a class by name. A missing class surfaces as NoClassDefFoundError, an
     * Error, so catch (Exception) blocks such as those in loadSystemSupport do not wrap it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Provider subclass that can call back into its owning resource: to register system classes
     * when its provider-provider is set, and to consult the explicit name list in isExplicit.
     */
    private static class ClassProviderImpl
            extends NdAdvisorExternalJavaClassProvider {
        /**
         * Back-reference to the owning resource. It is null only briefly, between
         * ClassProviderImpl.clone and the setOwner call in the owner's clone.
         */
        NdDefJavaClassProviderResource owner;

        /**
         * Stores the owner through setOwner, the same path the owner's clone uses to rewire a
         * copied provider.
         */
        ClassProviderImpl(NdDefJavaClassProviderResource owner) {
            setOwner(owner);
        }

        /**
         * Plain assignment, with no check for a previous owner.
         */
        void setOwner(NdDefJavaClassProviderResource owner) {
            this.owner = owner;
        }

        void removeCustomClassInfoByName(String fullClassName) {
            if (owner != null) {
                owner.ensurePackageSupport(fullClassName);
            }
        }

        /**
         * After the superclass records the provider-provider, the owner registers its system
         * classes. Any NdResourceException from that is discarded, so a partial registration goes
         * unreported.
         */
        public void setClassProviderProvider(
                NdExternalClassProviderProvider provider) {
            super.setClassProviderProvider(provider);
            if (owner != null) {
                try {
                    owner.loadSystemSupport();
                }
                catch (NdResourceException e) {
                    /* ignore this error */

                }
            }
        }

        /**
         * The copy starts with no owner. The resource's clone immediately sets the owner to the
         * new resource.
         */
        public Object clone() {
            NdDefJavaClassProviderResource.ClassProviderImpl theClone = (NdDefJavaClassProviderResource.ClassProviderImpl)super.clone();
            theClone.owner = null;
            return theClone;
        }

        /**
         * Find the external class that has the specified name, synchronized.
         */

        public synchronized NdExternalClass findExternalClass(String name)
                throws NdClassImportException {
            // Synchronized on this provider object rather than on the owning resource, so the two
            // locks are separate.
            return super.findExternalClass(name);
        }

        /**
         * Find the external class for the specified implementation class,
         synchronized.
         */

        public synchronized NdExternalClass findExternalClassForImplementation(
                NdExternalTypeDescriptor implementationClass)
                throws NdClassImportException {
            // Same locking as findExternalClass: it holds the provider's monitor only around the
            // superclass lookup.
            return super.findExternalClassForImplementation(implementationClass);
        }

        /**
         * Return a flag indicating whether the specified external class was
         explicitly imported.
         */

        public boolean isExplicit(NdExternalClass externalClass) {
            // The superclass answer is kept when it is true. Otherwise, a Java external class also
            // counts as explicit when its mapped class name is in the owner's explicit list.
            boolean result = super.isExplicit(externalClass);
            if (!result && externalClass instanceof NdAdvisorExternalJavaClass) {
                NdAdvisorExternalJavaClass extClass =
                        (NdAdvisorExternalJavaClass)externalClass;
                // Compares the Java class's full name exactly against the names stored by
                // addJavaClass or merge.
                if (owner.isExplicitlyImported(extClass.getMappedJavaClass().getName())) {
                    result = true;
                }
            }
            return result;
        }
    }
}
