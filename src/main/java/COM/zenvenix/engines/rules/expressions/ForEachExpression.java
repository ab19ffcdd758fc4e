/*
 * Compiles and runs a for-each statement over either the values of a collection expression or the
 * live instances of a class. The constructor checks that the collection is usable, or that the
 * variable type is a class when there is no collection, and builds a CollectionEnumerator for the
 * collection case. compute chooses the path based on whether a collection is present. Both paths
 * gather every element first, then evaluate the optional condition and the body in a derived
 * RuleActivation for each element, releasing it afterwards. rewrite creates a copy only when a
 * sub-statement changes.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalCollectionClass;
import COM.zenvenix.objects.base.NdExternalCollectionTypeDescriptor;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * for each ( %NdType%[, %IterableExpression%[, such that %BooleanExpression%]]
 * : %StatementList% )
 */

final
class ForEachExpression extends Statement {

    /**
     * Loop variable type; when collection is null it must be an AbstractClassDefinition, and that
     * class's instances are scanned.
     */
    private NdType varType;
    /**
     * Optional filter; when it is null, every element runs the body.
     */
    private Statement condition;
    /**
     * Optional; null selects the instance scan instead of enumeration.
     */
    private Statement collection;
    private Statement body;
    /**
     * Set by the public constructor exactly when collection is non-null; the private copy
     * constructor takes it from its caller.
     */
    private CollectionEnumerator enumerator;


    /**
     * This requires the collection expression's class to be an external collection class whose
     * contained type is assignable to itemType. Otherwise it throws an NdModelException at span.
     */
    static void
    checkIterable(
        ExpressionCompiler compiler,
        FrameContext span,
        NdType itemType,
        Statement collectionExpr)
    throws NdModelException
    {
        // This looks at the class's own external class, whereas CollectionEnumerator goes through
        // the class's collection class.
        NdClass nc = collectionExpr.getType().asNdClass();
        NdExternalClass eclass
            = nc == null ? null : nc.getExternalClass();

        if (eclass == null
            || false == (eclass instanceof NdExternalCollectionClass))
        {
            throw compiler.createError(
                span,
                NdStrings.formatOne("IsNotACollection", collectionExpr));
        }

        NdExternalCollectionTypeDescriptor ctd
            = (NdExternalCollectionTypeDescriptor)
                eclass.getImplementationClass();

        NdType valueType = compiler.lookupTypeFor(
            ctd.getContainedTypeDescriptor());

        // A null element type is rejected here with the same NotAssignableFromCollectionType error
        // as an incompatible one.
        if (valueType == null
            || false == valueType.isAssignableTo(itemType))
        {
            throw compiler.createError(span,
                NdStrings.formatTwo(
                    "NotAssignableFromCollectionType",
                    itemType,
                    valueType));
        }
    }


    /**
     * Shared by both constructors so the three sub-statements are adopted the same way; varType is
     * stored as given.
     */
    private void
    initFields(
        NdType varType,
        Statement condition,
        Statement collection,
        Statement body)
    {
        this.varType = varType;
        this.condition = adopt(condition);
        this.collection = adopt(collection);
        this.body = adopt(body);
    }


    ForEachExpression(
        ExpressionCompiler compiler,
        FrameContext span,
        NdType varType,
        Statement condition,
        Statement collection,
        Statement body)
    throws NdModelException
    {
        super(span, compiler.getVoidType());

        // Without a collection the loop can only scan instances, so varType must be a class
        // definition; with a collection, any assignable type is allowed.
        if (false == (varType instanceof AbstractClassDefinition)
            && collection == null)
        {
            throw compiler.createError(
                span,
                NdStrings.formatOne("CannotIterate", varType));
        }

        // checkIterable runs before any field is set, so an unusable collection throws before
        // anything is adopted.
        if (collection != null)
            checkIterable(compiler, span, varType, collection);

        initFields(varType, condition, collection, body);

        if (collection != null)
        {
            this.enumerator = new CollectionEnumerator(
                compiler,
                span,
                collection,
                varType);
        }
        else
        {
            this.enumerator = null;
        }
    }


    /**
     * Used only by rewrite; it reuses the source's varType and takes the enumerator passed in.
     */
    private ForEachExpression(
        ForEachExpression src,
        Statement condition,
        Statement collection,
        Statement body,
        CollectionEnumerator enumerator)
    {
        super(src);

        this.initFields(
            src.varType,
            condition,
            collection,
            body);

        this.enumerator = enumerator;
    }


