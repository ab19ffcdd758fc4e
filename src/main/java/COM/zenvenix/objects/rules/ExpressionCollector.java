/*
 * Finds the model entities related to a goal entity by matching expression patterns. findRelated
 * first takes patterns from the goal: comparison nodes, literal nodes (plain or under a 10006) and
 * entities referenced by 10012/10013 nodes; a RuleSet goal instead yields its own rules and skips
 * the walk. The root is then visited: each rule and binding clears references and terms, fills
 * them by visiting its expressions and matches them against the patterns, adding the entity being
 * visited to the result at most once. Rule sets and actions are added when they are among the
 * referenced entities.
 */
package COM.zenvenix.objects.rules;

import java.util.Vector;

public class ExpressionCollector implements Visitor, ExpressionVisitor {
   /**
    * Entity credited when a match is found; set by visitRule, visitRuleSet and visitBinding and
    * put back to the previous value when they return normally.
    */
   private Entity currentEntity;
   /**
    * Goal passed to findRelated; visitRuleSet uses its object to decide whether to descend into a
    * rule set.
    */
   private Entity target;
   /**
    * Related entities in discovery order, replaced by a new Vector on each findRelated call;
    * contains checks keep duplicates out during the walk.
    */
   private Vector result;
   /**
    * This list and the next two hold the patterns taken from the goal; findRelated clears them,
    * and the walk only reads them.
    */
   private Vector comparisons;
   private Vector literals;
   private Vector bindings;
   /**
    * Nodes gathered while visiting one rule or binding: references gets each EntityReference
    * passed to visitSequence, terms the literal nodes from collectTerms; both are cleared at the
    * start of each rule or binding.
    */
   private Vector references;
   private Vector terms;
   private static final int KIND_0 = 0;
   private static final int KIND_1 = 1;
   private static final int KIND_2 = 2;
   private static final int KIND_3 = 3;
   private static final int KIND_4 = 4;
   private static final int KIND_5 = 5;
   private static final int KIND_6 = 6;
   private static final int KIND_7 = 7;
   private static final int KIND_8 = 8;
   private static final int KIND_9 = 9;

   public ExpressionCollector() {
      this.comparisons = new Vector();
      this.literals = new Vector();
      this.bindings = new Vector();
      this.references = new Vector();
      this.terms = new Vector();
   }

   /**
    * Sorts a goal node into a pattern list: 10003 and 10005 go to comparisons, 40 to literals,
    * 10006 only when its first child is a 40, and 10012/10013 add the entity of their first child,
    * an EntityReference, to bindings; other types are ignored.
    */
   private void classifyExpression(VisitResult node) {
      switch(node.getExpressionType()) {
      case 10003:
      case 10005:
         this.comparisons.addElement(node);
         break;
      case 10006:
         VisitResult operand = (VisitResult)node.getChild(0);
         int type = operand.getExpressionType();
         if (type == 40) {
            this.literals.addElement(node);
         }
         break;
      case 10012:
      case 10013:
         EntityReference reference = (EntityReference)node.getChild(0);
         Entity entity = reference.getEntity();
         this.bindings.addElement(entity);
         break;
      default:
         break;
      // Reached only by type 40, since the default case breaks before it.
      case 40:
         this.literals.addElement(node);
      }

   }

   /**
    * Depth-first walk of the whole subtree below node, adding the referenced entity of each
    * 10012/10013 descendant to bindings; a null child is not classified and its recursion ends at
    * the null check.
    */
   private void collectBindings(VisitResult node) {
      if (node == null) {
         return;
      } else {
         VisitResult[] children = node.getChildren();
         int count = node.getNumberOfChildren();

         for(int i = 0; i < count; ++i) {
            VisitResult child = children[i];
            if (child != null) {
               int type = child.getExpressionType();
               if (type == 10012 || type == 10013) {
                  this.classifyExpression(child);
               }
            }

            this.collectBindings(child);
         }

      }
   }

   /**
    * Scans direct children and descends only through 43 nodes: a 20 node contributes its first
    * child, a 10006 node itself, each through classifyExpression; comparisons nested under other
    * node types are not taken here.
    */
   private void collectFromChildren(VisitResult node) {
      if (node == null) {
         return;
      } else {
         VisitResult[] children = node.getChildren();
         int count = node.getNumberOfChildren();

         for(int i = 0; i < count; ++i) {
            VisitResult child = children[i];
            switch(child.getExpressionType()) {
            case 20:
               child = child.getChild(0);
               this.classifyExpression(child);
               break;
            case 43:
               this.collectFromChildren(child);
               break;
            case 10006:
               this.classifyExpression(child);
            }
         }

      }
   }

