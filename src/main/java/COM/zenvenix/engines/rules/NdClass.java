package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.engines.rules.rete.AlphaNode;
import COM.zenvenix.objects.base.NdAmbiguousMethodException;
import COM.zenvenix.objects.base.NdClassImportException;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalCollectionClass;
import COM.zenvenix.objects.base.NdExternalCollectionTypeDescriptor;
import COM.zenvenix.objects.base.NdExternalIndexedProperty;
import COM.zenvenix.objects.base.NdExternalMethod;
import COM.zenvenix.objects.base.NdExternalMethodInvoker;
import COM.zenvenix.objects.base.NdExternalObject;
import COM.zenvenix.objects.base.NdExternalProperty;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.NdExternalValueProperty;
import COM.zenvenix.objects.base.NdIllegalReturnValueException;
import COM.zenvenix.objects.base.DuplicateExternalClassException;
import COM.zenvenix.objects.base.TypeDescriptionFormatter;
import COM.zenvenix.objects.java.NdCollection;
import COM.zenvenix.objects.java.NdExternalJavaType;
import COM.zenvenix.objects.java.NdIndexedCollection;
import COM.zenvenix.objects.java.NdSupportJavaClass;
import COM.zenvenix.objects.java.NdTemplateJavaClass;
import COM.zenvenix.util.NdBaseObject;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Vector;

public abstract class NdClass extends NdType implements NdAdvisorConstants
{

   private AbstractClassDefinition parent;

   private int     factBase; // Fact index base taken from the parent class.
   private int     sequence; // Sequence counter.

   private NdObject staticObject;
   private NdObject firstInstance;
   private NdObject lastInstance;
   private Statement     initializer;
   private Vector objectListeners;

   private NdProperty[] ownProperties; // Own properties,
                              // in order of factIndex.

   private Hashtable      propertiesByName;
   private NdProperty declaredValueProperty; // Declared value prop, if any.

   private static final String ITEMS_PROPERTY_NAME = "$items";
   private NdProperty declaredItemsProperty;

   // The external class backing this class, if any.
   private NdExternalClass externalClass;
   private NamespaceScope      propertyScope;
   private AlphaNode           firstAlphaNode;

   private boolean system;

   // The most applicable collection class, cached by getCollectionClass().
   private NdClass collectionClass;
   private boolean         collectionClassResolved;

   private int newInstanceIndex = -1;
   private NdExternalMethod newInstanceMethod;

   // The interfaces declared by this class's external class.
   private NdClass[] declaredInterfaces = new NdClass[0];

   // Interface classes that were created while linking the interfaces
   // of this class.
   private Vector createdInterfaces;

   // Classes registered as implementing this class.
   private Vector       implementors;

   // Creates a class without a parent or property scope.
   NdClass(
         NamespaceScope scope,
         FrameContext frame,
         String sig
   ) throws NdModelException
   {
      // This form leaves parent and propertyScope null until setParent runs.
      super(scope, frame, sig);
      ownProperties =      new NdProperty[0];
      propertiesByName =   new Hashtable();

      // -1 marks the layout as not computed; resolveReferences sets it.
      factBase = -1;
   }

   // Create a class.
   NdClass(
         NamespaceScope scope,
         FrameContext frame,
         String sig,
         AbstractClassDefinition bc
   ) throws NdModelException
   {
      super(scope, frame, sig);
      ownProperties =      new NdProperty[0];
      propertiesByName =   new Hashtable();

      parent = bc;

      propertyScope =   new NamespaceScope(
         getAgent(), bc == null ? null :
         ((NdClass) bc).propertyScope,
         this);

      factBase = -1;
   }

   /**
    * Returns true once the fact layout of this class has been computed.
    */
   final boolean isLayoutReady() { if (factBase < 0) return false;
      return true; }

   public final NdClass asNdClass() { return this; }

   /** Returns true if the external class of this class is an external
    * collection class. */
   public boolean isCollection()
   {
      boolean z = false;
      if (getExternalClass() instanceof NdExternalCollectionClass) {
         z = true;
      }
      return z;
   }

   /** Returns the "closest" collection class that this class represents,
    * which is either itself, one found through the declared interfaces,
    * or the one of the parent.
    */
   public NdClass getCollectionClass()
   {
      // The result, null included, is computed once and cached. Later changes to the interfaces or
      // the parent are not picked up, so this should only be called after linkInterfaces.
      if (collectionClassResolved) return collectionClass;

      if (!isCollection()) {
         // Not a collection itself: look through the declared interfaces,
         // then the parent.
         NdClass[] declaredInterfaces = getDeclaredInterfaces();
         for (int i = 0, count = declaredInterfaces.length; i < count; i++) {
            // The field doubles as the loop result: the first interface with a collection class
            // wins, and a null from the last interface leaves the parent to decide.
            collectionClass = declaredInterfaces[i].getCollectionClass();
            if (collectionClass != null) { break; }
         }
         if (collectionClass == null) {
            NdClass parent = getParent();
            if (parent != null) {
                collectionClass = parent.getCollectionClass();
            }
         }
      }
      else {
         collectionClass = this;
      }
      collectionClassResolved = true;
      return collectionClass;
   }

   /** Finds the nearest class in the parent chain of 'this' that is
    * also in the parent chain of 'nc'.
    */
   public final NdClass commonAncestor(NdClass nc)
   {
      NdClass current = nc;
      while (current != null) {
         // Walks the chain of nc looking for this class. If it is absent, the search retries from
         // this class's parent, so the result is the nearest ancestor of this class (itself
         // included) that nc also inherits from, or null when the chains share nothing.
         if (current == this) { return this; }
         current = current.parent;
      }
      return parent == null ? (NdClass) null : parent.commonAncestor(nc);
   }

   /** Return true if 'nc' is this class or one of its ancestors.
    */
   public final boolean inheritsFrom(NdClass nc)
   {
    // nc.commonAncestor(this) returns nc exactly when nc lies on this class's parent chain, this
    // class included.
    if (!(nc.commonAncestor(this) == nc)) return false;
    return true;
   }

   /**
    * Returns the property with the given factIndex.
    */
   public final NdProperty getPropertyByIndex(int index)
   {
      // index must lie inside the fact and must not be factBase, which holds no property.
      NdBaseObject.assert_(index >= 0 && index < computeFactSize());
      NdBaseObject.assert_(index != factBase);
      // Fact layout: slots below factBase belong to the ancestors, slot factBase is never a
      // property, factBase + 1 holds the declared value property, and own property i sits at
      // factBase + 2 + i. With factBase 5 and two own properties, slot 6 is the value and slots 7
      // and 8 are the own properties.
      if (index > factBase + 1) {
         return ownProperties[index - factBase - 2];
      } else if (index == factBase + 1) {
         return declaredValueProperty;
      } else {
         return parent.getPropertyByIndex(index);
      }
   }

   // Add a declared property to this class.
   final void addDeclaredProperty(NdProperty prop)
   {
      int length = ownProperties.length;
      // Grows by copying into a new array, so arrays handed out earlier keep their old length. A
      // property whose name is already in the table replaces it there but both stay in
      // ownProperties.
      NdProperty[] newProps = new NdProperty[length + 1];
      System.arraycopy(ownProperties, 0, newProps, 0, length);
      newProps[length] = prop;
      ownProperties = newProps;
      propertiesByName.put(prop.getName(), prop);
   }

   public NdClass  getValuePropertyDeclaringClass()
   {
      // Search order: this class, then each declared interface depth-first, then the parent chain.
      // The first declaring class wins, so an interface's value property takes precedence over the
      // parent's.
      if (declaredValueProperty != null) {
         return this;
      }

      NdClass[] declaredInterfaces = getDeclaredInterfaces();
      for (int i = 0; i < declaredInterfaces.length; i++) {
         NdClass cls = declaredInterfaces[i].getValuePropertyDeclaringClass();
         if (cls != null) {
            return cls;
         }
      }

      if (parent != null) {
         return parent.getValuePropertyDeclaringClass();
      }

      return null;
   }

   /**
    * Returns the value property of the nearest class declaring one,
    * or null if none is declared.
    */
   public final NdProperty getValueProperty()
   {
      NdProperty value = null;
      NdClass cls = getValuePropertyDeclaringClass();
      if (cls != null) {
         value = cls.getDeclaredValueProperty();
      }
      return value;
   }

