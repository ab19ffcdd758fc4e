/*
 * Turns a tree of rule Statement objects into a tree of VisitResult nodes, using one static
 * convert method for each statement kind. Work enters through convertValue, which calls the
 * statement's accept with the DescriptionBuilder. Accept calls back the matching converter here,
 * as TypeConvertedValue.accept does with convertTypeConverted, so conversion recurses down the
 * children. Named items such as classes, variables, properties and types become
 * TypedEntityExpression references built by toEntityReference, which asks the builder for entities
 * or types. Composite statements become ExpressionNode, StatementExpression or TestExpression
 * nodes whose numeric expression type and child order describe the construct. Several kinds
 * convert to null.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.IndexedType;
import COM.zenvenix.engines.rules.EnumerationItem;
import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdEnumeration;
import COM.zenvenix.engines.rules.NdFunction;
import COM.zenvenix.engines.rules.NdFunctionalItem;
import COM.zenvenix.engines.rules.BasicType;
import COM.zenvenix.engines.rules.NdNamedItem;
import COM.zenvenix.engines.rules.NdParameter;
import COM.zenvenix.engines.rules.NdPattern;
import COM.zenvenix.engines.rules.NdProperty;
import COM.zenvenix.engines.rules.NdRuleSet;
import COM.zenvenix.engines.rules.NdStaticObjectClass;
import COM.zenvenix.engines.rules.NdVariable;
import COM.zenvenix.engines.rules.SpecialType;
import COM.zenvenix.objects.rules.Entity;
import COM.zenvenix.objects.rules.EntityReference;
import COM.zenvenix.objects.rules.ExpressionNode;
import COM.zenvenix.objects.rules.DescriptionException;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.objects.rules.StatementExpression;
import COM.zenvenix.objects.rules.TestExpression;
import COM.zenvenix.objects.rules.TypedEntityExpression;
import COM.zenvenix.objects.rules.ValueExpression;

/**
 * Converts rule expressions into expression nodes.
 */

public class ExpressionConverter
{

   // Internal function that builds an entity reference for a named item,
   // looking up the entity or type through the builder.

   private static EntityReference toEntityReference(NdNamedItem item, DescriptionBuilder ctx)
   {
      // Every branch fills this one TypedEntityExpression. Classes, patterns, parameters,
      // functions, rule sets, enumerations, enumeration items, variables and properties get an
      // entity. Basic, special and indexed types get a type and expression type 10005 instead. An
      // item of none of these kinds comes back with neither an entity nor a type set.
      TypedEntityExpression ref = new TypedEntityExpression();

      if ((item instanceof NdClass) || (item instanceof NdPattern) || (item instanceof NdParameter) || (item instanceof NdFunction) || (item instanceof NdRuleSet) || (item instanceof NdEnumeration) || (item instanceof EnumerationItem)) {
         ref.setEntity(ctx.lookupEntity(item));
      } else if (item instanceof NdVariable) {
         NdVariable variable = (NdVariable)item;
         Entity var = ctx.lookupEntity(variable);

         // A variable with no registered entity gets a lightweight one from buildVariableLite. If
         // that throws DescriptionException, the reference keeps a null entity and the conversion
         // carries on instead of failing.
         if (var == null) try {
            var = ctx.buildVariableLite(variable);
         } catch (DescriptionException ex) {
            // ignored, the entity stays unresolved
         }

         ref.setEntity(var);
      } else if (item instanceof NdProperty) {
         ref.setEntity(ctx.lookupEntity((NdProperty)item));
      } else if ((item instanceof BasicType) || (item instanceof SpecialType)) {
         ref.setType(ctx.lookupRule2(item));
         ref.setExpressionType(10005);
      } else if (item instanceof IndexedType) {
         // An indexed type is referenced through its base type only, with the same 10005
         // expression type as a basic type.
         ref.setType(ctx.lookupRule2((((IndexedType)item).getBaseType())));
         ref.setExpressionType(10005);
      }

      if ((ref.getEntity() == null) && (ref.getType() == null)) {
         // neither an entity nor a type was resolved; the reference is returned as is
      }

      return ref;
   }