   /**
    * Copies every rule of the set into the result in order without duplicate checks, since
    * findRelated has just created a fresh result.
    */
   private void addRules(RuleSet ruleSet) throws ModelException {
      Rule[] rules = ruleSet.getRules();
      int count = rules.length;

      for(int i = 0; i < count; ++i) {
         this.result.addElement(rules[i]);
      }

   }

   /**
    * Takes comparison and literal patterns first, then the referenced entities from the full
    * subtree; both calls return at once on a null node.
    */
   private void collectAll(VisitResult node) {
      this.collectFromChildren(node);
      this.collectBindings(node);
   }

   /**
    * Takes patterns by the goal's kind: a Rule from its keyword and minimum, an Action from its
    * body. Returns false only for a RuleSet, whose rules go straight into the result so the root
    * walk is skipped; any other entity adds no patterns but still allows the walk.
    */
   private boolean collectFromEntity(Entity entity) throws ModelException {
      boolean result = true;
      if (entity instanceof Rule) {
         Rule rule = (Rule)entity;
         this.collectAll(rule.getKeyword());
         this.collectAll(rule.getMinimum());
      } else if (entity instanceof Action) {
         Action action = (Action)entity;
         this.collectAll(action.getBody());
      } else if (entity instanceof RuleSet) {
         RuleSet ruleSet = (RuleSet)entity;
         this.addRules(ruleSet);
         result = false;
      }

      return result;
   }

   /**
    * Resets shared state, takes the goal's patterns, then visits root unless the goal is a
    * RuleSet. Example: a RuleSet goal holding rules A and B returns [A, B] without touching root;
    * a Rule goal whose expressions yield no patterns returns an empty array.
    */
   public Entity[] findRelated(Entity root, Entity goal) throws ModelException {
      this.target = goal;
      this.result = new Vector();
      this.comparisons.removeAllElements();
      this.literals.removeAllElements();
      this.bindings.removeAllElements();
      boolean ok = this.collectFromEntity(goal);
      if (ok) {
         root.accept(this);
      }

      int n = this.result.size();
      Entity[] entities = new Entity[n];
      if (n > 0) {
         this.result.copyInto(entities);
      }

      return entities;
   }

   /**
    * Maps an entity to the kind code used by expressionsMatch: 1 StaticObject, 2 ClassEntity, 3
    * Variable, 4 Pattern, 5 Enumeration2, 7 Action, 9 RuleSet, 8 Property, otherwise 0. The tests
    * run in this order, so an entity implementing several of these types gets the first that
    * applies.
    */
   private int kindOf(Entity entity) {
      if (entity instanceof StaticObject) {
         return 1;
      } else if (entity instanceof ClassEntity) {
         return 2;
      } else if (entity instanceof Variable) {
         return 3;
      } else if (entity instanceof Pattern) {
         return 4;
      } else if (entity instanceof Enumeration2) {
         return 5;
      } else if (entity instanceof Action) {
         return 7;
      } else if (entity instanceof RuleSet) {
         return 9;
      } else {
         return entity instanceof Property ? 8 : 0;
      }
   }

   /**
    * True only when both descriptors are ClassEntity objects that are the same object or where the
    * first reports the second through hasParent; any other descriptor type fails.
    */
   private boolean typesMatch(TypeDescriptor type1, TypeDescriptor type2) throws ModelException {
      if (!(type1 instanceof ClassEntity) || !(type2 instanceof ClassEntity)) {
         return false;
      } else if (type1 == type2) {
         return true;
      } else {
         ClassEntity classifier1 = (ClassEntity)type1;
         ClassEntity classifier2 = (ClassEntity)type2;
         return classifier1.hasParent(classifier2);
      }
   }

