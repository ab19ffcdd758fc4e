package COM.zenvenix.objects.rules;

import java.util.Vector;

/*
 * Scans a profile for the elements that match the entity references and
 * assignments found in a rule.
 */
public class RuleEntityFinder implements Visitor, ExpressionVisitor {
   /**
    * Set by findMatches and read by visitRuleSet, so the visit methods only work while findMatches
    * is running.
    */
   private Entity rule;  // The rule we're scanning
   private Entity currentEntity; // The element we're currently scanning
   /**
    * Replaced on each findMatches call. It holds each element at most once, in the order each was
    * first matched.
    */
   private Vector matches;  // Elements found to match the rule

     // Computed from the rule
   private Vector candidates = new Vector();  // Entity references
   private Vector assignments = new Vector(); // Assignments
   /**
    * May hold the same entity more than once. matchEntity tests identity only, so duplicates do no
    * harm.
    */
   private Vector entities = new Vector();    // Referenced entities

     // Used for state on the recursive scan
   private Vector scannedEntityExprs = new Vector(); // Entity references
   /**
    * Cleared at the start of each visitRule and visitBinding, then compared once that element's
    * scan returns.
    */
   private Vector scannedAssignments = new Vector(); // Assignments

     // Constants used for comparing types of elements
   private static final int KIND_NONE = 0,
                            KIND_IDENTIFIER = 1,
                            KIND_CONSTANT = KIND_NONE + 2,
                            KIND_LIST = KIND_NONE + 3,
                            KIND_BINDING = KIND_NONE + 4,
                            KIND_LITERAL = KIND_NONE + 5,
                            KIND_RESERVED_6 = KIND_NONE + 6,
                            KIND_ENTITY_REF = KIND_NONE + 7,
                            KIND_OBJECT = KIND_NONE + 8,
                            KIND_DEFINITION = KIND_NONE + 9;

   /*===========================================================
   | Collect all entity references and their entities.
   ===========================================================*/
   private void collectEntities(VisitResult parent) {
      if (parent != null) {
         VisitResult []children = parent.getChildren();
         int numberOfChildren = parent.getNumberOfChildren();

         for (int i = 0; i < numberOfChildren; i++) {
            VisitResult child = children[i];
            if (child != null) {
               // For types 10012 and 10013 the first child must be an EntityReference, otherwise
               // the cast throws ClassCastException.
               switch(child.getExpressionType()) {
                  case 10012:
                  case 10013:
                     entities.addElement(((EntityReference)child.getChild(0)).getEntity());
                     break;

                  default:
                     break;
               }
            }
            // Runs for every child, matched or not, and returns at once for a null child.
            // References nested under a matched node are therefore collected as well.
            collectEntities(child);
         }
      }
   }

   /*===========================================================
   | Collect simple expressions used to reference entities.
   ===========================================================*/
   private void collectCandidates(VisitResult parent) {
      if (parent != null) {
         VisitResult []children = parent.getChildren();
         int numberOfChildren = parent.getNumberOfChildren();

         for (int i = 0; i < numberOfChildren; i++) {
            VisitResult child = children[i];
            if (child != null) {
               // Assignments and entity references are recorded whole and not descended into; only
               // other nodes are searched further. scanChildren also stops at assignments in the
               // same way.
               switch (child.getExpressionType()) {
                  case 40:
                     assignments.addElement(child);
                     break;

                  case 10003:
                  case 10005:
                     candidates.addElement(child);
                     break;

                  default:
                     collectCandidates(child);
                  }
            }
         }
      }
   }

   /*===========================================================
   | Collect all candidates and entities.
   ===========================================================*/
   private void collectAll(VisitResult parent) {
      collectCandidates(parent);
      collectEntities(parent);
   }

   /*===========================================================
   | Get all expression information from the rule.
   ===========================================================*/
   private boolean collectFromRule(Entity rule) throws ModelException {
      boolean processingNeeded = false;

      // Only a Rule has a root expression to collect from. For any other element nothing is
      // collected, and findMatches skips the profile scan.
      if (rule instanceof Rule) {
         collectAll(((Rule)rule).getKeyword());
         collectAll(((Rule)rule).getMinimum());
         processingNeeded = true;
      }

      return (processingNeeded);
   }