   public NdClass getItemsPropertyDeclaringClass()
   {
      // Same search order as getValuePropertyDeclaringClass.
      if (declaredItemsProperty != null) {
         return this;
      }

      NdClass[] declaredInterfaces = getDeclaredInterfaces();
      for (int i = 0; i < declaredInterfaces.length; i++) {
         NdClass cls = declaredInterfaces[i].getItemsPropertyDeclaringClass();
         if (cls != null) {
            return cls;
         }
      }

      if (parent != null) {
         return parent.getItemsPropertyDeclaringClass();
      }

      return null;
   }

   /**
    * Returns the items property of the nearest class declaring one,
    * or null if none is declared.
    */
   final NdProperty getItemsProperty()
   {
      NdProperty items = null;
      NdClass cls = getItemsPropertyDeclaringClass();
      if (cls != null) {
         items = cls.getDeclaredItemsProperty();
      }
      return items;
   }

   public NdProperty getDeclaredProperty(String name)
   {
      return (NdProperty)propertiesByName.get(name);

   }

   /**
    * Returns the value property declared in this class, or null if none.
    */
   public NdProperty getDeclaredValueProperty()
   {
      return declaredValueProperty;
   }

   public NdProperty getDeclaredItemsProperty()
   {
      return declaredItemsProperty;
   }

   // Set the value property declared in this class.
   void setDeclaredValueProperty(NdProperty prop) throws NdModelException
   {
      declaredValueProperty = prop;
   }

   void setDeclaredItemsProperty(NdProperty prop)
   {
      declaredItemsProperty = prop;
   }

   // Computes the size of the fact.
   final int computeFactSize()
   {
      // Reserves factBase and factBase + 1 ahead of the own properties, whether or not a value
      // property is declared. A root with three own properties has size 0 + 2 + 3 = 5, which a
      // child then takes as its factBase.
      return factBase + 2 + ownProperties.length;
   }

   // Get the fact size.
   public int getFactSize()
   {
      return computeFactSize();
   }

   private void inheritInterfaceProperties(NdClass nc) throws NdModelException {
      NdClass[] declaredInterfaces = nc.getDeclaredInterfaces();
      for (int i = 0; i < declaredInterfaces.length; i++) {
         // The interface's own interfaces are handled first, so their names go in ahead of the
         // interface's own properties.
         inheritInterfaceProperties(declaredInterfaces[i]);
      }
      NdProperty[] declaredProperties = nc.getDeclaredProperties();
      for (int i = 0; i < declaredProperties.length; i++) {
         NdProperty property = declaredProperties[i];
         // Skips properties the interface cannot resolve by name.
         if (nc.lookupProperty(property.getName()) == null) {
            continue;
         }
         boolean found = false;
         // Compares names against all properties of this class and its ancestors, so a name
         // already present is not added a second time.
         NdProperty[] properties = getProperties();
         for (int j = 0; j < properties.length; j++) {
            if (properties[j].getName().equals(property.getName())) {
               found = true;
               break;
            }
         }
         if (!found) {
            // The new property is not kept here; the final true is the same addToProperties flag
            // that createProperty passes for declared properties.
            new NdFilterableProperty(
                     this,
                     null,
                     property.getName(),
                     property.getType(),
                     property.getExternalProperty(),
                     true
            );            
         }
      }    
   }

   // Computes the fact base from the parent, inherits the properties of
   // the declared interfaces and assigns the fact indices.
   // Does nothing if this has already been done.
   final void resolveReferences() throws NdModelException
   {
      // factBase stays -1 until this runs, so a non-negative value means the layout is already
      // fixed and a second call does nothing.
      if (factBase >= 0) return;

      if (parent == null) {
         factBase = 0;
      } else {
         // The parent must be laid out first because this class's slots start right after the
         // parent's fact size.
         parent.resolveReferences();
         factBase = parent.computeFactSize();
      }
      NdClass[]             declaredInterfaces = 
         getDeclaredInterfaces();
      // Interface properties are added to this class before indices are assigned, so they get
      // slots of their own here.
      for (int i = 0; i < declaredInterfaces.length; i++) {
         inheritInterfaceProperties(declaredInterfaces[i]);
      }
      assignPropertyIndices();
   }

   // Assign the fact indices to ownProperties and declaredValueProperty.
   void assignPropertyIndices() throws NdModelException
   {
      for (int i = 0; i < ownProperties.length; i++) {
         ownProperties[i].setFactIndex(factBase + i + 2);
      }
      // The value property takes slot factBase + 1 by default. When its external property names an
      // aliased property, it is moved onto that property's slot so both read the same fact value;
      // the first property whose item name matches wins.
      if (declaredValueProperty != null) {
         declaredValueProperty.setFactIndex(factBase + 1);

         // Assumes the value property's external property is an NdExternalValueProperty; any other
         // kind fails the cast.
         String aliasedName = ((NdExternalValueProperty)
            declaredValueProperty.getExternalProperty()).getAliasedPropertyName();
         if (aliasedName != null) {
            NdProperty[] properties = getProperties();
            for (int i = 0; i < properties.length; i++) {
               if (aliasedName.equals(properties[i].getItemName())) {
                  // Reassign the value property
                  declaredValueProperty.setFactIndex(getPropertySlot(properties[i]));
                  return;
               }
            }
         }
      }
   }

   /**
    * Returns the error message for a failed import of the named external class.
    */
   public static String errorClassImport(String name) {
      return NdStrings.getFormatted("ErrorImportingExternalClass", name);
   }
   
   private static boolean isSupportClass(NdExternalClass cls) {
      NdExternalTypeDescriptor implementationClass = cls.getImplementationClass();
      // Classes implemented by NdSupportJavaClass or NdTemplateJavaClass count as support classes,
      // which getOrCreateClass marks as system.
      if (implementationClass.equals(NdAdvisorExternalJavaTypeDescriptor
               .createInstance(NdSupportJavaClass.class))
            || implementationClass.equals(NdAdvisorExternalJavaTypeDescriptor
               .createInstance(NdTemplateJavaClass.class))) {
         return true;
      }
      return false;
   }

   private static final AbstractClassDefinition getOrCreateClass(RuleCompilerBase context,
                                                 FrameContext frame,
                                                 String name,
                                                 NdExternalClass cls)
         throws NdModelException
   {
      AbstractClassDefinition bc = null;
      NdNamedItem named = context.lookupNamedItem(frame, name);

      // An existing item with this name is reused only if it is a class backed by the same
      // external class; any other match is a model error.
      if (named != null) {
         if (!(named instanceof AbstractClassDefinition)) {
            throw context.createError(
               frame, NdStrings.getFormatted(
               "AlreadyExistsWithDifferentClass", name));
         }

         bc = (AbstractClassDefinition) named;
         if (bc.getExternalClass() != cls) {
            throw context.createError(
               frame, NdStrings.getFormatted(
               "AlreadyExistsWithDifferentClass", name));
         }
      }

      if (bc == null) {
         NdExternalClass superCls = cls.getSuperclass();
         AbstractClassDefinition superBc;
         // A class without an external superclass hangs under the agent's root class. Otherwise
         // the superclass chain is created first, recursively, so the parent exists before the
         // child.
         if (superCls == null) {
            superBc = context.getRuleAgent().getObjectTypeInternal();
         } else {
            superBc = getOrCreateClass(context, frame, superCls.getName(), superCls);
         }

         bc = new NamedDynamicClass(
            context.getRuleAgent().getScript().getNamespace(),
            frame,
            name,
            superBc);
         bc.setExternalClass(cls);

         // Registering the same external class a second time becomes a model error at this frame.
         try {
            context.getRuleAgent().registerExternalClass(cls, bc);
         }
         catch (DuplicateExternalClassException e) {
            throw context.createError(frame, e.getMessage());
         }
         NdExternalValueProperty declValue = cls.getDeclaredValueProperty();

         // At mapping level 1 every declared external property becomes a property of the class,
         // except the value property, which is skipped by name so it is not created twice.
         if (context.getRuleAgent().getPropertyMappingLevel()
            == 1)
         {
            NdExternalProperty[] props = cls.getDeclaredProperties();
            for (int i = 0; i < props.length; i++)
            {
              if ((declValue == null) || (!props[i].getName().equals(declValue.getName())))
               ((NdClass) bc).createProperty(context, frame, props[i], true);
            }
         }
         // The declared value property if there is one.
         if (declValue != null) {
            // The value property is created with addToProperties false, so it sits outside
            // ownProperties in the slot that assignPropertyIndices reserves for it.
            bc.setDeclaredValueProperty(
               ((NdClass) bc).createProperty(context, frame, declValue, false));
         }
         ((NdClass)bc).linkInterfaces(context, frame);
      
         // The $items property is built from the value property, so it comes after it and only for
         // collections that declare one. createItemsProperty rejects a value property that is not
         // indexed.
         if (bc.isCollection()) {
            // Create the $items property.
            if (bc.getDeclaredValueProperty() != null) {
               bc.setDeclaredItemsProperty(
                  bc.createItemsProperty(bc.getDeclaredValueProperty()));
            }
         }

         // Set the system variable if the base class is NdSupportJavaClass or
         // NdTemplateJavaClass
         if (isSupportClass(cls)) {
            bc.setSystem(true);
         }
      }
      return bc;
   }