   /**
    * Only two 10003 nodes can match; any ModelException counts as no match.
    */
   private boolean expressionsMatch(VisitResult first, VisitResult second) {
      try {
         boolean match = false;
         int t1 = first.getExpressionType();
         int t2 = second.getExpressionType();
         if (t1 == 10003 && t2 == 10003) {
            match = true;
         }

         if (!match) {
            return false;
         } else {
            EntityReference ref1 = (EntityReference)first;
            EntityReference ref2 = (EntityReference)second;
            // The same type descriptor and the same entity object match at once, before the kind
            // table is consulted.
            if (ref1.getType() == ref2.getType() && ref1.getEntity() == ref2.getEntity()) {
               return true;
            } else {
               Entity entity1 = ref1.getEntity();
               Entity entity2 = ref2.getEntity();
               // the kind of the first entity is in the low part, the kind of the second one in multiples of 1024
               switch(this.kindOf(entity1) + 1024 * this.kindOf(entity2)) {
               // Second entity is a StaticObject (kind 1) and the first a Variable, Pattern or
               // Property, e.g. Variable against StaticObject gives 3 + 1024 = 1027; the
               // StaticObject's type is passed as the first argument of typesMatch.
               case 1027:
               case 1028:
               case 1032:
                  return this.typesMatch(entity2.getType(), entity1.getType());
               // Second entity is a ClassEntity, Variable, Pattern or Property, e.g. 2049 =
               // StaticObject against ClassEntity, 3075 = Variable against Variable, 8200 =
               // Property against Property; the first entity's type must be the same as the
               // second's or have it as parent.
               case 2049:
               case 3073:
               case 3075:
               case 3076:
               case 3080:
               case 4097:
               case 4099:
               case 4100:
               case 4104:
               case 8193:
               case 8195:
               case 8196:
               case 8200:
                  return this.typesMatch(entity1.getType(), entity2.getType());
               // Variable or Pattern against a ClassEntity (2051, 2052) matches when either type is
               // a subclass of the other.
               case 2051:
               case 2052:
                  if (this.typesMatch(entity1.getType(), entity2.getType()) || this.typesMatch(entity2.getType(), entity1.getType())) {
                     return true;
                  }

                  return false;
               // Every other pairing fails, including StaticObject against StaticObject, any
               // ClassEntity in first place and any kind 0, 5, 7 or 9.
               default:
                  return false;
               }
            }
         }
      } catch (ModelException e) {
         return false;
      }
   }

   /**
    * Compares two first operands as Property references: the same Property object matches;
    * otherwise, when either property's owner is external, they match if their objects have equal
    * toString text. Null operands, non-reference nodes, non-Property entities and ModelExceptions
    * all give false.
    */
   private boolean objectsMatch(VisitResult first, VisitResult second) {
      try {
         if (first != null && second != null) {
            EntityReference ref1 = (EntityReference)first;
            EntityReference ref2 = (EntityReference)second;
            Property prop1 = (Property)ref1.getEntity();
            Property prop2 = (Property)ref2.getEntity();
            if (prop1 == prop2) {
               return true;
            } else if (prop1.getOwner().isExternal() || prop2.getOwner().isExternal()) {
               String s1 = prop1.getObject().toString();
               String s2 = prop2.getObject().toString();
               return s1.equals(s2);
            } else {
               return false;
            }
         } else {
            return false;
         }
      } catch (ClassCastException e) {
         return false;
      } catch (ModelException e) {
         return false;
      }
   }

   /**
    * Finds the compared side of a possibly negated 40 node: strips 10006 wrappers, requires a 40
    * (else null), takes its first child, strips 10006 wrappers from that and, if it reaches
    * another 40, returns that node's second child. Example: 10006 → 40 → [10006 → 40 → [x, y], …]
    * yields y; 40 → [z, …], with z neither 40 nor 10006, yields z.
    */
   private VisitResult getComparedOperand(VisitResult node) {
      for(; node.getExpressionType() == 10006; node = node.getChild(0)) {
      }

      if (node.getExpressionType() != 40) {
         return null;
      } else {
         for(node = node.getChild(0); node.getExpressionType() == 10006; node = node.getChild(0)) {
         }

         if (node.getExpressionType() == 40) {
            node = node.getChild(1);
         }

         return node;
      }
   }

   /**
    * Strips 10006 wrappers and returns the second child of the 40 node reached, or null if the
    * chain ends at another type.
    */
   private VisitResult getFirstOperand(VisitResult node) {
      for(; node.getExpressionType() == 10006; node = node.getChild(0)) {
      }

      return node.getExpressionType() == 40 ? node.getChild(1) : null;
   }