   /*===========================================================
   | Find all matches of the rule in element.
   ===========================================================*/
   public Entity []findMatches(Entity profile, Entity rule)
                                                   throws ModelException {
      this.rule = rule;
      matches = new Vector();
      candidates.removeAllElements();
      assignments.removeAllElements();
      entities.removeAllElements();

      if (collectFromRule(rule)) {
         // The visit callbacks fill matches.
         profile.accept(this);
      }
      // Always returns an array, of length zero when nothing matched or the rule is not a Rule.
      int size = matches.size();
      Entity []retMatches = new Entity[size];
      if (size > 0) {
         matches.copyInto(retMatches);
      }
      return (retMatches);
   }

   /*===========================================================
   | Returns KIND_xxx value for reference type.
   ===========================================================*/
   private int kindOf(Entity entity) {
      // Tests run in this order and the first match wins, so an entity implementing several of
      // these types gets the earliest kind. Anything else, including null, is KIND_NONE.
      if (entity instanceof StaticObject) {
         return (KIND_IDENTIFIER);
      }
      if (entity instanceof ClassEntity) {
         return (KIND_CONSTANT);
      }
      if (entity instanceof Variable) {
         return (KIND_LIST);
      }
      if (entity instanceof Pattern) {
         return (KIND_BINDING);
      }
      if (entity instanceof Enumeration2) {
         return (KIND_LITERAL);
      }
      if (entity instanceof Action) {
         return (KIND_ENTITY_REF);
      }
      if (entity instanceof RuleSet) {
         return (KIND_DEFINITION);
      }
      if (entity instanceof Property) {
         return (KIND_OBJECT);
      }
      return (KIND_NONE);
   }

   /*===========================================================
   | TRUE if the types are the same or compatible classes.
   ===========================================================*/
   private boolean typesMatch(TypeDescriptor type1, TypeDescriptor type2)
                                                   throws ModelException {

         // If types are the same, they match
      if (type1 == type2) {
         // Also true when both are null.
         return (true);
      }

         // If both types are classes, ask the first class whether the
         // second one is one of its ancestors
      if (type1 instanceof ClassEntity && type2 instanceof ClassEntity) {
         // Compatibility is asked from type1's side only. expressionsMatch picks the argument
         // order for each pair of kinds.
         return (((ClassEntity)type1).hasParent((ClassEntity)type2));
      }
      return (false);
   }

   /*===========================================================
   | If two entity reference exprs are the same, return TRUE.
   ===========================================================*/
   private boolean expressionsMatch(VisitResult entRef1, VisitResult entRef2) {
      // Only two type 10003 references can match, so a 10005 candidate never matches here. A
      // ModelException from a type lookup counts as no match.
      try {
         boolean match = false;

            // Both arguments must be entity references before we can compare
            // them
         if (entRef1.getExpressionType() == 10003
           && entRef2.getExpressionType() == 10003) {
            match = true;
         }

         if (match) {
            EntityReference ref1 = (EntityReference)entRef1;
            EntityReference ref2 = (EntityReference)entRef2;

               // Same data type and same entity, then they match
            if ((ref1.getType() == ref2.getType())
                 && (ref1.getEntity() == ref2.getEntity())) {
               return (true);
            }

               // Otherwise, compare the types of the referenced entities
            Entity e1 = ref1.getEntity();
            Entity e2 = ref2.getEntity();
            int kind1 = kindOf(e1);
            int kind2 = kindOf(e2);

               // The pair of kinds decides which way the types are compared
            switch (kind1 + (1024 * kind2)) {
               // Each label is kind1 + 1024 * kind2. All kinds are below 1024, so every pair gives
               // a distinct key, e.g. KIND_LIST (3) with KIND_IDENTIFIER (1) gives 3 + 1024 =
               // 1027.
               case KIND_LIST + (KIND_IDENTIFIER * 1024):
               case KIND_BINDING + (KIND_IDENTIFIER * 1024):
               case KIND_OBJECT + (KIND_IDENTIFIER * 1024):
                  // Here e2 is the identifier, so compatibility is checked from e2's type.
                  match = typesMatch(e2.getType(), e1.getType());
                  break;

               case KIND_IDENTIFIER + (KIND_CONSTANT * 1024):
               case KIND_IDENTIFIER + (KIND_LIST * 1024):
               case KIND_LIST + (KIND_LIST * 1024):
               case KIND_BINDING + (KIND_LIST * 1024):
               case KIND_OBJECT + (KIND_LIST * 1024):
               case KIND_IDENTIFIER + (KIND_BINDING * 1024):
               case KIND_LIST + (KIND_BINDING * 1024):
               case KIND_BINDING + (KIND_BINDING * 1024):
               case KIND_OBJECT + (KIND_BINDING * 1024):
               case KIND_IDENTIFIER + (KIND_OBJECT * 1024):
               case KIND_LIST + (KIND_OBJECT * 1024):
               case KIND_BINDING + (KIND_OBJECT * 1024):
               case KIND_OBJECT + (KIND_OBJECT * 1024):
                  match = typesMatch(e1.getType(), e2.getType());
                  break;

               case KIND_LIST + (KIND_CONSTANT * 1024):
               case KIND_BINDING + (KIND_CONSTANT * 1024):
                     // Either direction of compatibility is a match
                  match = typesMatch(e1.getType(), e2.getType())
                            || typesMatch(e2.getType(), e1.getType());
                  break;
         
               default: // Other combinations never match
                  match = false;
                  break;
            }
         }
         return (match);
      }
      catch(ModelException e) {
         return (false);
      }
   }