   // Returns the formal class for this described implementation.
   private static NdClass createClassForDescriptor(RuleCompilerBase context,
                           FrameContext frame, NdExternalTypeDescriptor desc)
         throws NdModelException
   {
      NdClass dcls = null;
      // Check if client has provided Java class to map against
      try {
         NdExternalClass cls = context.getRuleAgent().findExternalClassForImplementation(desc);
         // A descriptor with no mapped external class is reported as an error rather than returned
         // as null.
         if (cls != null) {
            dcls = createAdvisorClassForExternalClassName(context, frame, cls.getName());
         } else {
            throw context.createError(
                  frame, errorClassImport(TypeDescriptionFormatter.describeType(desc)));
         }
      }
      catch (NdClassImportException e) {
         // Specified class could not be imported
         throw context.createError(frame, e.getMessage());
      }
      return dcls;
   }

   private static boolean isCollectionSignature(String sig) {
      if (NdCollection.getCollectionClassForSignature(sig) == null) {
         return false;
      }
      return true;
   }

   // Create an internal class for the signature of a collection
   // that must specify the contained type.
   private static AbstractClassDefinition createCollectionClass(RuleCompilerBase context,
                                         FrameContext frame,
                                         String sig)
      throws NdModelException
   {
      Class collClass       = NdCollection.getCollectionClassForSignature(sig);
      String containedName   = NdCollection.getContainedTypeNameFromCollectionClassSignature(sig);
      String keyTypeName     = NdCollection.getKeyTypeNameFromCollectionClassSignature(sig);

      // Make sure the user-supplied collection signature has a corresponding
      // class mapped to the internal type definition

      // Check for full class definition of the collection
      AbstractClassDefinition bc = null;
      NdExternalTypeDescriptor contained = null;
      NdExternalTypeDescriptor keyType   = null;
      // The contained and key types are resolved before the collection, so classes for them exist
      // before the collection class is built; primitive and internal types need no class.
      try {
         // contained type name may be a primitive or an internal entity
         contained     = context.getRuleAgent().resolveTypeDescriptor(containedName);
         // Skip primitives and internal classes
         if (!(contained instanceof NdAdvisorInternalTypeDescriptor) &&
               !(contained instanceof NdAdvisorPrimitiveJavaTypeDescriptor)) {
            resolveClass(context, frame, containedName);
         }
         if (keyTypeName != null) {
            keyType = context.getRuleAgent().resolveTypeDescriptor(keyTypeName);
            if (!(keyType instanceof NdAdvisorInternalTypeDescriptor) &&
                  !(keyType instanceof NdAdvisorPrimitiveJavaTypeDescriptor)) {
               // Load the class by name if it's not an internal class
               resolveClass(context, frame, keyTypeName);
            }
         }
      }
      catch(NdClassImportException e) {
         throw context.createError(frame,
            NdStrings.getFormattedPair("CannotImportRelatedClass", sig, e));
      }

      NdAdvisorExternalJavaCollectionTypeDescriptor theDesc = null;

      // We have a collection that supplied a class for the type
      // This may be a primitive or an internal descriptor.
      if (keyType != null && contained != null) {
         // A key descriptor is used only together with a contained descriptor. With no contained
         // descriptor no mapping lookup is made, and a class is created from the signature.
         theDesc = NdAdvisorExternalJavaCollectionTypeDescriptor.createInstance(collClass,
                                                         contained,
                                                         keyType);
      }
      // Only a contained type was given
      else if (contained != null) {
         theDesc = NdAdvisorExternalJavaCollectionTypeDescriptor.createInstance(collClass,
                                                         contained);
      }
      if (theDesc != null) {
         NdExternalClass externalClass = context.getRuleAgent().getExternalClassForImplementation(theDesc);
         // A class already mapped to the same collection descriptor is reused instead of creating
         // a second one.
         if (externalClass != null) {
            bc = (AbstractClassDefinition)context.getRuleAgent().getInternalInfo(externalClass);
            return bc;
         }
      }

      // No class is mapped to the descriptor: create one for the signature
      bc = createClassForExternalName(context, frame, sig);

      if (bc != null) {
         NdExternalClass temp = bc.getExternalClass();
         // Assumes a class created from a collection signature has a collection external class and
         // a collection descriptor; the casts fail otherwise.
         NdExternalCollectionTypeDescriptor desc =
                     (NdExternalCollectionTypeDescriptor)temp.getImplementationClass();

         // Enumeration Method
         NdExternalMethod enumM = ((NdExternalCollectionClass)temp).getEnumerationMethod();
         // A class is also made for the element type returned by the enumeration method, and a
         // failure to map that type is an error.
         if (enumM != null) {
            // Make sure we have a dynamic class for it
            NdExternalTypeDescriptor ctype = enumM.getReturnType();
            createClassForDescriptor(context, frame, ctype);
         }
      }

      return bc;
   }

   public static final AbstractClassDefinition createAdvisorClassForExternalClassName(
                                          RuleCompilerBase context, FrameContext frame, String name)
         throws NdModelException
   {
      if (isCollectionSignature(name)) {
         return createCollectionClass(context, frame, name);
      }
      else {
         return createClassForExternalName(context, frame, name);
      }
   }

   private static AbstractClassDefinition createClassForExternalName(RuleCompilerBase context,
                                         FrameContext frame,
                                         String name)
         throws NdModelException
   {
      AbstractClassDefinition bc = null;
      // Check if class exists
      NdExternalClass cls = null;
      try {
         cls = context.getRuleAgent().findExternalClass(name);
      }
      catch (NdClassImportException e) {
         throw context.createError(frame, errorClassImport(name) +
               "\n" + e);
      }
      if (cls != null) {
         bc = getOrCreateClass(context, frame, name, cls);
      }
      return bc;
   }

   // Lookup a dynamic class with the given name that uses the given external class
   private static AbstractClassDefinition findDynamicClass(RuleCompilerBase context,
                                         FrameContext frame,
                                         String name,
                                         NdExternalClass cls)
      throws NdModelException
   {
      NdNamedItem named = context.lookupNamedItem(frame, name);
      AbstractClassDefinition dc = null;

      if (named != null) {
         dc = named.asNdDynamicObjectClass();
         if (dc != null && dc.getExternalClass() != cls) {
            dc = null; // Not same class
         }
      }

      return dc;
   }

   private static AbstractClassDefinition findDynamicClassByName(RuleCompilerBase context,
                                         FrameContext frame,
                                         String name)
      throws NdModelException
   {
      AbstractClassDefinition found = null;

      NdNamedItem named = context.lookupNamedItem(frame, name);
      if (named != null) {
         AbstractClassDefinition dc = named.asNdDynamicObjectClass();
         if (dc != null && dc.getExternalClass() != null) {
            found = dc;
         }
      }
      return found;
   }

   private static AbstractClassDefinition findOrCreateClass(RuleCompilerBase context,
                                         FrameContext frame,
                                         String name) throws NdModelException {
      AbstractClassDefinition bc = findDynamicClassByName(context, frame, name);
      if (bc == null) {
         bc = createAdvisorClassForExternalClassName(context, frame, name);
      }
      return bc;
   }

   // Find or create the class for an external class name and report
   // the import warning of its external class.
   static final AbstractClassDefinition resolveClass(RuleCompilerBase context,
                                         FrameContext frame,
                                         String sig)
      throws NdModelException
   {
      AbstractClassDefinition bc = findOrCreateClass(context,frame,sig);

      // Inject warning into translation
      if (bc != null)
      {
       // The warning message must not be null; an empty one adds no warning.
       String warning = bc.getExternalClass().getWarningMessage();
       if (warning.length()>0) context.addWarning(frame,warning); 
      }

      return bc;
   }