   // ---------- Public Interface ----------

   /**
    * Generate an expression for a specified rule expression.
    */
   public static VisitResult convertValue(Statement expr, DescriptionBuilder ctx)
   {
      // A null statement converts to null. Absent optional parts therefore leave a null child slot
      // instead of throwing.
      if (expr == null) {
         return null;
      }

      // The statement picks its own convert method through accept, and those methods call back
      // here for their children.
      return (expr.accept(ctx));
   }

   /**
    * Generate a reference for the specified named item.
    */
   public static VisitResult convertItem(NdNamedItem item, DescriptionBuilder ctx)
   {
      // Unlike toEntityReference, this accepts a null item and returns null for it.
      if (item != null) {
         return (toEntityReference(item, ctx));
      } else {
         return (null);
      }
   }

   /**
    * Generate a reference for the second item, qualified by the first
    * item when that one is given.
    */
   public static VisitResult convertItemPair(NdNamedItem item, NdNamedItem item1, DescriptionBuilder ctx)
   {
      VisitResult node;

      // With no qualifier the result is the bare reference. Otherwise a type-40 node holds
      // [qualifier, item], the same shape buildPropertyTarget gives a target.property access.
      if (item == null) {
         node = toEntityReference(item1, ctx);
      } else {
         VisitResult left = convertItem(item, ctx);
         node = new ExpressionNode();
         node.setExpressionType(40);
         node.setChildren(new VisitResult[] {left, toEntityReference(item1, ctx)});
      }

      return node;
   }

   /**
    * Convert <code>return</code> expression.
    */
   static VisitResult convertReturn(ReturnExpression ret, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      node.setExpressionType(210);
      // The single child is the converted returned value, which is null when the return carries no
      // value statement.
      node.setChildren(new VisitResult[] {convertValue(ret.getValue(), ctx)});
      return node;
   }

   /**
    * Convert <code>delete</code> expression.
    */
   static VisitResult convertDelete(DeleteExpression del, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      node.setExpressionType(111);
      node.setChildren(new VisitResult[] {convertValue(del.getOperand(), ctx)});
      return node;
   }

   /**
    * Convert property assignment expression.
    */
   static VisitResult convertPropertyAssignment(PropertyAssignment assignment, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      // An assignment is type 20 with [target, value]. The target comes from buildPropertyTarget,
      // so properties of system classes appear as bare references.
      node.setExpressionType(20);
      node.setChildren(new VisitResult[] {buildPropertyTarget(assignment.getTarget(), assignment.getProperty(), ctx), convertValue(assignment.getValue(), ctx)});
      return node;
   }

   /**
    * Convert compounded statement expression.
    */
   static VisitResult convertCompound(CompoundExpression compound, DescriptionBuilder ctx)
   {
      // A compound uses a StatementExpression whose children are the converted operands, one slot
      // each and in operand order. An empty operand array gives an empty child array.
      VisitResult node = new StatementExpression();
      Statement[] operands = compound.getOperands();
      VisitResult[] children = new VisitResult[operands.length];

      for (int i = 0; i < operands.length; ++i) {
         children[i] = convertValue(operands[i], ctx);
      }

      node.setChildren(children);
      return node;
   }

   /**
    * Convert indexed property assignment expression.
    */
   static VisitResult convertIndexedAssignment(IndexedPropertyAssignment assignment, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      // This shares type 20 with a plain assignment. Only the first child differs: it is the
      // indexed node from buildIndexedTarget.
      node.setExpressionType(20);
      node.setChildren(new VisitResult[] {buildIndexedTarget(assignment.getTarget(), assignment.getProperty(), assignment.getIndices(), ctx), convertValue(assignment.getValue(), ctx)});
      return node;
   }