   /*===========================================================
   | TRUE if both expressions are objects of same property.
   ===========================================================*/
   private boolean objectsMatch(VisitResult entRef1, VisitResult entRef2) {
      boolean match = false;

         // Both arguments must be entity references before we can compare
         // them
      if (entRef1.getExpressionType() == 10003
           && entRef2.getExpressionType() == 10003) {
         match = true;
      }

      if (match) {
         EntityReference ref1 = (EntityReference)entRef1;
         EntityReference ref2 = (EntityReference)entRef2;
         Property p1, p2;

         // A reference whose entity is not a Property throws ClassCastException, which counts as
         // no match.
         try {
               // Identical properties match. Otherwise, if either owner is
               // external, the objects are compared by their string form
            p1 = (Property)ref1.getEntity();
            p2 = (Property)ref2.getEntity();
            if (p1 == p2) {
               return (true);
            }
            // Distinct properties match only when at least one owner is external and both objects
            // give the same string.
            if (!p1.getOwner().isExternal() && !p2.getOwner().isExternal()) {
               return (false);
            }
   
            return (p1.getObject().toString().equals(p2.getObject().toString()));
         }
         catch(ClassCastException e) {
            return (false);
         }
         catch(ModelException e) {
            return (false);
         }
      }

      return (false);
   }

   /*===========================================================
   | TRUE if expressions modify identical objects.
   ===========================================================*/
   private boolean callsMatch(VisitResult lAssignment, VisitResult rAssignment) {
      boolean match = false;

      // Child 1 of an assignment is the modified object and child 0 its value. The objects must
      // match before the values are compared.
      if (objectsMatch(lAssignment.getChild(1), rAssignment.getChild(1))) {
         // Now check for same value
         VisitResult value1 = lAssignment.getChild(0);

         // When the value is itself an assignment, its child 1 is compared in place of the whole
         // assignment.
         if (value1.getExpressionType() == 40) {
            value1 = value1.getChild(1);
         }
         VisitResult value2 = rAssignment.getChild(0);
         if (value2.getExpressionType() == 40) {
            value2 = value2.getChild(1);
         }
         match = expressionsMatch(value1, value2);
      }

      return (match);
   }

   /*===========================================================
   | Add current entity if it matches one of the assignments.
   ===========================================================*/
   private void matchAssignments(VisitResult assignment) {
      int size = assignments.size();

      // Stops at the first match that adds the entity. If currentEntity is null or already
      // recorded, nothing is added and the loop carries on without effect.
      for (int i = 0; i < size; i++) {
         if (callsMatch((VisitResult)assignments.elementAt(i), assignment)) {
            if (currentEntity != null && !matches.contains(currentEntity)) {
               matches.addElement(currentEntity);
               return;
            }
         }
      }
   }