   /**
    * Creates a fixed collection class from a signature of the form
    * <prefix>_of_<limit>_<type>, based on the class named <prefix>_of_<type>.
    * Returns null if the 'sig' does not have that form or if the
    * base class is not a named dynamic class.
    */
   private static AbstractClassDefinition createFixedClass(RuleCompilerBase context,
                                         FrameContext frame,
                                         String sig)
      throws NdModelException
   {
      int idx = sig.indexOf("_of_");
      if (idx < 0) return null;

      // Worked example: "fixed_of_10_Foo" gives modelName "fixed_of_", limit 10 and typeName
      // "Foo", and the base class looked up is "fixed_of_Foo". Only the first "_of_" and the first
      // underscore after it split the name, so the type name may contain underscores.
      String modelName = sig.substring(0, idx + 4);
      String rest      = sig.substring(idx + 4);
      idx = rest.indexOf("_");
      if (idx < 0) return null;

      String limitStr = rest.substring(0, idx);
      String typeName = rest.substring(idx + 1);
      int limit = 0;
      try {
         // A limit that does not parse as an int means the name is not a fixed class; a negative
         // number still parses.
         limit = Integer.parseInt(limitStr);
      } catch (NumberFormatException nfe) {
         // not a fixed class
         return null;
      }

      NdType ptype = context.findType(frame, modelName + typeName);
      // Only a named dynamic class can serve as the base.
      if (!(ptype instanceof NamedDynamicClass)) return null;
      return new NamedDynamicClass(context, (NamedDynamicClass) ptype, sig, limit);
   }

   public static final AbstractClassDefinition createExternal(
                                      RuleCompilerBase context, FrameContext frame, String sig)
            throws NdModelException
   {
      return createAdvisorClassForExternalClassName(context, frame, sig);
   }

   public static final AbstractClassDefinition tryCreateExternal(RuleCompilerBase context,
                                               FrameContext frame,
                                               String name)
      throws NdModelException
   {
      // The fixed-class form is tried only after normal resolution finds nothing, and only for
      // names starting with "fixed".
      AbstractClassDefinition bc = resolveClass(context, frame, name);
      // Try a fixed class (must start with 'fixed')
      if (bc == null && name.startsWith("fixed")) {
         bc = createFixedClass(context, frame, name);
      }
      return bc;
   }

   // Get or create property from an external property name.
   private NdProperty lookupExternalProperty(
                        RuleCompilerBase context, FrameContext frame, String name)
                                           throws NdModelException
   {
      NdExternalProperty prop = externalClass.lookupProperty(name);
      if (prop != null) {
         return createProperty(context, frame, prop, true);
      }
      else {
         return null;
      }
   }

   // Find or create a property, looking in this class, its parents
   // and its external class.
   public NdProperty compileProperty(RuleCompilerBase context, FrameContext frame, String name)
                                 throws NdModelException
   {
      NdFilterableProperty filter =
         (NdFilterableProperty)
            propertyScope.lookupEventSet(name);

      if (filter != null) {
         return filter;
      }

      // Lookup order: this class's scope, then the whole parent chain (each level with its own
      // external class), then this class's external class, and only then the $value special name.
      // An external property literally named $value shadows the special one.
      if (parent != null) {
         NdProperty prop = parent.compileProperty(context, frame, name);
         if (prop != null) {
            return prop;
         }
      }

      if (externalClass != null) {
         // Look for external property.
         NdProperty prop = lookupExternalProperty(context, frame, name);
         if (prop != null) {
            return prop;
         }
         // Find special value property.
         if (name.equals("$value")) {
            return getValueProperty();
         }
      }

      return null;
   }

   private NdType resolveType(RuleCompilerBase context, FrameContext frame,
                                 NdExternalTypeDescriptor desc)
      throws NdModelException
   {
      // Types the context already knows win. Otherwise a class is created from the external class
      // mapped to the descriptor, and a descriptor with no mapping is reported against this
      // class's item name.
      NdType type = context.lookupTypeFor(desc);
      if (type != null) return type;

      try {
         NdExternalClass cls =
            getAgent().findExternalClassForImplementation(desc);

         if (cls == null) {
            // Cannot import type.
            throw context.createError(frame,
               externalUnavailableMessage(desc, getItemName()));
         }

         type = getOrCreateClass(context, frame, cls.getName(), cls);
      }
      catch (NdClassImportException e) {
         throw context.createError(frame,
            externalUnavailableMessage(desc, getItemName()) +
            "\n" + e);
      }
      return type;
   }

   // Create a property from an external property.
   private NdProperty createProperty(RuleCompilerBase context, FrameContext frame,
         NdExternalProperty prop, boolean addToProperties
      )
      throws NdModelException
   {
      // Warnings need both a context and a frame; without them they are dropped.
      if (context != null && frame != null)
      {
       String warning = prop.getWarningMessage();
       if (warning.length()>0) context.addWarning(frame,warning);
      }
      NdType type = resolveType(context, frame, prop.getPropertyType());
      if (prop instanceof NdExternalIndexedProperty) {
         NdExternalIndexedProperty iprop = (NdExternalIndexedProperty) prop;
         int limit = iprop.getNumDimensions();
         NdExternalTypeDescriptor[] desc = iprop.getIndexTypes();
         int[] attr = iprop.getIndexAttributes();
         boolean[] sorts = new boolean[limit];
         NdType[] indexType = new NdType[limit];
         for (int i = 0; i < limit; i++) {
            indexType[i] = resolveType(context, frame, desc[i]);
            // Bit 0 of an index attribute marks that index as sorted; indices without an attribute
            // entry are unsorted.
            if (i < attr.length) {
               sorts[i] = (attr[i] & 1) != 0;
            } else {
               sorts[i] = false;
            }
         }

         // The property type becomes the base of an indexed type with one index type per
         // dimension.
         type = IndexedType.findOrCreate(
            context.getRuleAgent().getScript().getNamespace(),
            frame, type, indexType, sorts);
      }
      return new NdFilterableProperty(
            this, frame, prop.getName(), type, prop, addToProperties);
   }

   // Return the first parent with external class, or null.
   public final NdClass getExternalClassImplementingClass()
   {
      NdClass cls = this;
      while (cls != null) {
         if (cls.externalClass != null) {
            return cls;
         }
         cls = cls.parent;
      }
      return null;
   }

   // Return the closest external class for this class.
   public final NdExternalClass getExternalClass()
   {
      // Unlike isExternalClass, this inherits the external class of the nearest ancestor that has
      // one.
      NdClass extImpl = getExternalClassImplementingClass();
      return extImpl != null ? extImpl.externalClass : null;
   }

   // Return true if this class has its own external class.
   public final boolean isExternalClass()
   {
     if (externalClass == null) return false;
     return true;
   }

   // Set the external class.
   final void setExternalClass(NdExternalClass extClass)
   {
      externalClass = extClass;
   }

   // Get the list of non-inherited object properties.
   public final synchronized NdProperty[] getDeclaredProperties()
   {
      // Returns a copy, while getOwnProperties hands out the live array.
      NdProperty[] declaredProperties = new NdProperty[ownProperties.length];
      for (int i = 0; i < ownProperties.length; i++) {
         declaredProperties[i] = ownProperties[i];
      }
      return declaredProperties;
   }

   private void linkInterfaces(RuleCompilerBase context, FrameContext frame)
         throws NdModelException
   {
      NdExternalClass[] declaredInterfaces;
      if (externalClass != null) {
         declaredInterfaces = externalClass.getDeclaredInterfaces();
      }
      else {
         // Only a class with its own external class has declared interfaces; otherwise the array
         // stays empty.
         return;
      }

      // Create classes for the interfaces and create a conceptual
      // hierarchy
      this.declaredInterfaces = new NdClass[declaredInterfaces.length];

      for (int i = 0; i < declaredInterfaces.length; i++) {
         NdExternalClass    extCls = declaredInterfaces[i];
         AbstractClassDefinition bc  = findDynamicClass(context,
                                                frame,
                                                extCls.getName(),
                                                extCls);

         // Interface classes found under the same name and external class are reused; only the
         // ones created here are recorded in createdInterfaces.
         if (bc == null) {
            bc = getOrCreateClass(context, frame, extCls.getName(), extCls);
            if (createdInterfaces == null) {
               createdInterfaces = new Vector();
            }
            createdInterfaces.addElement(bc);
         }

         this.declaredInterfaces[i] = bc;
         // Each interface records this class as an implementor, which getImplementationClasses
         // reads.
         this.declaredInterfaces[i].addImplementor(this);
      }
   }

