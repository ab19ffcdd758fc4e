/*
 * Builds and evaluates a boolean test that counts how many elements satisfy a predicate, after an
 * optional filter, over a collection or, when no collection is given, over every non-system
 * instance of a class. The constructor checks the element type and folds any class scope into the
 * filter. Rewrite and substitute produce copies that share the same iterator. Compute walks the
 * elements under per-element activations, then turns the true and false counts into a result using
 * the code from getComparisonCode. Negation is kept as a flag that only changes that code.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.Token;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.rete.ReteRuleCompiler;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A quantifier expression (<tt>all <i>x</i> in <i>e</i> satisfies <i>b</i></tt>) represents a test of the property that 
 * all of, at least one of, or a counted number of a collection of objects satisfy a condition.
 */

public final class Quantifier extends Statement
{
	/**
	 * Without a collection, only a class-definition element type is accepted, because compute then
	 * walks the class's instances; any other type fails construction. With a collection, a scope
	 * statement from the compiler, when there is one, is and-ed in front of any given filter.
	 */
	Quantifier(ExpressionCompiler compiler, FrameContext span, int kind, int count, NdType elementType, Statement filter,
		Statement collection, Statement predicate) throws  NdModelException
	{
		super(span, compiler.getBooleanType());
		this._kind = kind;
		this._count = count;
		this._elementType = elementType;
		this._filter = adopt(filter);
		this._collection = adopt(collection);
		this._predicate = adopt(predicate);
		if (!(elementType instanceof AbstractClassDefinition) && collection == null)
			throw compiler.createError(span, NdStrings.formatOne("CannotIterate", elementType));
		if (this._collection != null)
		{
			this._iterator = new CollectionEnumerator(compiler, span, this._collection, elementType);
			if (elementType instanceof AbstractClassDefinition)
			{
				Statement scopeMethod = compiler.withClassScope(span, (AbstractClassDefinition)elementType, this._collection);
				if (scopeMethod != null)
				{
					if (this._filter != null)
						this._filter = adopt(scopeMethod.and(this._filter));
					else
						this._filter = adopt(scopeMethod);
				}
			}
		}
	}

	/**
	 * Copies the kind, count, element type and negation flag from oldQ and takes the new operands;
	 * the iterator is passed in, so copies share it.
	 */
	private Quantifier(Quantifier oldQ, Statement filter, Statement collection, Statement predicate, CollectionEnumerator iterator)
	{
		super(oldQ);
		this._kind = oldQ._kind;
		this._count = oldQ._count;
		this._elementType = oldQ._elementType;
		this._negated = oldQ._negated;
		this._filter = adopt(filter);
		this._collection = adopt(collection);
		this._predicate = adopt(predicate);
		this._iterator = iterator;
	}

	final String describe()
	{
		String s = Token.tokenText(this._kind);
		// Kind 65 is printed without its count; every other kind shows the count after the token
		// text.
		if (this._kind != 65)
			s += " " + this._count;
		s += " " + this._elementType;
		s += concatWith(" in ", this._collection);
		s += concatWith(" such that ", this._filter);
		s += concatWith(" satisfies ", this._predicate);
		return s;
	}

	final boolean isEqualTo(Statement oldE)
	{
		if (!(oldE instanceof Quantifier))
			return false;
		Quantifier b = (Quantifier)oldE;
		// Element types are compared by identity and operands with areEqual, and the negation
		// flags must also match.
		if (this._kind != b._kind || this._elementType != b._elementType || this._count != b._count ||
			!NdBaseObject.areEqual(this._filter, b._filter) || !NdBaseObject.areEqual(this._collection, b._collection) ||
			!NdBaseObject.areEqual(this._predicate, b._predicate) || !NdBaseObject.areEqual(this._iterator, b._iterator) || this._negated != b._negated)
			return false;
		return true;
	}

	/**
	 * Returns the comparison code of this quantifier as if it were a relational operator.
	 */
	public final int getComparisonCode()
	{
		// Each kind maps to one of two codes chosen by the negation flag: kinds 65 and 68 give 20
		// or 21, kind 66 gives 24 or 23, and kind 67 gives 22 or 25. Any other kind is an internal
		// error.
		switch (this._kind)
		{
			case 65: case 68:
			return this._negated ? 21 : 20;
			case 66:
			return this._negated ? 23 : 24;
			case 67:
			return this._negated ? 25 : 22;
			default:
			throw NdBaseObject.internalError("bad op");
		}
	}

	final Quantifier negate()
	{
		// Builds a copy so this quantifier stays unchanged; only the copy's flag is flipped, so
		// negating twice restores the original code.
		Quantifier b = new Quantifier(this, this._filter, this._collection, this._predicate, this._iterator);
		b._negated = !this._negated;
		return b;
	}