   /*===========================================================
   | Add current entity if it matches one of the candidates.
   ===========================================================*/
   private void matchEntityExprs(VisitResult entityExpr) {
      int size = candidates.size();

      // Same rule as matchAssignments: stop once added, otherwise nothing changes.
      for (int i = 0; i < size; i++) {
         if (expressionsMatch((VisitResult)candidates.elementAt(i), entityExpr)) {
            if (currentEntity != null && !matches.contains(currentEntity)) {
               matches.addElement(currentEntity);
               return;
            }
         }
      }
   }

   /*===========================================================
   | Add entity if referenced in the list of entities.
   ===========================================================*/
   private void matchEntity(Entity entity) {
      int size = entities.size();

      for (int i = 0; i < size; i++) {
         // Compared by identity, not equals.
         if ((Entity)entities.elementAt(i) == entity) {
            if (!matches.contains(entity)) {
               matches.addElement(entity);
               return;
            }
         }
      }
   }

   /*===========================================================
   | Compare candidate expressions for compliance.
   ===========================================================*/
   private void matchCandidate(VisitResult expression) {
      // Scanned references of type 10005 fall to default and are ignored.
      switch (expression.getExpressionType()) {
         case 10003:
            matchEntityExprs(expression);
            break;

         case 40:
            matchAssignments(expression);
            break;

         default:
            break;
      }
   }

   /*================================================================
   == Scan all elements in a rules directive.
   ================================================================*/
   public void visitDirective(RuleContainer container) throws ModelException {
      Entity []entities = container.getEntities();

      if (entities != null) {
         for (int i = 0; i < entities.length; i++) {
            entities[i].accept(this);
         }
      }
   }

   /*================================================================
   == Annotations aren't visited.
   ================================================================*/
   public void visitAttribute(Attribute attribute) throws ModelException {
   }

   /*================================================================
   == Utility function to scan a child of an expression.
   ================================================================*/
   private void acceptChild(VisitResult child) throws ModelException {
      if (child != null) {
         child.accept(this);
      }
   }

   /*================================================================
   == Visit a rule.
   ================================================================*/
   public void visitRule(Rule rule) throws ModelException {
      // currentEntity is saved and restored so that the enclosing element is current again after
      // this rule.
      Entity prevEntity = currentEntity;

      currentEntity = rule;
      // The scanned lists are shared, so they are cleared here. Anything left from an earlier rule
      // or binding would otherwise be matched against this rule.
      scannedEntityExprs.removeAllElements();
      scannedAssignments.removeAllElements();

      VisitResult expression;
      if ((expression = rule.getKeyword()) != null) {
         expression.accept(this);
      }
      if ((expression = rule.getMinimum()) != null) {
         expression.accept(this);
      }

         // Compare scanned entity expressions
      int size = scannedEntityExprs.size();
      for (int i = 0; i < size; i++) {
         matchCandidate((VisitResult)scannedEntityExprs.elementAt(i));
      }

         // Compare scanned assignments
      size = scannedAssignments.size();
      for (int i = 0; i < size; i++) {
         matchCandidate((VisitResult)scannedAssignments.elementAt(i));
      }

      currentEntity = prevEntity;
   }

   /*================================================================
   == Visit a rule set.
   ================================================================*/
   public void visitRuleSet(RuleSet ruleSet) throws ModelException {
      // Needs rule from findMatches. Only rule sets whose lookupRule finds the rule's object are
      // descended into.
      if (ruleSet.lookupRule(rule.getObject()) == null) {
            // This rule set doesn't contain the rule being matched, so
            // ignore it
         return;
      }
      Entity prevEntity = currentEntity;
      // The rule set is made current but is never added itself. Its rules, bindings and actions
      // add themselves.
      currentEntity = ruleSet;

      Entity []entities = ruleSet.getEntities();

      if (entities != null) {
         for (int i = 0; i < entities.length; i++) {
            entities[i].accept(this);
         }
      }

      currentEntity = prevEntity;
   }