   // Internal helper to build an indexed property target reference:
   // the property target, the property type and the converted indices.

   private static VisitResult buildIndexedTarget(Statement object, NdProperty property, Statement[] indices, DescriptionBuilder ctx)
   {
      // Child layout is [property target, property type reference, index0, index1, ...], and
      // offset 2 skips the two fixed slots. For two indices the array has 4 slots, with the
      // indices at 2 and 3. The indices array must not be null.
      int offset = 2;
      VisitResult node = new ExpressionNode();
      node.setExpressionType(10006);
      VisitResult[] children = new VisitResult[offset + indices.length];
      node.setChildren(children);
      children[0] = buildPropertyTarget(object, property, ctx);
      children[1] = toEntityReference(property.getType(), ctx);

      for (int i = 0; i < indices.length; ++i) {
         children[i + offset] = convertValue(indices[i], ctx);
      }

      return node;
   }

   /**
    * Convert pair expression.
    */
   static VisitResult convertPair(ConcatExpression pair, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      // A pair is type 10001 with [first, second].
      node.setExpressionType(10001);
      node.setChildren(new VisitResult[] {convertValue(pair.getFirst(), ctx), convertValue(pair.getSecond(), ctx)});
      return node;
   }

   /**
    * Convert object-create expression.
    */
   static VisitResult convertObjectCreate(ObjectCreateExpression create, DescriptionBuilder ctx)
   {
      NdClass nc = create.getTargetClass();

      // Only a local creation of a static object class first asks the builder for a lightweight
      // static object. A DescriptionException there is swallowed and the node below is built
      // regardless.
      if (create.isLocal()) {
         if (nc instanceof NdStaticObjectClass) {
            try {
               ctx.buildStaticObjectLite((NdStaticObjectClass)nc);
            } catch (DescriptionException ex) {
               // ignored, the reference is still built below
            }
         }
      }

      VisitResult node = new ExpressionNode();
      // Children are [class reference, converted initializer].
      node.setExpressionType(10000);
      node.setChildren(new VisitResult[] {toEntityReference(nc, ctx), convertValue(create.getInitializer(), ctx)});
      return node;
   }

   /**
    * Convert quantifier expression.
    */
   static VisitResult convertQuantifier(Quantifier q, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      // The quantifier's own kind becomes the expression type, so no fixed code is used here.
      node.setExpressionType(q.getKind());

      // Children are [count wrapped as a value, element type reference, filter, predicate].
      node.setChildren(new VisitResult[] {new ValueExpression(q.getCount()), toEntityReference(q.getElementType(), ctx), convertValue(q.getFilter(), ctx), convertValue(q.getPredicate(), ctx)});
      return node;
   }

   /**
    * Convert <code>it</code> expression into a reference to its item.
    */
   static VisitResult convertItBase(ItBaseExpression it, DescriptionBuilder ctx)
   {
      // The reference built for the it-type becomes the node itself, and only its expression type
      // changes to 10004. For a basic type this overwrites the 10005 that toEntityReference set.
      VisitResult node = toEntityReference(it.getType(), ctx);
      node.setExpressionType(10004);
      return node;
   }

   /**
    * Convert conversion expression.
    */
   static VisitResult convertConversion(ConversionExpression m, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      node.setExpressionType(84);

      // Both branches build the same [operand, target type reference] shape through the single
      // toEntityReference method.
      if (m.getType() instanceof BasicType) {
         node.setChildren(new VisitResult[] {convertValue(m.getOperand(), ctx), toEntityReference((BasicType)m.getType(), ctx)});
      } else {
         node.setChildren(new VisitResult[] {convertValue(m.getOperand(), ctx), toEntityReference(m.getType(), ctx)});
      }

      return node;
   }