   public NdClass[] getDeclaredInterfaces()
   {
      NdClass[] declInts = new NdClass[declaredInterfaces.length];
      System.arraycopy(declaredInterfaces, 0, declInts, 0, declaredInterfaces.length);
      return declInts;
   }

   public boolean isInterface()
   {
      if (externalClass != null) {
         return externalClass.isInterface();
      }
      return false;
   }

   public NdClass[] getImplementationClasses()
   {
      // A class that is not an interface reports no implementors, even if some were registered.
      if (!isInterface() || implementors == null)
         return new NdClass[0];
      NdClass[] impls = new NdClass[implementors.size()];
      implementors.copyInto(impls);
      return impls;
   }

   void addImplementor(NdClass nc)
   {
      if (implementors == null) {
         implementors = new Vector();
      }
      // Registering the same class twice keeps a single entry.
      if (!implementors.contains(nc)) {
         implementors.addElement(nc);
      }
   }

   protected boolean doesImplementInterface(NdClass nc) {
      // Depth-first search: this class, then each declared interface with its own interfaces and
      // parents, then the parent chain.
      if (equals(nc)) {
         return true;
      }
      // The top class will have no declared interfaces and either no
      // parent or null parent, which will terminate the recursion
      for (int i = 0; i < declaredInterfaces.length; i++) {
         if (declaredInterfaces[i].doesImplementInterface(nc)) {
            return true;
         }
      }
      if (parent != null) {
         return parent.doesImplementInterface(nc);
      }
      return false;
   }

   public boolean directlyAssignableTo(NdType cls)
   {
      if (super.directlyAssignableTo(cls)) {
         return true;
      }

      if (cls instanceof NdClass) {
         NdClass c = this;
         while (c != null) {
            if (c == cls) {
               return true;
            }
            c = c.getParentClass();
         }
      }

      // An interface target also accepts any class that reaches it through the declared interfaces
      // of itself or an ancestor.
      if (cls instanceof NdClass && ((NdClass) cls).isInterface() &&
          doesImplementInterface((NdClass) cls)) {
         return true;
      }

      return false;
   }

   private NdRuntimeException wrapError(Throwable t, String message)
   {
      return new NdRuntimeException(t, prefixMessage(message));
   }

   private NdClass createAnonymousClass(NdType temp)
   {
      try
      {
         NdClass[] sourceClasses = new NdClass[1];
         sourceClasses[0] = this;
         // Any failure while building the anonymous class becomes a runtime error prefixed with
         // this class.
         return AnonymousDynamicClass.findOrCreate((AbstractClassDefinition) temp, sourceClasses);
      }
      catch (Exception ex) {
         throw wrapError(ex, NdStrings.getString("CouldNotCreateAnonymousClass"));
      }
   }

   private NdObject convertExternalObject(NdObject ext, NdType temp)
   {
      NdObject res = null;
      NdExternalClass descriptor = getExternalClass();
      if (descriptor != null && ext instanceof NdExternalObject)
      {
         // Both branches change the object's class in place. For an interface, a matching object
         // gets an anonymous class built from its current value type with this interface as source
         // class; otherwise it becomes an instance of this class. Returns null when the object is
         // not an instance of the external class.
         if (isInterface())
         {
            if (descriptor.isInstance((NdExternalObject) ext))
            {
               NdClass anonymous = createAnonymousClass(temp);
               NdBaseObject.assert_(anonymous != null);
               ext.changeClass(anonymous);
               res = ext;
            }
         }
         else
         {
            if (descriptor.isInstance((NdExternalObject) ext))
            {
               // Set the class to be my class
               ext.changeClass(this);
               res = ext;
            }
         }
      }
      return res;
   }

   public Object convertValue(Object value)
   {
      NdType temp = getAgent().getValueType(value);
      // A value whose type is already assignable is returned unchanged; only external objects can
      // be converted, and anything else is an error.
      if (temp.directlyAssignableTo(this)) {
         // It's a perfect match
         return value;
      }
      // Convert it
      if (getExternalClass() != null && value instanceof NdExternalObject)
      {
         NdObject converted = convertExternalObject((NdObject) value, temp);
         if (converted != null)
         {
            return converted;
         }
      }
      // Try to convert
      throw wrapError(null, NdStrings.getFormattedTriple(
         "CouldNotConvertValue", value, temp.getName(), getName()));
   }

   public NdExternalTypeDescriptor getExternalTypeDescriptor()
   {
      if (externalClass == null) {
         // Get type descriptor for internal class
         return NdAdvisorInternalTypeDescriptor.getAdvisorInternalTypeDescriptor(
            getAgent(), this);
      }
      return externalClass.getImplementationClass();
   }

   private boolean isExternalInstance(NdObject object)
   {
      boolean res = false;
      NdExternalClass cls = getExternalClass();
      if (cls != null && object instanceof NdExternalObject)
      {
         if (cls.isInstance((NdExternalObject) object))
         {
            res = true;
         }
      }
      return res;
   }

   public boolean isInstance(NdObject object)
   {
      boolean res = (object != null) && (object.getNdClass().directlyAssignableTo(this));
      if (res == false)
      {
         res = isExternalInstance(object);
      }
      return (res);
   }

   public boolean tryMakeInstance(NdObject object)
   {
      boolean res = (object != null) && (object.getNdClass().directlyAssignableTo(this));
      if (res == false) {
        res = isExternalInstance(object);

        // Unlike isInstance, a match through the external class reclassifies the object as a side
        // effect.
        if (res) // Populate the object with the structure of the class
        {
          NdType temp = getAgent().getValueType(object);
          NdObject converted = convertExternalObject(object, temp);
          // isExternalInstance has just succeeded with the same test, so the conversion is
          // expected to succeed.
          NdBaseObject.assert_(converted != null);
        }

      }
      return (res);
   }

   // Get the parent class or null if there is none.
   public final NdClass getParent()
   {
      return parent;
   }

   // Returns Object.class if this class has no external class of its own,
   // otherwise null.
   public final synchronized Class getJavaClass()
   {
      Class jcls = null;

      if (externalClass == null) {
         jcls = Object.class;
      }

      return jcls;
   }

   int getPropertySlot(NdProperty prop)
   {
      // A property declared by an interface is looked up by name in this
      // class to find its slot here.
      NdClass cls = prop.getOwnerClass();
      // Own, ownerless and class-declared properties already hold a slot valid for this class's
      // layout.
      if (cls == null || cls == this || !cls.isInterface()) {
         return prop.getFactIndexRaw();
      }
      // For a value property owned by an interface, the raw index is first resolved in the
      // interface, which yields the aliased property if the value was aliased there, or the value
      // property itself; that name is then looked up here.
      if (prop.isValue()) {
         prop = cls.getPropertyByIndex(prop.getFactIndexRaw());
      }
      NdProperty same = lookupProperty(prop.getName());
      // Every interface property is expected to be reachable by name from this class.
      NdBaseObject.assert_(same != null);
      return same.getFactIndexRaw();
   }

   // Get a static object with the given name, or null if none.
   public final synchronized NdObject lookupObject(String signature)
   {
      NdType type = getAgent().lookupType(signature);
      // Only a static-object class assignable to this class yields its static object.
      if (!(type instanceof NdStaticObjectClass)) {
         return null;
      }
      if (!type.directlyAssignableTo(this)) {
         return null;
      }
      return ((NdClass)type).staticObject;
   }

