package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.engines.rules.rete.Agenda;
import COM.zenvenix.util.NdBaseObject;

/**
   The ActivationFrame class represents one frame of a call stack.
   ActivationFrame objects are created from the RuleActivation nodes
   to which they refer, and offer easily queriable information about
   the call.

   @see RuleActivation
 */
public final class ActivationFrame extends NdBaseObject {

   /**
    * Context this frame reports on. Every getter reads through it, so a frame shows the context's
    * state at the time of the call, not when the frame was built.
    */
   private RuleActivation node;
   /**
    * Filled in lazily by next() and then cached, so walking outward twice returns the same frame
    * objects.
    */
   private ActivationFrame next;    // outer frame
   private ActivationFrame previous; // inner frame

   private NdVariable[] variables;
   private NdObject[] objects;

   
   ActivationFrame(RuleActivation nc) {
      node = nc;
      previous = null;
      next = null;
   }
   
   /**
    * Links both ways: the new outer frame points back to prev and prev caches it as next. Without
    * this, each next() call would build a fresh frame and previous() would not lead back.
    */
   private ActivationFrame(ActivationFrame prev, RuleActivation nc) {
      node = nc;
      previous = prev;
      prev.next = this;
   }


   /**
     Converts the ActivationFrame to an expressive String.
    */
   public String toString() {
      return formatCall();
   }

   /**
     Formats the call documented by this ActivationFrame as the
     functional item followed by its arguments in parentheses.

     @return A String representing the call.
    */
   public String formatCall() {
      return getFunctionalItem() + arrayFormat(getArguments(),"(",",",")");
   }

   /**
     Formats an extended debugging description of the call
     represented by this ActivationFrame.

     @see ActivationFrame#getExpression
     @see ActivationFrame#getFunctionalItem
     @see ActivationFrame#getParameters
     @see ActivationFrame#getArguments
     @see ActivationFrame#getVariables
     @see ActivationFrame#getVariableValues
     @see ActivationFrame#getObjects
     @see ActivationFrame#getRuleAgendaEntry
     @see ActivationFrame#getPendingRuleEntries
    */
   public String describe() {
      String desc = formatCall() + "\n";
      NdRuleAgendaEntry current = getRuleAgendaEntry();
      if (current != null)
         desc += "\trule: " + current + "\n";
      NdObject[] objs = getObjects();
      if (objs.length > 0)
         desc += arrayFormat(objs, "\tobjects: {", ",", "}\n");
      
      NdVariable[] vars = getVariables();
      // Parallel to vars: values[i] belongs to vars[i], because both come from the same cached
      // getVariables array.
      Object[] values = getVariableValues();
      if (vars.length > 0) {
         desc += "\tvariables: {";
         for (int i = 0; i < vars.length; i++) {
            if (i > 0) desc += ",";
            desc += vars[i] + "=" + values[i];
         }
         desc += "}\n";
      }
      desc += "\texpression: " + getExpression() + "\n";
      NdRuleAgendaEntry[] pending = getPendingRuleEntries();
      // Null only when there is no rete node. An empty agenda still prints an empty "pending
      // rules" line.
      if (pending != null) {
         desc += arrayFormat(pending, "\tpending rules: {", ",", "}\n");
      }
      return desc;
   }



   /**
     Returns the ActivationFrame that represents the
     code within which this method is directly enclosed,
     or null if there is none.
    */
   public ActivationFrame next() {
      // Reuse the cached outer frame if there is one. Otherwise build it from the enclosing scope.
      // The outermost frame returns null.
      if (next != null)
         return next;
      RuleActivation scope = node.findScope();
      if (scope == null)
         return null;
      return new ActivationFrame(this, scope);
   }

   /**
     Returns the ActivationFrame from which this one was reached by next.
    */
   public ActivationFrame previous() {
      return previous;
   }

   /**
     Returns the expression of this frame as a Statement object.
    */
   public Statement getExpression() {
      return node.getBindings();
   }

   /**
     Returns the NdFunctionalItem represented by this object.
    */
   public NdFunctionalItem getFunctionalItem() {
      return node.getFunctionalItem();
   }

   /**
     Returns the parameters, expressed as an array of NdParameter objects, to the 
     NdFunctionalItem corresponding to this ActivationFrame.
    */
   public NdParameter[] getParameters() {
      return node.getFunctionalItem().getParameters();
   }

   /**
     Returns the arguments used in this call.

     @see ActivationFrame#getParameters
    */
   public Object[] getArguments() {
      return node.getParameters();
   }

   /**
     Returns an array containing the NdVariable objects of this frame.

     @see ActivationFrame#getVariableValues
    */
   public NdVariable[] getVariables() {
      // Computed once and cached. getVariableValues depends on this array keeping the same order.
      if (variables == null)
         variables = node.allBindings();
      return variables;
   }

   /**
     Returns the values of the variables returned by getVariables.
     Where a value cannot be read, the NdValueException thrown
     takes its place.

     @see ActivationFrame#getVariables
    */
   public Object[] getVariableValues() {
      NdObject obj = node.getTarget();
      NdVariable[] vars = getVariables();
      Object[] values = new Object[vars.length];
      for (int i = 0; i < values.length; i++) {
         try {
            // An unreadable variable stores its NdValueException in place of the value, so the
            // rest of the list is still filled.
            values[i] = obj.getPropertyValue(null, vars[i], true);
         } catch (NdValueException e) {
            values[i] = e;
         }
      }
      return values;
   }

   /**
     Returns the objects of this frame.
    */
   public NdObject[] getObjects() {
      // Cached after the first call, like variables.
      if (objects == null)
         objects = node.allStatics();
      return objects;
   }

   /**
     Returns the current rule agenda entry, or <b>null</b> if this
     frame has no rete node.
    */
   public NdRuleAgendaEntry getRuleAgendaEntry() {
      Agenda reteNode = node.getReteNode();
      if (reteNode == null) return null;
      return reteNode.getCurrent();
   }

   /**
     Returns the pending rule agenda entries, or <b>null</b> if this
     frame has no rete node.
    */
   public NdRuleAgendaEntry[] getPendingRuleEntries() {
      Agenda reteNode = node.getReteNode();
      if (reteNode == null) return null;
      return reteNode.toArray();
   }


}