   /**
    * Convert general method call expression. The second child is the
    * static class when one is given, the converted target otherwise.
    */
   static VisitResult convertMethodCall(MethodCallExpression om, DescriptionBuilder ctx)
   {
      // Child layout is [type reference, receiver, method name as a value, arg0, ...], and offset
      // 3 counts the fixed slots. A null argument array counts as no arguments. Two arguments give
      // five slots, filled at 3 and 4.
      int offset = 3;
      VisitResult node = new ExpressionNode();
      node.setExpressionType(10002);
      Statement[] arguments = om.getArguments();
      VisitResult[] children = new VisitResult[offset + (arguments == null ? 0 : arguments.length)];
      node.setChildren(children);
      children[0] = toEntityReference(om.getType(), ctx);

      // For a static call the class reference fills the receiver slot in place of a converted
      // target.
      if (om.getStaticClass() == null) {
         children[1] = convertValue(om.getTarget(), ctx);
      } else {
         children[1] = toEntityReference(om.getStaticClass(), ctx);
      }

      children[2] = new ValueExpression(om.getMethodName());

      if (om.getArguments() != null) {
         for (int i = 0; i < arguments.length; ++i) {
            children[i + offset] = convertValue(arguments[i], ctx);
         }
      }

      return node;
   }

   /**
    * Convert static property read expression; not converted.
    */
   static VisitResult convertPropertyRead(PropertyReadExpression sp, DescriptionBuilder ctx)
   {
      return (notConverted(sp));
   }

   // Internal helper for building a property target expression -- used for
   // anywhere we need a physical reference to a property. Properties of
   // system classes are referenced without a target.

   private static VisitResult buildPropertyTarget(Statement target, NdProperty property, DescriptionBuilder ctx)
   {
      boolean system;

      // Only a last-instance expression or a static class expression can mark the target as
      // belonging to a system class. Any other target, null included, counts as non-system.
      if (target instanceof LastInstanceExpression) {
         system = ((LastInstanceExpression)target).getInstanceClass().isSystem();
      } else if (target instanceof StaticClassExpression) {
         system = ((StaticClassExpression)target).getStaticClass().isSystem();
      } else {
         system = false;
      }

      VisitResult node;

      // A system-class property becomes a bare property reference and the target is dropped. Any
      // other property gets a type-40 node [converted target, property reference].
      if (system) {
         node = toEntityReference(property, ctx);
      } else {
         node = new ExpressionNode();
         node.setExpressionType(40);
         node.setChildren(new VisitResult[] {convertValue(target, ctx), toEntityReference(property, ctx)});
      }

      return node;
   }

   /**
    * Convert property expression.
    */
   static VisitResult convertPropertyExpr(PropertyExpr ujr, DescriptionBuilder ctx)
   {
      return buildPropertyTarget(ujr.getObjectExpr(), ujr.getProperty(), ctx);
   }

   /**
    * Convert invocation expression: the target, the invoked item and
    * the converted arguments.
    */
   static VisitResult convertInvocation(InvocationExpression de, DescriptionBuilder ctx)
   {
      // This has the same 10006 type and layout as buildIndexedTarget: [target, type reference,
      // arg0, ...], with a null argument array treated as empty. Here the target is converted
      // directly rather than through buildPropertyTarget.
      int offset = 2;
      VisitResult node = new ExpressionNode();
      node.setExpressionType(10006);
      Statement[] arguments = de.getArguments();
      int argCount = arguments == null ? 0 : arguments.length;
      VisitResult[] children = new VisitResult[offset + argCount];
      node.setChildren(children);
      children[0] = convertValue(de.getTarget(), ctx);
      children[1] = toEntityReference(de.getType(), ctx);

      for (int i = 0; i < argCount; ++i) {
         children[i + offset] = convertValue(arguments[i], ctx);
      }

      return node;
   }