    final String
    describe()
    {
        // The optional parts are joined through concatWith, with " in " and " such that " as their
        // lead-ins.
        return
            "for each "
            + this.varType
            + concatWith(" in ", this.collection)
            + concatWith(" such that ", this.condition)
            + " "
            + this.body;
    }


    final boolean
    isEqualTo(Statement other)
    {
        if (false == (other instanceof ForEachExpression))
            return false;

        ForEachExpression feOther = (ForEachExpression)other;

        // varType is compared by identity. The optional parts and the enumerator use areEqual, and
        // the body uses isEqualTo.
        if (varType != feOther.varType
            || false == NdBaseObject.areEqual(condition, feOther.condition)
            || false == NdBaseObject.areEqual(collection, feOther.collection)
            || false == body.isEqualTo(feOther.body)
            || false == NdBaseObject.areEqual(enumerator, feOther.enumerator))
            return false;

        return true;
    }


    public final Statement
    rewrite(ExpressionSubstitution substitution)
    {
        // The optional condition and collection go through rewriteNullable; the body is always
        // present and is rewritten directly.
        Statement newCondition
            = rewriteNullable(substitution,  condition);

        Statement newCollection =
            rewriteNullable(substitution, collection);

        Statement newBody =
            body.rewrite(substitution);

        // These are identity checks; if no part changed, this node is returned and no copy is
        // made.
        if (newCondition == condition
            && newCollection == collection
            && newBody == body)
        {
            return this;
        }

        // The existing enumerator is passed along unchanged, even when newCollection differs from
        // collection.
        return new ForEachExpression(
            this, newCondition, newCollection, newBody, enumerator);
    }


    private void
    runBodyForObject(RuleActivation ll, NdObject value)
        throws NdValueException
    {
        //  Skip system objects.
        if (value != null) {
            // A null value passes through; only non-null system objects are skipped.
            if (value.isSystem()) {
                return;
            }
        }

        RuleActivation ll2 = ll.withInstance(value);
        // The context is released on normal exit and on any Exception, but an Error sets this flag
        // to false, so release is not called before the Error propagates.
        boolean releaseContext = true;

        try
        {
            // With a null condition the body always runs; otherwise it runs only when isTrue holds
            // in the per-element context.
            if (condition == null || condition.isTrue(ll2))
                body.evaluate(ll2);
        }
        catch (Error e)
        {
            releaseContext = false;
            throw e;
        }
        finally
        {
            if (releaseContext)
                ll2.release();
        }
    }


    /**
     * Works like runBodyForObject but binds a plain value through withValue, and applies no
     * system-object filter because the value need not be an NdObject.
     */
    private void
    runBodyForValue(RuleActivation ll, Object value)
        throws NdValueException
    {
        RuleActivation ll2 = ll.withValue(value);
        boolean releaseContext = true;

        try
        {
            if (condition == null || condition.isTrue(ll2))
                body.evaluate(ll2);
        }
        catch (Error e)
        {
            releaseContext = false;
            throw e;
        }
        finally
        {
            if (releaseContext)
                ll2.release();
        }
    }


    private Object
    iterateInstances(RuleActivation ll)
        throws NdValueException
    {
        // The cast holds because the constructor rejects a non-class varType when there is no
        // collection.
        NdClass ncTarget
            = (AbstractClassDefinition)varType;

        Enumeration values = null;

        // For a concrete class, the instance chain is copied into a vector in chain order, leaving
        // out system objects.
        if (!ncTarget.isInterface()) {
            Vector vector = new Vector();
            for (NdObject obj
                     = ncTarget.getFirstInstance();
                 obj != null;
                 obj = ncTarget.getNextInstance(obj))
            {
                if (!obj.isSystem()) {
                    vector.addElement(obj);
                }
            }
            values = vector.elements();
        } else {
            // For an interface, instances of every implementation class go into a Hashtable keyed
            // by the object itself, so an object reached from two implementation classes is
            // visited once; Hashtable enumeration order is unspecified.
            Hashtable hashtable = new Hashtable();
            NdClass[] implClasses
                = ncTarget.getImplementationClasses();
            for (int i = 0;
                 i < implClasses.length;
                 ++i)
            {
                NdClass nc = implClasses[i];
                for (NdObject obj
                         = nc.getFirstInstance();
                     obj != null;
                     obj = nc.getNextInstance(obj))
                {
                    if (!obj.isSystem()) {
                        hashtable.put(obj, obj);
                    }
                }
            }
            values = hashtable.elements();
        }

        // The snapshot is taken before any body runs, so instances created by the body are not
        // visited, and isAlive skips objects that stopped being alive after the snapshot was
        // taken.
        while (values.hasMoreElements())
        {
            NdObject value = (NdObject)values.nextElement();

            if (value.isAlive()) {
                runBodyForObject(ll, value);
            }
        }

        return null;
    }


