/*
 * Validates at compile time that a collection expression can be enumerated, and binds the three
 * external calls that a for-each loop needs. The expression's class must lead, through its
 * collection class, to an external collection class whose contained element type is assignable to
 * the loop variable type. That class must also declare an enumeration class with next and hasNext
 * methods. At run time ForEachExpression calls the enumeration method once on the collection, then
 * alternates hasNext and next on the object it returns. Equality and hashing depend only on these
 * three calls.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalCollectionClass;
import COM.zenvenix.objects.base.NdExternalCollectionTypeDescriptor;
import COM.zenvenix.objects.base.NdExternalEnumerationClass;
import COM.zenvenix.objects.base.NdExternalMethod;
import COM.zenvenix.util.NdBaseObject;

final
class CollectionEnumerator extends NdBaseObject {

    /**
     * Asks the collection instance for its enumeration object; ForEachExpression invokes it once
     * per run, before the other two calls.
     */
    private ExternalMethodCall enumerationMethod;
    /**
     * Called on the enumeration object to fetch the next element, once hasNextMethod has reported
     * that another element remains.
     */
    private ExternalMethodCall nextMethod;
    /**
     * Called on the enumeration object before each fetch; iteration continues while it yields
     * true.
     */
    private ExternalMethodCall hasNextMethod;


    CollectionEnumerator(
        ExpressionCompiler compiler,
        FrameContext span,
        Statement collection,
        NdType varType)
    throws NdModelException
    {
        // Each step of this chain tolerates a null result, so a non-class type and a class without
        // a collection class both end in the IsNotACollection error below.
        NdClass nc = collection.getType().asNdClass();
        NdClass ncCollect =
            nc == null
                ? null
                : nc.getCollectionClass();

        NdExternalClass eclass
            = ncCollect == null
                ? null
                : ncCollect.getExternalClass();

        if (eclass == null
            || false == (eclass instanceof NdExternalCollectionClass))
        {
            throw compiler.createError(
                span,
                NdStrings.formatOne("IsNotACollection", collection));
        }

        NdExternalCollectionClass cc
            = (NdExternalCollectionClass)eclass;

        // The cast relies on an external collection class having a collection type descriptor as
        // its implementation class; its contained descriptor gives the element type.
        NdExternalCollectionTypeDescriptor ctd
            = (NdExternalCollectionTypeDescriptor)
                eclass.getImplementationClass();

        //  Require that the contained value types be assignment-compatible.
        NdType valueType = compiler.lookupTypeFor(
            ctd.getContainedTypeDescriptor());

        // The element type must be assignable to the loop variable type; otherwise the error names
        // the variable type, the element type and the collection expression.
        if (false == valueType.isAssignableTo(varType))
        {
            throw compiler.createError(
                span,
                NdStrings.formatThree(
                    "ItTypeIsNotAssignableFromCollectionType",
                    varType == null ? null : varType.getName(),
                    valueType.getName(),
                    collection));
        }

        NdExternalEnumerationClass enumClass =
            cc.getEnumerationClass();

        NdExternalMethod enumerationMethod2 =
            cc.getEnumerationMethod();

        // The enumeration class and the method that produces it are both required; if either is
        // missing, the error is the same one raised for a missing next or hasNext method.
        if (enumClass == null
            || enumerationMethod2 == null)
        {
            throw compiler.createError(
                span,
                NdStrings.formatOne("DoesNotDeclareEnumerationMethod", collection));
        }

        NdExternalMethod nextMethod2 =
            enumClass.getNextMethod();

        NdExternalMethod hasNextMethod2 =
            enumClass.getHasNextMethod();

        if (nextMethod2 == null || hasNextMethod2 == null)
        {
            throw compiler.createError(
                span,
                NdStrings.formatOne("DoesNotDeclareEnumerationMethod", collection));
        }

        // The enumeration call is bound to the collection class itself, while next and hasNext
        // below are bound to whichever class declares each of them.
        this.enumerationMethod =
            new ExternalMethodCall(
                compiler,
                span,
                eclass,
                enumerationMethod2);

        this.nextMethod =
            new ExternalMethodCall(
                compiler,
                span,
                nextMethod2.getDeclaringClass(),
                nextMethod2);

        this.hasNextMethod =
            new ExternalMethodCall(
                compiler,
                span,
                hasNextMethod2.getDeclaringClass(),
                hasNextMethod2);
    }


    ExternalMethodCall
    getEnumerationMethod2()
    {
        return this.enumerationMethod;
    }


    ExternalMethodCall
    getNextMethod()
    {
        return this.nextMethod;
    }


    ExternalMethodCall
    getHasNextMethod()
    {
        return this.hasNextMethod;
    }



    //  Object overrides.

    public int
    hashCode()
    {
        // Each hash is divided by three, with integer division, before summing; for example hashes
        // 9, 10 and 11 give 3 + 3 + 3 = 9. Equal enumerators hash alike because equals compares
        // the same three calls.
        return enumerationMethod.hashCode() / 3
            + nextMethod.hashCode() / 3
            + hasNextMethod.hashCode() / 3;
    }


    public boolean
    equals(Object other)
    {
        if (false == (other instanceof CollectionEnumerator))
            return false;

        CollectionEnumerator ceOther = (CollectionEnumerator)other;

        // This is a field-wise comparison of the three calls; ForEachExpression.isEqualTo reaches it
        // through areEqual.
        return
            enumerationMethod.equals(ceOther.enumerationMethod)
            && nextMethod.equals(ceOther.nextMethod)
            && hasNextMethod.equals(ceOther.hasNextMethod);
    }
}