   /**
    * Convert literal expression.
    */
   static VisitResult convertLiteral(ConstantExpression s, DescriptionBuilder ctx)
   {
      Object o = s.getValue();

      if (o instanceof NdNamedItem) {
         // named items become entity references rather than plain values
         return toEntityReference((NdNamedItem)o, ctx);
      } else {
         // Any other constant, null included, is wrapped as a plain ValueExpression.
         return new ValueExpression(s.getValue());
      }
   }

   /**
    * Convert static class reference expression into a reference to the class.
    */
   static VisitResult convertStaticClass(StaticClassExpression m, DescriptionBuilder ctx)
   {
      return toEntityReference(m.getStaticClass(), ctx);
   }

   /**
    * Convert negation expression.
    */
   static VisitResult convertNegate(NegateExpression ay, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      // Negation, error guard and not all share this shape. The statement's own opcode becomes the
      // expression type, and the single child is the converted operand.
      node.setExpressionType(ay.getOpcode());
      node.setChildren(new VisitResult[] {convertValue(ay.getOperand(), ctx)});
      return node;
   }

   /**
    * Convert error-guard expression.
    */
   static VisitResult convertErrorGuard(ErrorGuardExpr kmq, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      node.setExpressionType(kmq.getOpcode());
      node.setChildren(new VisitResult[] {convertValue(kmq.getOperand(), ctx)});
      return node;
   }

   /**
    * Convert unary negation expression.
    */
   static VisitResult convertNot(NotExpr krw, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      node.setExpressionType(krw.getOpcode());
      node.setChildren(new VisitResult[] {convertValue(krw.getOperand(), ctx)});
      return node;
   }

   /**
    * Convert arithmetic expression.
    */
   static VisitResult convertArithmetic(ArithmeticExpression f, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      // Arithmetic, comparison and equality differ only in their statement class. Each copies the
      // opcode and converts [left, right].
      node.setExpressionType(f.getOpcode());
      node.setChildren(new VisitResult[] {convertValue(f.getLeft(), ctx), convertValue(f.getRight(), ctx)});
      return node;
   }

   /**
    * Convert comparison expression.
    */
   static VisitResult convertComparison(ComparisonExpression tis, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      node.setExpressionType(tis.getOpcode());

      node.setChildren(new VisitResult[] {convertValue(tis.getLeft(), ctx), convertValue(tis.getRight(), ctx)});
      return node;
   }

   /**
    * Convert equality expression.
    */
   static VisitResult convertEquality(EqualityExpression bib, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      node.setExpressionType(bib.getOpcode());
      node.setChildren(new VisitResult[] {convertValue(bib.getLeft(), ctx), convertValue(bib.getRight(), ctx)});
      return node;
   }

   /**
    * Convert logical expression.
    */
   static VisitResult convertLogical(LogicalExpression o, DescriptionBuilder ctx)
   {
      // Logical operators build a TestExpression rather than an ExpressionNode, though the opcode
      // and [left, right] layout match the other binary converters.
      VisitResult node = new TestExpression();
      node.setExpressionType(o.getOpcode());
      node.setChildren(new VisitResult[] {convertValue(o.getLeft(), ctx), convertValue(o.getRight(), ctx)});
      return node;
   }

   /**
    * Convert type test expression. A negated test is wrapped in a
    * further node of type 12.
    */
   static VisitResult convertTypeTest(TypeTestExpression go, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      node.setExpressionType(10014);
      node.setChildren(new VisitResult[] {convertValue(go.getOperand(), ctx), toEntityReference(go.getCheckType(), ctx)});

      // A negated test keeps the 10014 node whole and nests it as the only child of a type-12
      // node. So a negated test of x against T gives 12 over 10014[x, T].
      if (go.isNegated()) {
         VisitResult node2 = new ExpressionNode();
         node2.setExpressionType(12);
         node2.setChildren(new VisitResult[] {node});
         node = node2;
      }

      return node;
   }