   /**
    * Only the outermost node is tested, so a double 10006 and a single 10006 both count as
    * negated.
    */
   private boolean negationMatches(VisitResult s1, VisitResult s2) {
      boolean n1 = s1.getExpressionType() == 10006;
      boolean n2 = s2.getExpressionType() == 10006;
      return !(n1 ^ n2);
   }

   /**
    * Two literal expressions are equivalent when they are negated alike, their first operands
    * match as properties and their compared operands match as 10003 references.
    */
   private boolean expressionsEquivalent(VisitResult rh, VisitResult lh) {
      if (!this.negationMatches(rh, lh)) {
         return false;
      } else {
         VisitResult rh1 = this.getFirstOperand(rh);
         VisitResult lh1 = this.getFirstOperand(lh);
         if (!this.objectsMatch(rh1, lh1)) {
            return false;
         } else {
            rh1 = this.getComparedOperand(rh);
            lh1 = this.getComparedOperand(lh);
            return this.expressionsMatch(rh1, lh1);
         }
      }
   }

   /**
    * Credits currentEntity when any gathered literal pattern is equivalent to lh; stops at the
    * first hit and adds nothing when currentEntity is null or already in the result.
    */
   private void matchLiterals(VisitResult lh) {
      int count = this.literals.size();

      for(int i = 0; i < count; ++i) {
         VisitResult rh = (VisitResult)this.literals.elementAt(i);
         if (this.expressionsEquivalent(rh, lh) && this.currentEntity != null && !this.result.contains(this.currentEntity)) {
            this.result.addElement(this.currentEntity);
            return;
         }
      }

   }

   /**
    * Works like matchLiterals but against the comparison patterns using expressionsMatch alone, so
    * only a 10003 node can hit.
    */
   private void matchComparisons(VisitResult lh) {
      int count = this.comparisons.size();

      for(int i = 0; i < count; ++i) {
         VisitResult rh = (VisitResult)this.comparisons.elementAt(i);
         if (this.expressionsMatch(rh, lh) && this.currentEntity != null && !this.result.contains(this.currentEntity)) {
            this.result.addElement(this.currentEntity);
            return;
         }
      }

   }

   /**
    * Adds the entity itself, not currentEntity, when it is identical to one of the entities
    * referenced by the goal's 10012/10013 nodes.
    */
   private void addIfBinding(Entity entity) {
      int count = this.bindings.size();

      for(int i = 0; i < count; ++i) {
         Entity binding = (Entity)this.bindings.elementAt(i);
         if (binding == entity && !this.result.contains(entity)) {
            this.result.addElement(entity);
            return;
         }
      }

   }

   /**
    * Sends a gathered node to the pattern list that can match it: 40 and 10006 to literals, 10003
    * to comparisons; other types are ignored.
    */
   private void matchEntry(VisitResult node) {
      switch(node.getExpressionType()) {
      case 40:
         this.matchLiterals(node);
         break;
      case 10003:
         this.matchComparisons(node);
         break;
      case 10006:
         this.matchLiterals(node);
      }

   }

   /**
    * Visits each entity of the container in order; a null entity array ends the visit.
    */
   public void visitDirective(RuleContainer container) throws ModelException {
      Entity[] entities = container.getEntities();
      if (entities == null) {
         return;
      } else {
         int count = entities.length;

         for(int i = 0; i < count; ++i) {
            Entity entity = entities[i];
            entity.accept(this);
         }

      }
   }

   public void visitAttribute(Attribute annotation) throws ModelException {
   }

   private void visitOptional(VisitResult node) throws ModelException {
      if (node != null) {
         node.accept(this);
      }

   }

   /**
    * Walks the keyword and the minimum, which fill references and terms through the visit
    * callbacks, then matches every reference before every term. Clearing first keeps nodes from a
    * previous rule or binding from crediting this rule.
    */
   public void visitRule(Rule rule) throws ModelException {
      Entity prev = this.currentEntity;
      this.currentEntity = rule;
      this.references.removeAllElements();
      this.terms.removeAllElements();
      VisitResult node = rule.getKeyword();
      if (node != null) {
         node.accept(this);
      }

      this.visitOptional(rule.getMinimum());
      int count = this.references.size();

      int i;
      for(i = 0; i < count; ++i) {
         node = (VisitResult)this.references.elementAt(i);
         this.matchEntry(node);
      }

      count = this.terms.size();

      for(i = 0; i < count; ++i) {
         node = (VisitResult)this.terms.elementAt(i);
         this.matchEntry(node);
      }

      // Restores the enclosing entity, such as the rule set being walked, for the remaining
      // siblings.
      this.currentEntity = prev;
   }