   private final NdObject[] collectObjects(boolean directOnly, boolean includeSystem)
   {
      // An empty class has no first instance, and lastInstance is then not touched; whenever
      // firstInstance is set, lastInstance must be set too.
      if (firstInstance == null)
         return new NdObject[0];

      int length = 0;
      NdObject current = firstInstance;

      // The instances of this class are the run of the object chain from firstInstance through
      // lastInstance inclusive. The end test is the successor of lastInstance rather than null, so
      // objects linked after lastInstance are not included.
      while (current != lastInstance.getNextObject())
      {
         if (!current.isSystem() || includeSystem)
         {
            if (!directOnly || current.getNdClass() == this)
            {
               length++;
            }
         }
         current = current.getNextObject();
      }

      // Two passes over the same range with the same filters: the first counts matches so the
      // array can be sized exactly, the second fills it.
      NdObject[] array = new NdObject[length];

      current = firstInstance;
      int index = 0;
      while (current != lastInstance.getNextObject())
      {
         if (!current.isSystem() || includeSystem)
         {
            if (!directOnly || current.getNdClass() == this)
            {
               array[index++] = current;
            }
         }
         current = current.getNextObject();
      }

      return array;
   }

   // Get all the objects of this class, including system objects.
   public final synchronized NdObject[] getAllObjects()
   {
      return collectObjects(false, true);
   }

   // Get all the direct objects of this class, including system objects.
   public final synchronized NdObject[] getAllDirectObjects()
   {
      return collectObjects(true, true);
   }

   // Get the non-system objects of this class.
   public final synchronized NdObject[] getObjects()
   {
      return collectObjects(false, false);
   }

   // Get the non-system direct objects of this class.
   public final synchronized NdObject[] getDirectObjects()
   {
      return collectObjects(true, false);
   }

   NdProperty lookupLocalProperty(String name)
   {
      return propertyScope.lookupProperty(name);
   }

   // Look up a property by name.
   public NdProperty lookupProperty(String name)
   {
      // $value and $items bypass the scope and resolve through the declaring-class search, so a
      // scoped property with either name is never returned here.
      if (name.equals("$value")) {
         return getValueProperty();
      }
      else if (name.equals(ITEMS_PROPERTY_NAME)) {
         return getItemsProperty();
      }
      else {
         return (NdProperty) propertyScope.lookupEventSet(name);
      }
   }

   // Return an array describing all the properties of this
   // class and its ancestors.
   public final synchronized NdProperty[] getProperties()
   {
      int count = getPropertyCount();
      NdProperty[] properties = new NdProperty[count];

      for (NdClass cls = this; cls != null; cls = cls.parent) {
         count -= cls.ownProperties.length;
         // Fills the array from the end, one ancestor level at a time, so ancestors' properties
         // come first. With a root of 3 and a child of 2 properties the count is 4: the child
         // fills slots 2 and 3, then count drops to -1 and the root's properties 1 and 2 fill
         // slots 0 and 1.
         for (int i = (cls.parent == null) ? 1 : 0;
              i < cls.ownProperties.length; i++) {
            properties[count + i] = cls.ownProperties[i];
         }
      }
      return properties;
   }

   public final synchronized int getPropertyCount()
   {
      int count = 0;
      for (NdClass cls = this; cls != null; cls = cls.parent) {
         count += cls.ownProperties.length;
      }
      // The root's first own property is left out here and skipped by getProperties, so the two
      // must stay in step. This relies on the root declaring at least one property.
      count--; // The first property of the root class is not counted.
      return count;
   }

   // Creates the one-dimensional $items property from an indexed
   // value property.
   NdProperty createItemsProperty(NdProperty valueProperty)
         throws NdModelException
   {
      if (!valueProperty.isIndexed()) {
         throw new EvaluationException(
            getAgent(), NdStrings.getFormatted("InvalidValueProperty", this));
      }
      // The items type is one-dimensional, indexed by the agent's int type, unsorted, with the
      // value property's base type as its element type.
      NdType type = ((IndexedType) valueProperty.getType()).getBaseType();
      NdType index[] = new NdType[1];
      index[0] = getAgent().getIntegerTypeInternal();
      IndexedType itemsType = IndexedType.findOrCreate(
         getAgent().getScript().getNamespace(),
         valueProperty.getSourceLocation(),
         type, index, new boolean[1]);
      return new NdFilterableProperty(
                  this, valueProperty.getSourceLocation(), ITEMS_PROPERTY_NAME, itemsType, false);
            
   }

   public boolean isInstantiable()
   {
      if (externalClass == null)
         return true;
      return externalClass.isInstantiable();
   }

   private NdObject createInstance(RuleActivation evalContext) {
      NdObject obj = null;
      NdExternalClass descriptor = getExternalClass();
      if (descriptor == null) {
         // Create an ordinary in-memory object.
         obj = new PlainObject(this, evalContext
            );
      }
      else
      {
         try {
            // The factory path is taken when this class or any ancestor has had
            // initNewInstanceMethod called.
            if (hasNewInstanceMethod()) {
               obj = instantiateCollection(evalContext, descriptor);
            }
            else {
               obj = (NdObject) descriptor.createInstance(getAgent(),
                     this, evalContext);
            }
         }
         catch (InstantiationException ex) {
            throw evalContext.wrapError(ex, prefixMessage(
               NdStrings.getString("CouldNotInstantiate")));
         }
         catch (IllegalAccessException ex) {
            throw evalContext.wrapError(ex, prefixMessage(
               NdStrings.getString("IncorrectAccess")));
         }
         catch (IllegalArgumentException ex) {
            throw evalContext.wrapError(ex, prefixMessage(
               NdStrings.getString("IncorrectArgument")));
         }
         catch (NdIllegalReturnValueException ex) {
            throw evalContext.wrapError(ex, prefixMessage(
               NdStrings.getString("IllegalReturn")));
         }
         catch (IOException ex) {
            throw evalContext.wrapError(ex, prefixMessage(
               NdStrings.getString("IOException")));
         }
         catch (ClassNotFoundException ex) {
            NdExternalTypeDescriptor desc = descriptor.getImplementationClass();
            throw evalContext.wrapError(ex, prefixMessage(
               NdStrings.getFormattedPair("CannotFindClass",
               TypeDescriptionFormatter.getTypeName(desc),
               TypeDescriptionFormatter.getProviderName(desc))));
         }
         catch (InvocationTargetException ex) {
            // Errors thrown by the constructor pass through untouched, value exceptions become
            // value errors, and anything else is wrapped with this class and the cause.
            Throwable t = ex.getTargetException();
            if (t instanceof Error) {
               throw (Error) t;
            }
            else if (t instanceof NdValueException) {
               throw evalContext.valueError(null, t);
            }
            else {
               throw evalContext.wrapError(t, NdStrings.getFormattedPair(
                  "ConstructorCallFailed", this, t));
            }
         }
      }
      return obj;
   }

   // Create a new instance of this class.
   public final NdObject instantiate(RuleActivation evalContext)
   {
      return createInstance(evalContext);
   }

   public NdObject newInstance()
   {
      if (!isInstantiable()) {
         throw new NdRuntimeException(prefixMessage(
            NdStrings.getString("CouldNotInstantiate")));
      }
      // Each call runs in a fresh evaluation context from the agent.
      RuleActivation evalContext = getAgent().getCurrentContext() == null ?
         RuleActivation.createRoot(getAgent()) :
         getAgent().getCurrentContext().withOwnership();
      // Released as in runInitializers, so the agent's current context is again the one before;
      // not when an Error escapes.
      boolean releaseContext = true;
      try {
         return instantiate(evalContext);
      }
      catch (Error t) {
         releaseContext = false;
         throw t;
      }
      finally {
         if (releaseContext) {
            evalContext.release();
         }
      }
   }

   // Run all the expression initializers (e.g., for foo bar := 7).
   // Applies to the NdObject object given.
   final void runInitializers(NdObject obj, RuleActivation evalContext)
   {
      // Parent initializers run first, so a subclass initializer sees the inherited values and can
      // overwrite them.
      if (parent != null) {
         parent.runInitializers(obj, evalContext);
      }
      if (initializer != null) {
         NdBaseObject.assert_(evalContext.isCurrent());
         RuleActivation instanceContext = evalContext.withInstance(obj);
         // The instance context is released on normal return and on exceptions, but not when an
         // Error escapes.
         boolean releaseGrabber = true;
         try {
            initializer.checkNoValue(instanceContext);
         }
         catch (Error t) {
            releaseGrabber = false;
            throw t;
         }
         finally {
            if (releaseGrabber) {
               instanceContext.release();
            }
         }
      }
   }

   // Property listeners registered on this class.
   private Vector propertyListeners;