   /**
    * Convert string concatenation expression; not converted.
    */
   static VisitResult convertString(StringExpression s, DescriptionBuilder ctx)
   {
      return null;
   }

   /**
    * Convert case expression.
    */
   static VisitResult convertCase(CaseExpression tim, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      node.setExpressionType(10008);
      // Child layout is [selector, otherwise, value0, result0, value1, result1, ...]. The counter
      // i walks the child array while i2 walks the case arrays. With three cases the array has 8
      // slots, and the pairs start at 2, 4 and 6. Results are read at the same index as values, so
      // caseResults needs at least as many entries as caseValues.
      Statement[] caseValues = tim.getCaseValues();
      int length = caseValues.length;
      Statement[] caseResults = tim.getCaseResults();
      VisitResult[] children = new VisitResult[2 + 2 * length];
      node.setChildren(children);
      int i = 0;
      children[i++] = convertValue(tim.getSelector(), ctx);
      children[i++] = convertValue(tim.getOtherwise(), ctx);

      for (int i2 = 0; i2 < length; ++i2) {
         children[i++] = convertValue(caseValues[i2], ctx);
         children[i++] = convertValue(caseResults[i2], ctx);
      }

      return node;
   }

   /**
    * Convert loop expression.
    */
   static VisitResult convertLoop(LoopExpression o, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      // A while loop gets 10010 and any other loop 10009. Both use [condition, body].
      node.setExpressionType(o.isWhile() ? 10010 : 10009);
      node.setChildren(new VisitResult[] {convertValue(o.getCondition(), ctx), convertValue(o.getBody(), ctx)});
      return node;
   }

   /**
    * Convert for-each expression.
    */
   static VisitResult convertForEach(ForEachExpression xt, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      node.setExpressionType(10011);
      // Children are [loop variable type reference, collection, condition, body]. The condition
      // slot is null when there is none.
      node.setChildren(new VisitResult[] {toEntityReference(xt.getVarType(), ctx), convertValue(xt.getCollection(), ctx), convertValue(xt.getCondition(), ctx), convertValue(xt.getBody(), ctx)});
      return node;
   }

   /**
    * Convert conditional expression.
    */
   static VisitResult convertConditional(ConditionalExpression ry, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      node.setExpressionType(10007);
      // Children are [condition, then branch, else branch]. A missing branch leaves a null slot
      // through convertValue.
      node.setChildren(new VisitResult[] {convertValue(ry.getCondition(), ctx), convertValue(ry.getThenExpression(), ctx), convertValue(ry.getElseExpression(), ctx)});
      return node;
   }

   /**
    * Convert context class reference expression; not converted.
    */
   static VisitResult convertContextClass(LastInstanceExpression i, DescriptionBuilder ctx)
   {
      return null;
   }

   /**
    * Convert function call expression.
    */
   static VisitResult convertFunctionCall(FunctionCallExpression kd, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      NdFunctionalItem item = kd.getFunction();

      // Rule sets are checked before functions. An item of neither kind converts to null through
      // notConverted.
      if (item instanceof NdRuleSet) {
         node.setExpressionType(10013);
      } else if (item instanceof NdFunction) {
         node.setExpressionType(10012);
      } else {
         // neither a rule set nor a function
         return notConverted(kd);
      }

      // Child layout is [function reference, arg0, arg1, ...], with a null argument array treated
      // as empty. One argument gives two slots.
      Statement[] arguments = kd.getArguments();
      int count = arguments == null ? 0 : arguments.length;
      VisitResult[] children = new VisitResult[1 + count];
      node.setChildren(children);
      children[0] = toEntityReference(item, ctx);

      for (int i = 0; i < count; ++i) {
         children[i + 1] = convertValue(arguments[i], ctx);
      }

      return node;
   }

   /**
    * Convert pattern variable expression; not converted.
    */
   static VisitResult convertPatternVariable(PatternVariableExpression av, DescriptionBuilder ctx)
   {
      return (notConverted(av));
   }

