package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.rules.DescriptionException;
import COM.zenvenix.objects.rules.Entity;

/**
 ** This class represents a base type indexed by a list of index types, some of
 ** which may be optional.
 */
public final class IndexedType extends NdType implements DescriptionFactory
{
    // Fields /////////////////////////////////////////////////////////////////

    /**
     ** The generically-named type of this indexed type.
     */
    private NdType baseType;

    /**
     ** The index types to this value type.
     */
    private NdType[] indexTypes;

    // Field Access ///////////////////////////////////////////////////////////

    /**
     ** Get the generic type of this indexed type.
     */
    public NdType getBaseType()
    {
	return(baseType);
    }

    /**
     ** Get the index types of this indexed type.
     */
    public NdType[] getIndexTypes()
    {
	return(indexTypes);
    }

    /**
     ** Flags indicating which indexes are optional.
     */
    private boolean[] optionalFlags;

    /**
     ** Flags indicating which indexes are optional.
     */
    public boolean[] getOptionalFlags()
    {
	return(optionalFlags);
    }

    // Construction ///////////////////////////////////////////////////////////

    /**
     ** Construct a new named indexed type in a namespace.
     **
     ** @param namespace The namespace the type belongs to.
     **
     ** @param range The source span for error reporting.
     **
     ** @param name The name of the type.
     */
    private IndexedType(NamespaceScope namespace, FrameContext range, String name,
			NdType baseType, NdType[] indexTypes, boolean[] optionalFlags)
	throws NdModelException
    {
	super(namespace, range, name);
	this.baseType = baseType;
	this.indexTypes = indexTypes;
	this.optionalFlags = optionalFlags;
    }

    // Kind Name //////////////////////////////////////////////////////////////

    /**
     ** Get the name of this kind of item.
     **
     ** @return Return "indexed type" as the kind of item this is.
     */
    String getKindName()
    {
	return("indexed type");
    }

    // Decoding ///////////////////////////////////////////////////////////////

    /**
     ** Get this indexed type as an NdIndexedType.
     */
    public final IndexedType asNdIndexedType()
    {
	return(this);
    }

    // Resolution /////////////////////////////////////////////////////////////

    /**
     ** There is actually no reference resolution needed to be done for this kind of type.
     */
    void resolveReferences()
    {}

    /**
     ** Indexed types hold no references to clear either.
     */
    void clearReferences()
    {}

    /**
     ** Get any external class associated with this item; indexed types have none.
     */
    public final NdExternalClass getExternalClass()
    {
	return(null);
    }

    // Lookup /////////////////////////////////////////////////////////////////

    /**
     ** This is a utility static method for IndexedType that starts with a
     ** generic type and a list of index types and constructs a corresponding name for
     ** the new indexed type.
     **
     ** @param baseType The base type for this indexed type.
     **
     ** @param indexTypes The index types for this indexed type.
     **
     ** @param optionalFlags Flags for each individual index type indicating whether
     **                      or not the index is optional.
     */
    private static String buildName(NdType baseType,
				    NdType[] indexTypes,
				    boolean[] optionalFlags)
    {
	String name;

	name = new StringBuffer().append(baseType).append("[").toString();
	for (int i=0; i<indexTypes.length; i++)
	    {
		if (i>0)
		    name = new StringBuffer(name).append(",").toString();
		if (optionalFlags[i])
		    name = new StringBuffer(name).append("?").toString();
		name = new StringBuffer(name).append(indexTypes[i]).toString();
	    }
	name = new StringBuffer(name).append("]").toString();
	return(name);
    }

    /**
     ** This is a utility static method of IndexedType that creates a new indexed type
     ** or finds an existing indexed type in the namespace, depending on what is in the
     ** given namespace.
     **
     ** @param namespace The namespace to look up the existing type in, or add a new
     **                  type to.
     **
     ** @param range The source span for error reporting.
     **
     ** @param baseType The type being indexed.
     **
     ** @param indexTypes The types used as indices.
     **
     ** @param optionalFlags Flags indicating which indexes are optional.
     */
    static IndexedType findOrCreate(NamespaceScope namespace, FrameContext range,
				    NdType baseType,
				    NdType[] indexTypes,
				    boolean[] optionalFlags)
	throws NdModelException
    {
	String name;
	IndexedType type;
	NdNamedItem item;

	name = buildName(baseType, indexTypes, optionalFlags);
	item = namespace.lookupItem(name, true);
	type = item == null ? null : item.asNdIndexedType();
	if (type == null)
	    type = new IndexedType(namespace, range, name, baseType, indexTypes, optionalFlags);
	return(type);
    }

    // Description ////////////////////////////////////////////////////////////

    /**
     ** Create a description of this indexed type.
     */
    public Entity createDescription(DescriptionBuilder builder)
	throws DescriptionException
    {
	return(builder.skipAlias(this));
    }
}