   // Register interest in any change in the value of
   // a property of this object. The property
   // event specifies the property, object, old value, and
   // the new value.
   public final synchronized void addNdPropertyListener(
      NdPropertyListener listener)
   {
      if (propertyListeners == null) {
         propertyListeners = new Vector();
      }
      propertyListeners.addElement(listener);
   }

   // Removes a listener from this object's property listener list.
   public final synchronized void
             removeNdPropertyListener(NdPropertyListener listener)
   {
      if (propertyListeners != null) {
         propertyListeners.removeElement(listener);
         // An empty list is dropped to null, which is what hasPropertyListeners and
         // firePropertyEvent test for "no listeners".
         if (propertyListeners.size() == 0) {
            propertyListeners = null;
         }
      }
   }

   private boolean hasPropertyListeners()
   {
      // Checked up the parent chain before any event is built, so a change with no listener
      // anywhere allocates nothing.
      for (NdClass nc = this; nc != null; nc = nc.parent) {
         if (nc.propertyListeners != null) {
            return true;
         }
      }
      return false;
   }

   /**
    * Returns true if the given listener is in the list.
    */
   private boolean isListenerRegistered(Vector vector, Object listener)
   {
      return vector != null && vector.contains(listener);
   }

   /**
    * Calls all registered property event listeners.
    */
   final void firePropertyEvent(NdPropertyEvent event)
   {
      Vector local = null;
      synchronized (this) {
         if (propertyListeners != null) {
            // Listeners are called on a snapshot outside the lock, so they may add or remove
            // listeners; one removed in the meantime is skipped by re-checking the live list.
            local = (Vector) propertyListeners.clone();
         }
      }
      for (int i = 0; local != null && i < local.size(); i++) {
         NdPropertyListener listener = (NdPropertyListener)
            local.elementAt(i);
         if (isListenerRegistered(propertyListeners, listener)) {
            listener.propertyEvent(event);
         }
      }
      // The event climbs only until it reaches the property's declaring class; ancestors above
      // that class are not notified.
      if (parent != null && event.getProperty().getDeclaringClass() != this) {
         parent.firePropertyEvent(event);
      }
   }

   final void firePropertyChange(
      Statement node, NdObject obj,
      NdProperty property, int otherMask, Object oldValue)
   {
      if (hasPropertyListeners()) {
         firePropertyEvent(NdPropertyEvent.create(
            getAgent(), node, obj, property, otherMask, oldValue, null));
      }
   }

   final void firePropertyIndexedChange(
      Statement node, NdObject obj,
      NdProperty property, NdIndexedPropertyIndex indices,
      int otherMask, Object oldValue)
   {
      if (hasPropertyListeners()) {
         NdPropertyEvent event;
         event = NdPropertyEvent.createIndexed(
            getAgent(), node, obj, property, indices,
            otherMask, oldValue,
            null);
         firePropertyEvent(event);
      }
   }

   // Register a listener for object events of this class.
   public final synchronized void addNdObjectListener(
      NdObjectListener listener)
   {
      if (objectListeners == null) {
         objectListeners = new Vector();
      }
      objectListeners.addElement(listener);
   }

   // Removes a listener from this class's object listener list.
   public final synchronized void removeNdObjectListener(
      NdObjectListener listener)
   {
      if (objectListeners != null) {
         objectListeners.removeElement(listener);
         if (objectListeners.size() == 0) {
            objectListeners = null;
         }
      }
   }

   final void fireObjectEvent(NdObjectEvent event)
   {
      Vector localListeners = null;
      synchronized (this) {
         if (objectListeners != null) {
            // Same snapshot-and-recheck scheme as firePropertyEvent.
            localListeners = (Vector) objectListeners.clone();
         }
      }
      if (localListeners != null) {
         for (int i = 0; i < localListeners.size(); i++) {
            NdObjectListener l = (NdObjectListener) localListeners.elementAt(i);
            if (isListenerRegistered(objectListeners, l)) {
               l.objectEvent(event);
            }
         }
      }

      // Only the root class recycles the event, after every class on the chain has seen it, so
      // listeners must not keep the event.
      if (parent != null) {
         parent.fireObjectEvent(event);
      }
      else {
         event.recycle();
      }
   }

   public Statement getInitializer()
   {
      return initializer;
   }

   private void checkCyclicParent(RuleCompilerBase context,
                                  AbstractClassDefinition parent)
                                  throws NdModelException {
      NdClass toCheck = parent;
      // Rejects a parent whose chain contains this class, including the case where the parent is
      // this class itself.
      while (toCheck != null) {
         if (toCheck == this) {
            throw context.createError(getSourceLocation(),
                NdStrings.getString("CyclicParentRelationshipHasBeen"));
         }
         toCheck = toCheck.parent;
      }
   }

   // Set the unique parent of this class.
   public final void setParent(RuleCompilerBase context,
                               AbstractClassDefinition parent) throws NdModelException {
      checkCyclicParent(context, parent);
      this.parent = parent;
      // The parent must not be null. The property scope is replaced by a new one chained to the
      // new parent's scope.
      this.propertyScope = new NamespaceScope(
                          getAgent(),
                          ((NdClass) parent).propertyScope,
                          this);
   }

   // Set the initializer of this class.
   public final void setInitializer(
      RuleCompilerBase context, Statement initializer)
   {
      this.initializer = initializer;
   }

   // Get the root alpha node or null if there is none.
   public final AlphaNode getFirstAlphaNode()
   {
      return firstAlphaNode;
   }

   // Set the first internal alpha node.
   public final void setFirstAlphaNode(AlphaNode node)
   {
      this.firstAlphaNode = node;
   }

   // Get the next sequence number.
   int nextSequence()
   {
      // Pre-increment: after clearReferences resets the counter to 0, the first number handed out
      // is 1.
      return ++sequence;
   }

   // Get the first object in this class.
   public final NdObject getFirstInstance()
   {
      return firstInstance;
   }

   // Get the last object in this class.
   public final NdObject getLastInstance()
   {
      return lastInstance;
   }

   // Get the next object in this class.
   public final NdObject getNextInstance(NdObject obj)
   {
      // Returns null after the last instance, whatever the object links to next.
      if(obj == lastInstance) return null;
      return obj.getNextObject();
   }

   // Activates the alpha nodes of this class, its interfaces
   // and its ancestors.
   void activateNodes(RuleActivation evalContext)
   {
      if (firstAlphaNode != null)
      {
        // Own alpha node first, then the interfaces (each with its own interfaces and parents),
        // then the parent chain; a class reached by more than one path is activated each time.
        firstAlphaNode.activate2(evalContext);
      }

      activateInterfaces(evalContext);

      if (parent != null) {
         parent.activateNodes(evalContext);
      }
  }


  void activateInterfaces(RuleActivation evalContext)
  {
      for (int i = 0; i < declaredInterfaces.length; i++) {
         declaredInterfaces[i].activateNodes(evalContext);
      }
  }


  // Clears the instance references and the property event handlers.
  final void clearReferences() {
   staticObject = null;
   firstInstance      = null;
   lastInstance       = null;
   sequence    = 0;

   // The value and $items properties can lie outside ownProperties, since both are created with
   // addToProperties false. They are cleared separately, but only if the loop did not already
   // clear them.
   boolean valueCleared = false;
   boolean itemsCleared = false;
   for (int i = 0; i < ownProperties.length; i++) {
      ownProperties[i].clearEventHandlers();
      if (ownProperties[i] == declaredValueProperty) {
         valueCleared = true;
      }
      else if (ownProperties[i] == declaredItemsProperty) {
         itemsCleared = true;
      }
   }
   if (declaredValueProperty != null && !valueCleared) {
      declaredValueProperty.clearEventHandlers();
   }
   if (declaredItemsProperty != null && !itemsCleared) {
      declaredItemsProperty.clearEventHandlers();
   }
}

  final String describeValues(Object[] values)
  {
    // Ancestors' values come first. values is indexed by slot, and UNKNOWN values are left out.
    String desc = (parent == null ? "" : parent.describeValues(values));
    for (int i = 0; i < ownProperties.length; i++)
      {
        Object val = values[getPropertySlot(ownProperties[i])];
        if (val != NdValueException.UNKNOWN)
          desc = desc + " " + ownProperties[i] + "=" + val;
      }

    return desc;
  }

  private String externalUnavailableMessage(
    NdExternalTypeDescriptor desc, String propertyName)
  {
    return NdStrings.getFormattedTriple("ExternalClassIsNotAvailableFor",
     propertyName, TypeDescriptionFormatter.getTypeName(desc),
     TypeDescriptionFormatter.getProviderName(desc));
  }