   /*================================================================
   == Visit a rule action
   ================================================================*/
   public void visitAction(Action action) throws ModelException {
      // Actions match by identity against entities collected from the rule, independent of
      // currentEntity.
      matchEntity(action);
   }
      
   /*================================================================
   == Visit an eventset. Does nothing.
   ================================================================*/
   public void visitEventSet(EventSet set) throws ModelException {
   }
      
   /*================================================================
   == Visit a class. Does nothing.
   ================================================================*/
   public void visitObjectClass(ClassEntity objectClass)
         throws ModelException {
   }

   /*================================================================
   == Visit properties. Does nothing - return to parent.
   ================================================================*/
   public void visitPropertyRef(Property property)
         throws ModelException {
   }

   /*================================================================
   == Visit a binding.
   ================================================================*/
   public void visitBinding(Binding binding) throws ModelException {
      // Only bindings of kind 115 are scanned. Others return before currentEntity or the scanned
      // lists are touched.
      if (binding.getKind() != 115) {
         return;
      }

      Entity prevEntity = currentEntity;

      currentEntity = binding;
      // Cleared for the same reason as in visitRule.
      scannedEntityExprs.removeAllElements();
      scannedAssignments.removeAllElements();

      VisitResult source;
      if ((source = binding.getSource()) != null) {
         source.accept(this);
      }

         // Compare scanned entity expressions
      int size = scannedEntityExprs.size();
      for (int i = 0; i < size; i++) {
         matchCandidate((VisitResult)scannedEntityExprs.elementAt(i));
      }

         // Compare scanned assignments
      size = scannedAssignments.size();
      for (int i = 0; i < size; i++) {
         matchCandidate((VisitResult)scannedAssignments.elementAt(i));
      }

      currentEntity = prevEntity;
   }
      
   /*================================================================
   == Visit variables. Does nothing.
   ================================================================*/
   public void visitVariable(Variable var) throws ModelException {
   }

   /*================================================================
   == Visit class definition.
   ================================================================*/
   public void visitClassDefinition(StaticObject classDef)
         throws ModelException {
   }

   /*================================================================
   == Visit an object constraint.
   ================================================================*/
   public void visitConstraint(Pattern constraint)
         throws ModelException {
   }

   /*================================================================
   == Visit an enumeration.
   ================================================================*/
   public void visitEnumeration(Enumeration2 enumeration)
         throws ModelException {
   }

   /*================================================================
   == Visit an enumeration value.
   ================================================================*/
   public void visitEnumValue(EnumValue enumValue)
         throws ModelException {
   }

   /*==========================================================
   == Record an assignment, or visit all children.
   ==========================================================*/
   private void scanChildren(VisitResult parent) throws ModelException {
      // An assignment is recorded whole and its children are not visited, so references inside it
      // are matched only through matchAssignments.
      if (parent.getExpressionType() == 40) {
         scannedAssignments.addElement(parent);
         return;
      }

      VisitResult []children = parent.getChildren();
      // A null children array counts as no children.
      int numChildren = children == null ? 0 : children.length;

      for (int i = 0; i < numChildren; i++) {
         if (children[i] != null) {
            children[i].accept(this);
         }
      }
   }

   /*==========================================================
   == Visit a node.
   ==========================================================*/
   public void visitNode(VisitResult node) throws ModelException {
      scanChildren(node);
   }

   /*==========================================================
   == Visit an entity reference.
   ==========================================================*/
   public void visitSequence(EntityReference entRef)
         throws ModelException {
      // The reference is recorded and its children are still scanned, so references nested inside
      // it are recorded too.
      scannedEntityExprs.addElement(entRef);
      scanChildren(entRef);
   }

   /*==========================================================
   == Visit a group.
   ==========================================================*/
   public void visitGroup(ValueHolder group) throws ModelException {
      scanChildren(group);
   }

   /*==========================================================
   == Visit an expression.
   ==========================================================*/
   public void visitExpression(RuleTypedValue expr)
         throws ModelException {
      scanChildren(expr);
   }

   /*==========================================================
   == Visit a block.
   ==========================================================*/
   public void visitBlock(Block block) throws ModelException {
      scanChildren(block);
   }
}