	public Quantifier substitute(ExpressionSubstitution subst)
	{
		Statement filter = rewriteNullable(subst, this._filter);
		Statement collection = rewriteNullable(subst, this._collection);
		Statement predicate = rewriteNullable(subst, this._predicate);
		// Operands are compared by identity, so an unchanged tree returns this node instead of a
		// new one.
		if (this._filter == filter && this._collection == collection && this._predicate == predicate)
			return this;
		return new Quantifier(this, filter, collection, predicate, this._iterator);
	}

	public final Statement rewrite(ExpressionSubstitution subst)
	{
		// The Rete compiler handles quantifiers itself and needs a class element type, which the
		// assertion checks; every other substitution just rewrites the operands.
		if (subst instanceof ReteRuleCompiler)
		{
			NdBaseObject.assert_(this._elementType instanceof AbstractClassDefinition);
			return ((ReteRuleCompiler)subst).visitQuantified(this);
		}
		return substitute(subst);
	}

	final Object compute(RuleActivation activation) throws  NdValueException
	{
		int trueCount = 0;
		int falseCount = 0;
		int undefinedCount = 0;

		int cmp = this.getComparisonCode();
		int effectiveCount = this._count;
		// Codes 25 and 23 are folded into 24 and 22 by shifting the count, so the loops and the
		// switch below handle only 20, 21, 22 and 24. For example, code 25 with count 3 is tested
		// as code 24 against 4, needing at least 4 passing elements, and code 23 with count 3
		// becomes code 22 against 2.
		if (cmp == 25)
		{
			cmp = 24;
			effectiveCount++;
		}
		else if (cmp == 23)
		{
			cmp = 22;
			effectiveCount--;
		}

		// Test each element in the collection.
		// An activation is not released when an Error passes through.

		if (this._collection == null)
		{
			Enumeration enumerator = null;
			NdClass elementType = (AbstractClassDefinition)this._elementType;
			if (elementType.isInterface())
			{
				// Keying a Hashtable by the instance keeps each instance once, even if several
				// implementation classes yield it, and leaves out instances flagged system. The
				// order of its elements is not the order of the walk.
				Hashtable set = new Hashtable();
				NdClass[] implList = elementType.getImplementationClasses();
				for (int c = 0; c < implList.length; c++)
				{
					NdClass cls = implList[c];
					NdObject instance = cls.getFirstInstance();
					while (instance != null)
					{
						if (!instance.isSystem())
							set.put(instance, instance);
						instance = cls.getNextInstance(instance);
					}
				}
				enumerator = set.elements();
			}
			else
			{
				// Instances are gathered into a Vector, in getNextInstance order, before any
				// filter or predicate runs on them.
				Vector vec = new Vector();
				NdObject instance = elementType.getFirstInstance();
				while (instance != null)
				{
					if (!instance.isSystem())
						vec.addElement(instance);
					instance = elementType.getNextInstance(instance);
				}
				enumerator = vec.elements();
			}
			while (enumerator.hasMoreElements())
			{
				RuleActivation subA = activation.withInstance((NdObject)enumerator.nextElement());
				// The flag lets the finally release subA on normal exit, on continue, on the early
				// return and on NdValueException; the catch clears it only for an Error.
				boolean releaseSub = true;
				try
				{
					// Elements the filter rejects are counted neither true nor false.
					if (this._filter != null && !this._filter.isTrue(subA))
						continue;
					if (this._predicate.isTrue(subA))
						trueCount++;
					else
						falseCount++;
					// For code 24 the answer is TRUE as soon as enough elements pass, so the
					// remaining elements are not evaluated.
					if (cmp == 24 && trueCount >= effectiveCount)
						return Boolean.TRUE;
				}
				catch (Error e)
				{
					releaseSub = false;
					throw e;
				}
				finally
					{ if (releaseSub) subA.release(); }
			}
		}
		else
		{
			// mainA, taken with ownership, carries the collection evaluation and every iterator
			// call. It is released in the outer finally unless an Error passes through.
			RuleActivation mainA = activation.withOwnership();
			boolean releaseMain = true;
			try
			{
				NdObject collection = (NdObject)this._collection.evaluate(mainA);
				// The iterator object comes from invoking the enumeration method on the
				// collection. It is then flagged system, the same flag that the instance walks
				// above and the element check below skip.
				Object iterator = this._iterator.getEnumerationMethod2().invoke(this.getAgent(), mainA, collection, new Object[0]);
				((NdObject)iterator).setSystem(true);
				// The hasNext result is compared by identity with Boolean.TRUE, so any other
				// returned object ends the loop.
				while (this._iterator.getHasNextMethod().invoke(this.getAgent(), mainA, iterator, new Object[0]) == Boolean.TRUE)
				{
					RuleActivation subA = null;
					if (this._elementType instanceof AbstractClassDefinition)
					{
						NdObject instance = (NdObject)this._iterator.getNextMethod().invoke(this.getAgent(), mainA, iterator, new Object[0]);
						// For class element types, system instances from the collection are
						// skipped; a null element still gets its own activation.
						if (instance != null && instance.isSystem())
							continue;
						subA = mainA.withInstance(instance);
					}
					else
					{
						// Non-class element types bind the raw value rather than an instance.
						Object value = this._iterator.getNextMethod().invoke(this.getAgent(), mainA, iterator, new Object[0]);
						subA = mainA.withValue(value);
					}
					boolean releaseSub = true;
					try
					{
						if (this._filter != null && !this._filter.isTrue(subA))
							continue;
						if (this._predicate.isTrue(subA))
							trueCount++;
						else
							falseCount++;
						if (cmp == 24 && trueCount >= effectiveCount)
							return Boolean.TRUE;
					}
					catch (Error e)
					{
						releaseSub = false;
						throw e;
					}
					finally
						{ if (releaseSub) subA.release(); }
				}
			}
			catch (Error e)
			{
				releaseMain = false;
				throw e;
			}
			finally
				{ if (releaseMain) mainA.release(); }
		}

		// Compute the result.

		if (this._kind == 65)
		{
			// For kind 65, code 20 is TRUE when at least one element passed and none failed, and
			// FALSE when any failed; code 21 gives the opposite. When nothing was counted, for
			// example with an empty collection or with every element filtered out, neither case
			// holds and UNKNOWN is thrown.
			if (cmp == 20)
			{
				if (trueCount != 0 && falseCount == 0 && undefinedCount == 0)
					return Boolean.TRUE;
				if (falseCount != 0)
					return Boolean.FALSE;
			}
			else
			{
				NdBaseObject.assert_(cmp == 21);
				if (falseCount != 0)
					return Boolean.TRUE;
				if (trueCount != 0 && falseCount == 0 && undefinedCount == 0)
					return Boolean.FALSE;
			}
			throw NdValueException.UNKNOWN;
		}

		switch (cmp)
		{
			case 20:
			// Code 20 is TRUE exactly when the number of passing elements equals effectiveCount.
			// For example, with count 2, three passing elements give FALSE. Code 21 returns the
			// inverse.
			if (trueCount == effectiveCount && undefinedCount == 0)
				return Boolean.TRUE;
			if (trueCount + undefinedCount >= effectiveCount && trueCount - undefinedCount <= effectiveCount)
				throw NdValueException.UNKNOWN;
			return Boolean.FALSE;

			case 21:
			if (trueCount == effectiveCount && undefinedCount == 0)
				return Boolean.FALSE;
			if (trueCount + undefinedCount >= effectiveCount && trueCount - undefinedCount <= effectiveCount)
				throw NdValueException.UNKNOWN;
			return Boolean.TRUE;

			case 22:
			// Code 22 is TRUE while the number of passing elements stays at or below
			// effectiveCount, so after the fold, code 23 with count 3 accepts at most 2.
			if (trueCount + undefinedCount <= effectiveCount)
				return Boolean.TRUE;
			if (trueCount > effectiveCount)
				return Boolean.FALSE;
			throw NdValueException.UNKNOWN;

			case 24:
			// When the loop has counted passing elements, any count that reached effectiveCount
			// already returned early. This check matters when nothing was counted and
			// effectiveCount is 0, which gives TRUE.
			if (trueCount >= effectiveCount)
				return Boolean.TRUE;
			if (trueCount + undefinedCount < effectiveCount)
				return Boolean.FALSE;
			throw NdValueException.UNKNOWN;

			default:
			throw NdBaseObject.internalError("bad cmp");
		}
	}

