/*
 * Holds the per-class customizations for one mapped Java class: an advisor class name, a mapping
 * option, tables of customized methods, constructors, properties and static properties, and an
 * optional value property. load reads these from a section keyed "NdCustomClass." plus the Java
 * class name and builds each entry reflectively. save writes back only the entries that report
 * themselves customized. applyAdvisorClass matches stored entries to the member wrappers of a
 * mapped class and records that class's display name, which isMappingSet compares with the current
 * advisor class name. setMappingOption and the add methods push the class-wide mapping option into
 * the entries, and clone deep-copies the tables.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.ResourceWriterBase;
import COM.zenvenix.engines.rules.NdDefResourceReader;
import COM.zenvenix.engines.rules.NdResourceException;
import COM.zenvenix.objects.base.ClassMemberMappingHolder;
import COM.zenvenix.objects.base.ClassMemberMappingOptions;

import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CustomClassSettings extends ClassMemberMappingOptions
                                 implements Cloneable {

    /**
     * Prefix of every class section key; getClassName strips exactly its 14 characters back off.
     */
    private static final String classKeyPrefix = "NdCustomClass.";

    /**
     * Key names read within a class section by load and written by save; each of the four member
     * keys names a string array of entry Java names.
     */
    private static final String advisorClassNameKey = "advisorClassName";
    private static final String classMemberMappingKey = "classMemberMappingOption";
    private static final String customMethodsKey = "customMethods";
    private static final String customConstructorsKey = "customConstructors";
    private static final String customPropertiesKey = "customProperties";
    private static final String customStaticPropertiesKey = "customStaticProperties";
    private static final String customValuePropertyKey = "customValueProperty";

    private String classKey;
    /**
     * Display name of the mapped advisor class as last recorded by applyAdvisorClass; it stays
     * null until that method runs.
     */
    private String originalAdvisorClassName;
    /**
     * Current advisor class name, set by a constructor, load or setAdvisorClassName; isMappingSet
     * treats any difference from originalAdvisorClassName as a customization.
     */
    private String advisorClassName;
    /**
     * Each table maps an entry's Java name to its AdvisorMappingEntry, so a lookup by member key
     * only finds an entry whose Java name equals that key.
     */
    private Hashtable methods, constructors, properties, staticProperties;
    /**
     * Null unless load found a value property name or setValuePropertyInfo was called.
     */
    private NdExternalJavaValuePropertyCustomInfo valueProperty;

    /**
     * Every constructor calls this first, since load, save, clone, isMappingSet and the add
     * methods all use the tables without null checks.
     */
    private void initTables() {
        methods = new Hashtable();
        constructors = new Hashtable();
        properties = new Hashtable();
        staticProperties = new Hashtable();
    }

    /**
     * Stops at the first entry whose isCustomized is true; an empty table yields false.
     */
    private boolean hasCustomized(Hashtable table) {
        boolean customized = false;
        for (Enumeration e = table.elements(); e.hasMoreElements();) {
            if (((AdvisorMappingEntry) e.nextElement()).isCustomized()) {
                customized = true;
                break;
            }
        }
        return customized;
    }

    /**
     * Gets the error message to display when an instance of a custom Java
     * object fails to be instantiated
     */
    private String constructionErrorMessage(String classKey, String memberKey,
                                            int idx) {
        // Example: classKey "NdCustomClass.java.util.Date", memberKey "customMethods" and idx 2
        // give the localized prefix followed by "NdCustomClass.java.util.Date.customMethods[2]"
        // and a newline.
        StringBuffer buf = new StringBuffer(String.valueOf(NdStrings.getString("ErrorConstructingCustomMember")));
        buf.append(classKey);
        buf.append(".");
        buf.append(memberKey);
        buf.append("[");
        buf.append(idx);
        buf.append("]");
        buf.append("\n");
        return buf.toString();
    }

    /**
     * Loads the custom objects described by an array
     */
    private void loadCustomInfo(NdDefResourceReader reader,
                                String classKey,
                                String memberKey,
                                Hashtable table,
                                Class objClass)
            throws NdResourceException {
        String[] members;

        // get the array of names
        members = reader.getStringArray(classKey, memberKey);
        // Each array element becomes a fresh instance of objClass made through its no-argument
        // constructor, so objClass must have an accessible one and be an AdvisorMappingEntry
        // subtype.
        int n = members.length;
        AdvisorMappingEntry entry;
        for (int i = 0; i < n; i++) {
            // instantiate a custom Java object
            try {
                entry = (AdvisorMappingEntry) objClass.newInstance();
            }
            catch (InstantiationException ex) {
                // Instantiation failures are wrapped in NdResourceException with a message naming
                // the failing element index.
                throw new NdResourceException(constructionErrorMessage(classKey, memberKey, i),
                                              ex);
            }
            catch (IllegalAccessException ex) {
                throw new NdResourceException(constructionErrorMessage(classKey, memberKey, i),
                                              ex);
            }
            // set the name of the custom Java object
            entry.setJavaName(members[i]);
            entry.loadFromReader(reader);
            // The entry is stored under its Java name after loading; a later element with the same
            // name replaces an earlier one.
            table.put(entry.getJavaName(), entry);
        }
    }

    /**
     * Saves the custom objects described by an array
     */
    private void saveCustomInfo(ResourceWriterBase writer,
                            String classKey,
                            String memberKey,
                            Hashtable table)
            throws NdResourceException {
        Enumeration elements;
        Vector customMembers;   // of AdvisorMappingEntry
        AdvisorMappingEntry entry;

        // find all of the customized members
        elements = table.elements();
        // Uncustomized entries are skipped, so they neither appear in the name array nor write
        // their own data; with none customized a zero-length array is still written.
        customMembers = new Vector();
        while (elements.hasMoreElements()) {
            entry = (AdvisorMappingEntry) elements.nextElement();
            if (entry.isCustomized()) {
                customMembers.addElement(entry);
            }
        }
        // copy the names of the customized members into an array
        int n = customMembers.size();
        String[] members = new String[n];

        int i;
        // The name array and the per-entry saves both walk customMembers in the same order, so
        // names line up with the saved entries even though Hashtable enumeration order is
        // unspecified.
        for (i = 0; i < n; i++) {
            members[i] = ((AdvisorMappingEntry) customMembers.elementAt(i)).getJavaName();
        }
        // save the names to a line sink
        writer.addArray(classKey, memberKey, members);
        // save each customized member
        for (i = 0; i < n; i++) {
            ((AdvisorMappingEntry) customMembers.elementAt(i)).saveToWriter(writer);
        }
    }

    /**
     * Example: "java.util.Date" gives "NdCustomClass.java.util.Date".
     */
    static String classKeyFor(String javaName) {
        StringBuffer buf = new StringBuffer(classKeyPrefix);
        buf.append(javaName);
        return buf.toString();
    }

    /**
     * Takes an already built key; advisorClassName stays null until load reads it.
     */
    CustomClassSettings(String classKey) {
        initTables();
        this.classKey = classKey;
    }

    /**
     * Records the display name first, then for each non-empty table walks the class's wrappers of
     * that kind, looks up the stored entry for each and has it take the wrapper's current state.
     * Wrappers with no entry, and entries with no wrapper, are left unchanged.
     */
    synchronized void applyAdvisorClass(NdAdvisorExternalJavaClass ejavaClass) {
        MethodMappingEntry mci;
        NdExternalJavaPropertyCustomInfo pci;

        // Remember the advisor class name of the class itself
        originalAdvisorClassName = ejavaClass.displayNameValue();
        // Sizes are read up front so the wrapper arrays are only fetched for kinds that have
        // stored entries.
        final int nMethods = methods.size();
        final int nConstructors = constructors.size();
        final int nProperties = properties.size();
        final int nStatics = staticProperties.size();
        // Reset customized methods
        if (nMethods > 0) {
            ExternalJavaMethod[] wrappers = ejavaClass.getMethodWrappers();
            int n = wrappers.length;
            for (int i = 0; i < n; i++) {
                mci = getMethodInfo(wrappers[i]);
                if (mci != null) mci.applyMethodName(wrappers[i]);
            }
        }
        // Reset customized constructors
        if (nConstructors > 0) {
            JavaConstructorMethod[] wrappers = ejavaClass.getConstructorWrappers();
            int n = wrappers.length;
            for (int i = 0; i < n; i++) {
                mci = getConstructorInfo(wrappers[i]);
                if (mci != null) mci.applyMethodName(wrappers[i]);
            }
        }
        // Reset customized properties
        if (nProperties > 0) {
            JavaPropertyBase[] wrappers = ejavaClass.getPropertyWrappers();
            int n = wrappers.length;
            for (int i = 0; i < n; i++) {
                pci = getPropertyInfo(wrappers[i]);
                if (pci != null) pci.applyProperty(wrappers[i]);
            }
        }
        // Reset customized static properties
        if (nStatics > 0) {
            StaticFieldProperty[] wrappers = ejavaClass.getStaticPropertyWrappers();
            int n = wrappers.length;
            CustomPropertyEntry cpe;
            for (int i = 0; i < n; i++) {
                cpe = getStaticPropertyInfo(wrappers[i]);
                if (cpe != null) cpe.applyProperty(wrappers[i]);
            }
        }
        // Reset the customized value property
        if (valueProperty != null) {
            AdvisorJavaProperty valueWrapper = ejavaClass.getValuePropertyWrapper();
            // A class without a value property wrapper leaves the stored value property untouched.
            if (valueWrapper != null) valueProperty.applyProperty(valueWrapper);
        }
    }

    synchronized void load(NdDefResourceReader reader)
            throws NdResourceException {
        // This local shadows the field and holds the same value.
        String classKey = getClassKey();

        // The saved advisor class name may differ from the original
        // advisor class name; isMappingSet compares the two.
        advisorClassName = reader.getRequiredValue(classKey, advisorClassNameKey);
        // The mapping option is set only when its key is present, so a section saved with option
        // 0, which save omits, keeps the option this object already had; the stored long is cast
        // to int.
        if (reader.findValue(classKey, classMemberMappingKey) != null)
            setMappingOption((int) reader.getLong(classKey,
                                                  classMemberMappingKey));
        // Each custom info class is resolved by name once and cached in a static field; loaded
        // entries go straight into the tables, not through the add methods.
        loadCustomInfo(reader, classKey, customPropertiesKey, properties,
                       propertyCustomInfoClass != null ?
                       propertyCustomInfoClass :
                       (propertyCustomInfoClass = loadClass("COM.zenvenix.engines.rules.java.NdExternalJavaPropertyCustomInfo")));
        loadCustomInfo(reader, classKey, customStaticPropertiesKey,
                       staticProperties,
                       staticPropertyCustomInfoClass != null ?
                       staticPropertyCustomInfoClass :
                       (staticPropertyCustomInfoClass = loadClass("COM.zenvenix.engines.rules.java.NdExternalJavaStaticPropertyCustomInfo")));
        loadCustomInfo(reader, classKey, customMethodsKey, methods,
                       methodCustomInfoClass != null ?
                       methodCustomInfoClass :
                       (methodCustomInfoClass = loadClass("COM.zenvenix.engines.rules.java.NdExternalJavaMethodCustomInfo")));
        loadCustomInfo(reader, classKey, customConstructorsKey, constructors,
                       constructorCustomInfoClass != null ?
                       constructorCustomInfoClass :
                       (constructorCustomInfoClass = loadClass("COM.zenvenix.engines.rules.java.NdExternalJavaConstructorCustomInfo")));
        // get the custom value property name
        String valuePropertyName = reader.findValue(classKey,
                                                    customValuePropertyKey);
        // The value property is recreated only when its name key exists, and save writes that key
        // only for a customized value property.
        if (valuePropertyName != null) {
            valueProperty = new NdExternalJavaValuePropertyCustomInfo();
            valueProperty.setJavaName(valuePropertyName);
            valueProperty.loadFromReader(reader);
        }
    }

    void save(ResourceWriterBase writer)
            throws NdResourceException {
        String classKey = getClassKey();
        // The section is added before any of its keys is written.
        writer.addSection(classKey);
        writer.addKeyValue(classKey, advisorClassNameKey, advisorClassName);
        int mappingOption = getMappingOption();
        // A zero option is not written; load then leaves the option as it was.
        if (mappingOption != 0)
            writer.addLong(classKey, classMemberMappingKey, mappingOption);
        saveCustomInfo(writer, classKey, customPropertiesKey,
                       properties);
        saveCustomInfo(writer, classKey, customStaticPropertiesKey,
                       staticProperties);
        saveCustomInfo(writer, classKey, customMethodsKey,
                       methods);
        saveCustomInfo(writer, classKey, customConstructorsKey,
                       constructors);
        if (valueProperty != null) {
            if (valueProperty.isCustomized())
                writer.addKeyValue(classKey, customValuePropertyKey,
                                   valueProperty.getJavaName());
            // The value property saves its own data even when not customized, but without the name
            // key load will not recreate it.
            valueProperty.saveToWriter(writer);
        }
    }

    public static String classKeyFor(Class cls) {
        return classKeyFor(cls.getName());
    }

    public CustomClassSettings(NdAdvisorExternalJavaClass ejavaClass) {
        initTables();
        // Tables are empty and valueProperty is null at this point, so applyAdvisorClass only
        // records the display name; copying that into advisorClassName makes isMappingSet's name
        // comparison start out equal.
        this.classKey = classKeyFor(ejavaClass.getMappedJavaClass());
        applyAdvisorClass(ejavaClass);
        this.advisorClassName = originalAdvisorClassName;
    }

    public CustomClassSettings(Class cls, String advisorClassName) {
        initTables();
        this.classKey = classKeyFor(cls);
        // originalAdvisorClassName stays null here, so isMappingSet reports true for a non-null
        // advisorClassName until applyAdvisorClass runs.
        this.advisorClassName = advisorClassName;
    }

    public Object clone() {
        try {
            // super.clone copies field references, so the clone briefly shares the original's
            // tables; each table is replaced before entries are added, otherwise the add calls
            // would write into the original's tables.
            CustomClassSettings clone = (CustomClassSettings) super.clone();
            NdExternalJavaMethodCustomInfo methodInfo;
            NdExternalJavaConstructorCustomInfo constructorInfo;
            NdExternalJavaPropertyCustomInfo propertyInfo;
            NdExternalJavaStaticPropertyCustomInfo staticInfo;
            int n;

            // clone all of the methods
            n = methods.size();
            // Initial capacity is the source size, raised to one when the source is empty.
            if (n < 1) n = 1;
            clone.methods = new Hashtable(n);
            for (Enumeration e = methods.elements(); e.hasMoreElements();) {
                methodInfo = (NdExternalJavaMethodCustomInfo) e.nextElement();
                // Each entry is cloned and re-added, which also resets its mapping option to the
                // clone's; a table entry of another type throws ClassCastException.
                methodInfo = (NdExternalJavaMethodCustomInfo) methodInfo.clone();
                clone.addMethodInfo(methodInfo);
            }
            // clone all of the constructors
            n = constructors.size();
            if (n < 1) n = 1;
            clone.constructors = new Hashtable(n);
            for (Enumeration e = constructors.elements(); e.hasMoreElements();) {
                constructorInfo = (NdExternalJavaConstructorCustomInfo) e.nextElement();
                constructorInfo = (NdExternalJavaConstructorCustomInfo) constructorInfo.clone();
                clone.addConstructorInfo(constructorInfo);
            }
            // clone all of the properties
            n = properties.size();
            if (n < 1) n = 1;
            clone.properties = new Hashtable(n);
            for (Enumeration e = properties.elements(); e.hasMoreElements();) {
                propertyInfo = (NdExternalJavaPropertyCustomInfo) e.nextElement();
                propertyInfo = (NdExternalJavaPropertyCustomInfo) propertyInfo.clone();
                clone.addPropertyInfo(propertyInfo);
            }
            // clone all of the static properties
            n = staticProperties.size();
            if (n < 1) n = 1;
            clone.staticProperties = new Hashtable(n);
            for (Enumeration e = staticProperties.elements(); e.hasMoreElements();) {
                staticInfo = (NdExternalJavaStaticPropertyCustomInfo) e.nextElement();
                staticInfo = (NdExternalJavaStaticPropertyCustomInfo) staticInfo.clone();
                clone.addStaticPropertyInfo(staticInfo);
            }
            // clone the $value property
            if (valueProperty != null) {
                // The value property is cloned too but assigned directly, so no mapping option is
                // pushed into it here.
                clone.valueProperty = (NdExternalJavaValuePropertyCustomInfo) valueProperty.clone();
            }
            return clone;
        }
        catch (CloneNotSupportedException ex) {
            // Object.clone does not throw here because the class implements Cloneable, so the
            // checked exception is turned into an unchecked error.
            throw new InternalError(ex.toString());
        }
    }

    public String getClassKey() {
        return classKey;
    }

    public String getClassName() {
        // Example: "NdCustomClass.java.util.Date" yields "java.util.Date"; a key shorter than the
        // prefix makes substring throw.
        return classKey.substring(classKeyPrefix.length());
    }

    // Also reports the mapping as set when the advisor class name
    // or any member has been customized.
    public boolean isMappingSet() {
        // Starts from the superclass answer and becomes true on the first customization found: the
        // name, then methods, properties, constructors, static properties, then the value
        // property.
        boolean customized = super.isMappingSet();
        if (!advisorClassName.equals(originalAdvisorClassName))
            customized = true;
        else if (hasCustomized(methods))
            customized = true;
        else if (hasCustomized(properties))
            customized = true;
        else if (hasCustomized(constructors))
            customized = true;
        else if (hasCustomized(staticProperties))
            customized = true;
        else if (valueProperty != null && valueProperty.isCustomized())
            customized = true;
        return customized;
    }

    public String getAdvisorClassName() {
        return advisorClassName;
    }

    public void setAdvisorClassName(String advisorClassName) {
        this.advisorClassName = advisorClassName;
    }

    public void setMappingOption(int option) {
        // Pushes the option into every entry of all four tables and into the value property;
        // entries added later receive it through the add methods.
        super.setMappingOption(option);
        if (methods.size() > 0) {
            // set the method mapping option
            for (Enumeration e = methods.elements(); e.hasMoreElements();)
                ((ClassMemberMappingHolder) e.nextElement()).setMappingOption(option);
        }
        if (constructors.size() > 0) {
            for (Enumeration e = constructors.elements(); e.hasMoreElements();)
                ((ClassMemberMappingHolder) e.nextElement()).setMappingOption(option);
        }
        if (properties.size() > 0) {
            for (Enumeration e = properties.elements(); e.hasMoreElements();)
                ((ClassMemberMappingHolder) e.nextElement()).setMappingOption(option);
        }
        if (staticProperties.size() > 0) {
            for (Enumeration e = staticProperties.elements(); e.hasMoreElements();)
                ((ClassMemberMappingHolder) e.nextElement()).setMappingOption(option);
        }
        if (valueProperty != null)
            valueProperty.setMappingOption(option);
    }

    public NdExternalJavaMethodCustomInfo getMethodInfo(Class cls,
                                                        MethodDescriptor md) {
        // The key comes from identifierFor, so a hit needs an entry whose Java name equals that
        // identifier.
        String key = NdExternalJavaMethodCustomInfo.identifierFor(cls, md);
        return (NdExternalJavaMethodCustomInfo) methods.get(key);
    }

    public NdExternalJavaMethodCustomInfo getMethodInfo(ExternalJavaMethod ejm) {
        // The declaring class must be an NdAdvisorExternalJavaClass, whose mapped Java class
        // builds the key; any other type throws ClassCastException.
        NdAdvisorExternalJavaClass ejavaClass = (NdAdvisorExternalJavaClass) ejm.getDeclaringClass();
        return getMethodInfo(ejavaClass.getMappedJavaClass(),
                             ejm.getMethodDescriptor());
    }

    public synchronized void addMethodInfo(NdExternalJavaMethodCustomInfo mci) {
        // Replaces any entry with the same Java name, then gives the new entry the current
        // class-wide mapping option.
        methods.put(mci.getJavaName(), mci);
        mci.setMappingOption(getMappingOption());
    }

    public synchronized void removeMethodInfo(NdExternalJavaMethodCustomInfo mci) {
        // Removal goes by Java name, so whatever entry is stored under that name is removed.
        methods.remove(mci.getJavaName());
    }

    public NdExternalJavaConstructorCustomInfo getConstructorInfo(Class cls,
                                                                  Constructor cst) {
        String key = NdExternalJavaConstructorCustomInfo.identifierFor(cls, cst);
        return (NdExternalJavaConstructorCustomInfo) constructors.get(key);
    }

    public NdExternalJavaConstructorCustomInfo getConstructorInfo(JavaConstructorMethod ctor) {
        NdAdvisorExternalJavaClass ejavaClass = (NdAdvisorExternalJavaClass) ctor.getDeclaringClass();
        return getConstructorInfo(ejavaClass.getMappedJavaClass(),
                                  ctor.getConstructor());
    }

    public synchronized void addConstructorInfo(NdExternalJavaConstructorCustomInfo mci) {
        constructors.put(mci.getJavaName(), mci);
        mci.setMappingOption(getMappingOption());
    }

    public synchronized void removeConstructorInfo(NdExternalJavaConstructorCustomInfo mci) {
        constructors.remove(mci.getJavaName());
    }

    public NdExternalJavaPropertyCustomInfo getPropertyInfo(Class cls,
                                                            PropertyDescriptor pd) {
        // propertyKey with a descriptor always uses the instance prefix.
        String key = CustomPropertyEntry.propertyKey(cls, pd);
        return (NdExternalJavaPropertyCustomInfo) properties.get(key);
    }

    public NdExternalJavaPropertyCustomInfo getPropertyInfo(JavaPropertyBase pw) {
        // The key is built from the wrapper's static flag, mapped Java class and type descriptor,
        // and looked up in the properties table.
        return (NdExternalJavaPropertyCustomInfo) properties.get(CustomPropertyEntry.propertyKey(pw));
    }

    public synchronized void addPropertyInfo(NdExternalJavaPropertyCustomInfo pci) {
        properties.put(pci.getJavaName(), pci);
        pci.setMappingOption(getMappingOption());
    }

    public synchronized void removePropertyInfo(NdExternalJavaPropertyCustomInfo pci) {
        properties.remove(pci.getJavaName());
    }

    public NdExternalJavaStaticPropertyCustomInfo getStaticPropertyInfo(Class cls,
                                                                        Field fd) {
        // fieldKey picks the static or instance prefix from the field's modifiers.
        String key = CustomPropertyEntry.fieldKey(cls, fd);
        return (NdExternalJavaStaticPropertyCustomInfo) staticProperties.get(key);
    }

    public NdExternalJavaStaticPropertyCustomInfo getStaticPropertyInfo(StaticFieldProperty jsp) {
        NdAdvisorExternalJavaClass ndclass = (NdAdvisorExternalJavaClass) jsp.getDeclaringClass();
        return getStaticPropertyInfo(ndclass.getMappedJavaClass(), jsp.getField());
    }

    public synchronized void addStaticPropertyInfo(NdExternalJavaStaticPropertyCustomInfo pci) {
        staticProperties.put(pci.getJavaName(), pci);
        pci.setMappingOption(getMappingOption());
    }

    public synchronized void removeStaticPropertyInfo(NdExternalJavaStaticPropertyCustomInfo pci) {
        staticProperties.remove(pci.getJavaName());
    }

    public NdExternalJavaValuePropertyCustomInfo getValuePropertyInfo() {
        return valueProperty;
    }

    public synchronized void setValuePropertyInfo(NdExternalJavaValuePropertyCustomInfo pci) {
        // Replaces any previous value property and gives the new one the current mapping option.
        valueProperty = pci;
        pci.setMappingOption(getMappingOption());
    }

    // Resolves a custom info class by name; the results are cached
    // in the static fields below.
    static Class loadClass(String name) {
        try
        {
            // A missing class becomes NoClassDefFoundError, which is unchecked, so load needs no
            // extra catch for it.
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Filled by load on first use and shared by all instances.
     */
    static Class propertyCustomInfoClass;
    static Class staticPropertyCustomInfoClass;
    static Class methodCustomInfoClass;
    static Class constructorCustomInfoClass;
}