  private String prefixMessage(String message)
  {
    return toString() + ": " + message;
  }

  final AbstractClassDefinition getParentClass()
  {
    return parent;
  }

  final NamespaceScope getPropertyScope()
  {
    return propertyScope;
  }

  final NdProperty[] getOwnProperties()
  {
    return ownProperties;
  }

  final NdObject peekFirstInstance() { return firstInstance; }

  final NdObject peekLastInstance()
  {
    return lastInstance;
  }

  final NdObject peekStaticObject()
  {
    return staticObject;
  }

  final int getFactBase()
  {
    return factBase;
  }

  final NdProperty peekValueProperty()
  {
    return declaredValueProperty;
  }

  final void setStaticObject(NdObject o)
  {
   staticObject = o;
  }

  final void setFirstInstance(NdObject o)
  {
   firstInstance = o;
  }

  final void setLastInstance(NdObject o)
  {
   lastInstance = o;
  }

  final void setSystem(boolean b)
  {
    system = b;
  }

  public final boolean isSystem()
  {
    return system;
  }

  void traceHierarchy(String prefix)
  {
     NdBaseObject.trace(prefix + "class " + this);
     if (declaredInterfaces.length > 0) {
        NdBaseObject.trace(prefix + "interfaces: " + NdBaseObject.niceString(declaredInterfaces));
     }
     if (parent != null)
     {
        NdBaseObject.trace(prefix + "parent:");
        parent.traceHierarchy(prefix + "  ");
     }
  }

  void initNewInstanceMethod(RuleCompilerBase context, int maxCardinality)
  {
    // maxCardinality becomes the length passed to the factory, and -1 means no factory at this
    // level. Such classes are marked system. The factory is newInstance(int, int, Class), and its
    // absence or ambiguity only trips an assertion.
    newInstanceIndex = maxCardinality;
  this.system = true;
  NdExternalClass cls = getExternalClass();
  NdBaseObject.assert_(cls != null);
  try
  {
   // Try to get Factory method with specific limit and type
   newInstanceMethod = cls.lookupMethod(context.getExternalClassMapper(), "newInstance",
       new NdExternalTypeDescriptor[]
       {
          NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER,
          NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER,
          NdAdvisorExternalJavaTypeDescriptor.createInstance(Class.class)
       });
   NdBaseObject.assert_(newInstanceMethod != null);
  }
  catch (NoSuchMethodException e)
  {
   // The factory method is expected to exist
   NdBaseObject.assert_(false);
  }
  catch (NdAmbiguousMethodException e)
  {
   // Multiple choices
   NdBaseObject.assert_(false);
  }
  }

  private boolean hasNewInstanceMethod() {
  boolean res = false;
  for (NdClass nc = this; nc != null; nc = nc.parent) {
   if (nc.newInstanceIndex >= 0) {
    res = true;
    break;
   }
  }
  return res;
  }

  private static Class unwrapPrimitiveClass(Class cls) throws InvocationTargetException
  {
    if (NdAdvisorPrimitiveJavaTypeDescriptor.isAdvisorPrimitiveType(cls)) {
   // Use NdAdvisorPrimitiveJavaTypeDescriptor to get the primitive class
   // associated with this primitive
   try {
    // An advisor primitive type is replaced by the Java primitive class held in its public static
    // TYPE field, as with the standard wrappers; without that field the class is returned
    // unchanged.
    Field field =
     cls.getField("TYPE");
    NdBaseObject.assert_(field != null);
    cls = (Class) field.get(null);
   }
   // These exceptions should not ever be raised
   catch (NoSuchFieldException ex) { }
   catch (IllegalArgumentException ex) {
    throw new InvocationTargetException(ex);
   }
   catch (IllegalAccessException ex) {
    throw new InvocationTargetException(ex);
   }
    }
    return cls;
  }

  private static Class arrayClassFor(NdExternalTypeDescriptor desc, Class cls, int limit)
       throws InvocationTargetException
  {
    Class primitiveCls = cls;
    // Array and indexed-collection types become array classes of their unwrapped element types,
    // recursively, and anything else becomes its primitive class if it has one. limit only sizes a
    // throwaway array and does not change the class, but it must not be negative. If Integer
    // counts as an advisor primitive, Integer[] maps to int[].
    if (primitiveCls.isArray()) {
   Class containedCls = unwrapPrimitiveClass(primitiveCls.getComponentType());
   NdExternalTypeDescriptor containedDesc = NdAdvisorExternalJavaTypeDescriptor.createInstance(containedCls);
   Class componentType = arrayClassFor(containedDesc, containedCls, limit);
   primitiveCls = Array.newInstance(componentType, limit).getClass();
    } else if (primitiveCls.equals(NdIndexedCollection.class) &&
          desc instanceof NdExternalCollectionTypeDescriptor) {
   // Retrieve the java type so it can get the correct array class
   NdExternalTypeDescriptor containedDesc =
      ((NdExternalCollectionTypeDescriptor)desc).getContainedTypeDescriptor();
   Class containedCls = Object.class;
   if (containedDesc instanceof NdExternalJavaType) {
    containedCls = ((NdExternalJavaType)containedDesc).getJavaClass();
    containedCls = unwrapPrimitiveClass(containedCls);
   }
   // we have the contained class, now get the array class modifier
   Class componentType = arrayClassFor(containedDesc, containedCls, limit);
   primitiveCls = Array.newInstance(componentType, limit).getClass();
    }
    primitiveCls = unwrapPrimitiveClass(primitiveCls);
    return primitiveCls;
  }

  public static Class getContainedJavaType(NdExternalTypeDescriptor descriptor)
       throws InvocationTargetException
  {
    // Non-Java descriptors map to Object; the length 1 passed on has no effect on the resulting
    // class.
    Class cls = Object.class;
    // Use the Java class of a Java type descriptor
    if (descriptor instanceof NdExternalJavaType) {
   Class containedCls =
      ((NdExternalJavaType)descriptor).getJavaClass();
   cls = arrayClassFor(descriptor, containedCls, 1);
    }
    return cls;
  }

  private NdObject instantiateCollection(
   RuleActivation evalContext, NdExternalClass supportedType)
    throws IllegalAccessException, IllegalArgumentException,
     InvocationTargetException, NdIllegalReturnValueException
  {
    // Get length to make new, search for an inherited value
    int limit = newInstanceIndex;
    NdExternalMethodInvoker newInstanceMethod = this.newInstanceMethod;
    NdClass parent = this.parent;
    // The nearest ancestor with a cardinality supplies both the length and the factory.
    // hasNewInstanceMethod has already established that one exists, so the walk stays on the
    // chain.
    while (limit == -1) {
   limit = parent.newInstanceIndex;
   newInstanceMethod = parent.newInstanceMethod;
   parent = parent.parent;
    }
    NdExternalTypeDescriptor internalType =
      supportedType.getImplementationClass();
    // The factory receives the length and a minimum of 0 as Longs, plus the wrapped element class,
    // with no target object.
    int min = 0;
    NdBaseObject.assert_(internalType instanceof NdExternalCollectionTypeDescriptor);
    // Get class of the contained elements to create the array of the correct type
    NdExternalTypeDescriptor containedDescriptor = ((NdExternalCollectionTypeDescriptor)internalType).getContainedTypeDescriptor();
    Class containedCls = Object.class;
    if (containedDescriptor instanceof NdExternalJavaType) {
   Class containedInternalCls =
    ((NdExternalJavaType)containedDescriptor).getJavaClass();
   containedCls = arrayClassFor(containedDescriptor, containedInternalCls, limit);
    }
    // Wrap the class so it can be passed to the factory method
    Object cc = new WrappedExternalObject(getAgent(), containedCls);
    // Set the array indexes
    Object obj = newInstanceMethod.invoke(getAgent(),
                    null, new Object[] { new Long(limit),
                                   new Long(min),
                                       cc});
    NdObject retObj = (NdObject)obj;
    // The returned object is reclassified as this class even if the factory came from an ancestor,
    // and a static class keeps it as its static object.
    retObj.changeClass(this);
    if (this instanceof NdStaticObjectClass) {
      staticObject = retObj;
    }
    retObj.initializeObject(evalContext);
    return retObj;
  }
}