	/**
	 * Returns the type of object being tested by this expression.
	 */
	public final NdType getElementType() { return this._elementType; }
	/**
	 * Returns the quantifier kind used in this expression.
	 */
	public final int getKind() { return this._kind; }
	/**
	 * Returns the count associated with this quantifier.
	 */
	public final int getCount() { return this._count; }
	/**
	 * Returns the filter applied when iterating over a collection. This filter is used to skip elements that do not
	 * meet certain requirements.
	 */
	public final Statement getFilter() { return this._filter; }
	/**
	 * Returns the predicate run on each item in a collection. If true the element is considered to match. 
	 */
	public final Statement getPredicate() { return this._predicate; }

	public VisitResult accept(DescriptionBuilder builder)
	{
		return ExpressionConverter.convertQuantifier(this, builder);
	}

	/**
	 * A token code, also passed to Token.tokenText by describe.
	 */
	private int _kind;
	private int _count;
	private NdType _elementType;
	private Statement _filter;
	private Statement _collection;
	private Statement _predicate;
	/**
	 * Built only when a collection is given, so it is null when the quantifier walks a class's
	 * instances.
	 */
	private CollectionEnumerator _iterator;
	/**
	 * Set only through negate; it changes the comparison code and never the kind.
	 */
	private boolean _negated;
}