   /**
    * Convert parameter expression.
    */
   static VisitResult convertParameter(ParameterExpression vyo, DescriptionBuilder ctx)
   {
      return toEntityReference(vyo.getParameter(), ctx);
   }

   /**
    * Convert pattern reference expression.
    */
   static VisitResult convertPattern(PatternExpression w, DescriptionBuilder ctx)
   {
      return toEntityReference(w.getPattern(), ctx);
   }

   /**
    * Convert unit expression. It converts to its operand.
    */
   static VisitResult convertUnit(UnitExpression q, DescriptionBuilder ctx)
   {
      // A unit adds no node of its own. The result is the operand's conversion, which may be null.
      return convertValue(q.getOperand(), ctx);
   }

   /**
    * Convert type converted value expression. It converts to its inner expression.
    */
   static VisitResult convertTypeConverted(TypeConvertedValue wvq, DescriptionBuilder ctx)
   {
      return convertValue(wvq.getInner(), ctx);
   }

   // Helpers that build the catch and finally parts of a try expression.

   private static VisitResult buildCatchClause(AbstractClassDefinition bc, Statement expr, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      // A catch clause is a 10017 node [caught class reference, converted handler].
      node.setExpressionType(10017);
      node.setChildren(new VisitResult[] {toEntityReference(bc, ctx), convertValue(expr, ctx)});
      return node;
   }

   private static VisitResult buildFinallyClause(Statement expr, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      // A finally clause is a 10018 node whose only child is the converted finally statement.
      node.setExpressionType(10018);
      node.setChildren(new VisitResult[] {convertValue(expr, ctx)});
      return node;
   }

   /**
    *   Convert <code>try</code>/<code>catch</code>/<code>finally</code>
    * expression.
    */
   static VisitResult convertTryCatch(TryCatchExpr fcr, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      node.setExpressionType(10016);
      Statement body = fcr.getBody();
      AbstractClassDefinition[] catchTypes = fcr.getCatchTypes();
      Statement[] handlers = fcr.getHandlers();
      Statement finallyExpr = fcr.getFinallyExpr();
      int count = catchTypes == null ? 0 : catchTypes.length;
      // Child layout is [body, catch0, ..., finally], and the finally slot exists only when a
      // finally statement is given. For two catches and a finally, size is 4: body at 0, catches
      // at 1 and 2, finally at 3. Handlers are indexed in step with catchTypes.
      int size = 1 + count + (finallyExpr == null ? 0 : 1);
      VisitResult[] children = new VisitResult[size];
      node.setChildren(children);
      children[0] = convertValue(body, ctx);

      if (finallyExpr != null) {
         // The finally clause is converted and stored in the last slot before any catch clause is
         // converted.
         children[size - 1] = buildFinallyClause(finallyExpr, ctx);
      }

      for (int i = 0; i < count; ++i) {
         children[i + 1] = buildCatchClause(catchTypes[i], handlers[i], ctx);
      }

      return node;
   }

   /**
    * Convert throw expression.
    */
   static VisitResult convertThrow(ThrowExpression w, DescriptionBuilder ctx)
   {
      VisitResult node = new ExpressionNode();
      // The single child is the converted thrown value.
      node.setExpressionType(10019);
      node.setChildren(new VisitResult[] {convertValue(w.getOperand(), ctx)});
      return node;
   }

   // expressions that are not converted

   static VisitResult convertContains(ContainsExpression yt, DescriptionBuilder ctx)
   {
      // Contains and old-property expressions return null directly, so their callers get no node
      // for them.
      return null;
   }

   static VisitResult convertOldProperty(OldPropertyExpr g, DescriptionBuilder ctx)
   {
      return null;
   }

   /**
    * Returns null whatever statement it is given. It serves as the shared result for kinds that
    * are not converted.
    */
   private static VisitResult notConverted(Statement expr)
   {
      return null;
   }
}