   /**
    * A rule set is credited itself when it is one of the referenced entities, then entered only if
    * lookupRule finds a rule for the goal's object; inside, it is the current entity.
    */
   public void visitRuleSet(RuleSet ruleSet) throws ModelException {
      this.addIfBinding(ruleSet);
      if (ruleSet.lookupRule(this.target.getObject()) == null) {
         return;
      } else {
         Entity prev = this.currentEntity;
         this.currentEntity = ruleSet;
         Entity[] entities = ruleSet.getEntities();
         if (entities != null) {
            int count = entities.length;

            for(int i = 0; i < count; ++i) {
               Entity entity = entities[i];
               entity.accept(this);
            }
         }

         this.currentEntity = prev;
      }
   }

   public void visitAction(Action action) throws ModelException {
      this.addIfBinding(action);
   }

   public void visitEventSet(EventSet instance) throws ModelException {
   }

   /**
    * Runs the same gather-and-match sequence as visitRule over the binding's source only,
    * crediting the binding on a match; a binding of kind 115 is neither walked nor credited.
    */
   public void visitBinding(Binding binding) throws ModelException {
      if (binding.getKind() == 115) {
      } else {
         Entity prev = this.currentEntity;
         this.currentEntity = binding;
         this.references.removeAllElements();
         this.terms.removeAllElements();
         VisitResult node = binding.getSource();
         if (node != null) {
            node.accept(this);
         }

         int count = this.references.size();

         int i;
         for(i = 0; i < count; ++i) {
            node = (VisitResult)this.references.elementAt(i);
            this.matchEntry(node);
         }

         count = this.terms.size();

         for(i = 0; i < count; ++i) {
            node = (VisitResult)this.terms.elementAt(i);
            this.matchEntry(node);
         }

         this.currentEntity = prev;
      }
   }

   /**
    * External classes are not walked; any other class has its initializer visited when present.
    */
   public void visitObjectClass(ClassEntity classifier) throws ModelException {
      if (classifier.isExternal()) {
      } else {
         this.visitOptional(classifier.getInitializer());
      }
   }

   public void visitPropertyRef(Property property) throws ModelException {
   }

   public void visitVariable(Variable variable) throws ModelException {
      this.visitOptional(variable.getContent());
   }

   public void visitClassDefinition(StaticObject staticObject) throws ModelException {
      this.visitOptional(staticObject.getMetaType());
   }

   public void visitConstraint(Pattern pattern) throws ModelException {
      this.visitOptional(pattern.getExpression());
   }

   public void visitEnumeration(Enumeration2 enumeration) throws ModelException {
   }

   public void visitEnumValue(EnumValue value) throws ModelException {
   }

   /**
    * Gathers candidate terms below node: a 40 node, or a 10006 whose first child is a 40, is added
    * whole and not descended into; any other node has each non-null child visited, which comes
    * back here when the child's accept calls one of the node callbacks below.
    */
   private void collectTerms(VisitResult node) throws ModelException {
      int type = node.getExpressionType();
      switch(type) {
      case 40:
         this.terms.addElement(node);
         break;
      // Without a 40 operand this case falls through to default and descends like any other node.
      case 10006:
         VisitResult operand = (VisitResult)node.getChild(0);
         type = operand.getExpressionType();
         if (type == 40) {
            this.terms.addElement(node);
            break;
         }
      default:
         VisitResult[] children = node.getChildren();
         int count = children == null ? 0 : children.length;

         for(int i = 0; i < count; ++i) {
            VisitResult child = children[i];
            if (child != null) {
               child.accept(this);
            }
         }
      }

   }

   public void visitNode(VisitResult node) throws ModelException {
      this.collectTerms(node);
   }

   /**
    * A reference is both kept for matching and searched for terms, so it can hit itself and
    * through the literals nested in it.
    */
   public void visitSequence(EntityReference reference) throws ModelException {
      this.references.addElement(reference);
      this.collectTerms(reference);
   }

   public void visitGroup(ValueHolder group) throws ModelException {
      this.collectTerms(group);
   }

   public void visitBlock(Block keyword) throws ModelException {
      this.collectTerms(keyword);
   }

   public void visitExpression(RuleTypedValue expression) throws ModelException {
      this.collectTerms((RuleTypedValue)expression);
   }
}