    private Object
    iterateCollection(RuleActivation ll)
        throws NdValueException
    {
        // The collection is evaluated in the caller's context; withOwnership then derives the
        // context used for the rest of the loop, which is released at the end.
        NdObject collectionInstance = (NdObject)collection.evaluate(ll);
        ll = ll.withOwnership();
        boolean releaseContext = true;

        try
        {
            Vector objects = null;
            Vector valueObjects = null;

            NdObject enumInstance = (NdObject)
                this.enumerator.getEnumerationMethod2().invoke(
                    getAgent(), ll, collectionInstance, new Object[0]);

            // Marking the enumeration object as system keeps it out of scans that skip system
            // objects, such as iterateInstances.
            enumInstance.setSystem(true);

            // The loop continues only while hasNext returns the Boolean.TRUE instance itself,
            // because this test is a reference comparison.
            while (this.enumerator.getHasNextMethod().invoke(
                        getAgent(), ll, enumInstance, new Object[0]) == Boolean.TRUE)
            {
                // Class-typed loops keep NdObject results in objects; all others keep raw values
                // in valueObjects. Each vector is created on its first element, so an empty
                // collection leaves both null and the body never runs.
                if (varType instanceof AbstractClassDefinition)
                {
                    NdObject nextInstance = (NdObject)
                        this.enumerator.getNextMethod().invoke(
                            getAgent(), ll, enumInstance, new Object[0]);

                    if (objects == null)
                        objects = new Vector();

                    objects.addElement(nextInstance);
                }
                else
                {
                    Object nextValue =
                        this.enumerator.getNextMethod().invoke(
                            getAgent(), ll, enumInstance, new Object[0]);

                    if (valueObjects == null)
                        valueObjects = new Vector();

                    valueObjects.addElement(nextValue);
                }
            }

            // All elements are fetched before the body runs, so the body works through a fixed
            // list even if it alters the collection.
            if (varType instanceof AbstractClassDefinition)
            {
                if (objects != null)
                {
                    Enumeration enumObjects = objects.elements();

                    while (enumObjects.hasMoreElements())
                    {
                        NdObject obj = (NdObject)enumObjects.nextElement();
                        // Unlike the instance scan, elements here are not filtered by isAlive;
                        // runBodyForObject still skips system objects.
                        runBodyForObject(ll, obj);
                    }
                }
            }
            else
            {
                if (valueObjects != null)
                {
                    Enumeration enumObjects = valueObjects.elements();

                    while (enumObjects.hasMoreElements())
                    {
                        Object value = enumObjects.nextElement();
                        runBodyForValue(ll, value);
                    }
                }
            }
        }
        catch (Error e)
        {
            releaseContext = false;
            throw e;
        }
        finally
        {
            if (releaseContext)
                ll.release();
        }

        return null;
    }


    final Object
    compute(RuleActivation ll) throws NdValueException
    {
        // A non-null collection means the constructor built an enumerator, so the enumeration path
        // can use it.
        if (this.collection != null)
        {
            return iterateCollection(ll);
        }
        else
        {
            return iterateInstances(ll);
        }
    }


    public boolean
    checkReturn(ExpressionCompiler compiler, boolean ignore)
        throws NdModelException
    {
        // The body is checked with false whatever this call was given. A for-each never counts as
        // returning, so with ignore true it raises missingReturnError, and otherwise it reports
        // false.
        this.body.checkReturn(compiler, false);

        if (ignore)
            throw compiler.missingReturnError(this);

        return false;
    }


    final NdType
    getVarType()
    {
        return varType;
    }


    final Statement
    getCondition()
    {
        return condition;
    }


    final Statement
    getCollection()
    {
        return collection;
    }


    final Statement
    getBody()
    {
        return body;
    }


    public VisitResult
    accept(DescriptionBuilder adapter)
    {
        return ExpressionConverter
            .convertForEach(this, adapter);
    }
}
