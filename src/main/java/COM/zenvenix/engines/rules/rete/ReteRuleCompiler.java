package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdParameter;
import COM.zenvenix.engines.rules.NdPattern;
import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleCompilerBase;
import COM.zenvenix.engines.rules.expressions.PropertyExpr;
import COM.zenvenix.engines.rules.expressions.ItBaseExpression;
import COM.zenvenix.engines.rules.expressions.ExpressionSubstitution;
import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.engines.rules.expressions.Quantifier;
import COM.zenvenix.engines.rules.expressions.PatternExpression;
import COM.zenvenix.engines.rules.expressions.PatternVariableExpression;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

/** Compiles the conditions and actions of a rule into the nodes of the rete network.
 * The conditions are rewritten so that object and property references are bound to nodes,
 * and the actions are rewritten so that they refer to the patterns matched by those nodes.
 */
public final class ReteRuleCompiler extends ExpressionSubstitution
{
	private  NdRuleAgent			agent;
	private  ReteEngine				network;
	private  RuleCompilerBase				context;
	private  RuleInstance				compilation;
	private  Vector					nodes;								// List of all non-Quantified nodes
	private  Vector					quantifiedNodes;				// List of all Quantified nodes
	private  Vector					propertyRefs;					// List of references to object properties
	private  Vector					pendingExpressions;			// List of conditions still to be applied to a node
	private  FactPattern			currentNode;						// Node that is being worked
	private  PropertyExpr		fallbackExpression;
	private  int                    nodeBoundary;                    // Last node included from previous command
	private  int                    nextPatternIndex;                // Sequence for assigning patterns used in actions
	private  Vector                 patterns;
	private  int						state;									// Current state of conditions
	private  boolean					multipleFacts;						// If the tests apply to more than one fact column
	private  int						primaryNodeIndex;					// The highest index of the nodes bound by the condition
	private  int						factIndex;							// Highest fact column tested by the condition
	private  int						propertyNodeIndex;				// Node that has property tests bound to it
	private  int						nodeCounter;						// Next token index to be assigned
	private  static final int	STATE_FRESH = 0;					// State of conditions before match
	private  static final int	STATE_SINGLE = 1;					// State of conditions after match to single column
	private  static final int	STATE_MULTI = 2;					// State of conditions after index to multiple colums
	private  static final int	NO_INDEX = -1;						// Result to be returned if there is no indexed value
	private  int					     phase;								// Current compilation phase
	private  static final int	PHASE_PREPARE= 2;					// Preparation phase
	private  static final int	PHASE_CONDITIONS = 3;			// condition phase
	private  static final int	PHASE_ACTIONS = 4;				// conclusion phase
	private  boolean				    inQuantifier;					// Specifies if current code is within a quantifier expression
	private  int				        linkCounter;					// Counter for the ids of property links
	//---------------------------------------------------------------------------
	/** This inner class is used to represent a subexpression that must be applied to a specific node.
	 */
	private class PendingExpression
	{
		Statement		   expression;
		FactPattern		node;
		//-----------------------------------------------------------------------
		PendingExpression(FactPattern node,Statement expression)
		{
			this.node = node;
			this.expression = expression;
		}
		//-----------------------------------------------------------------------
	}
	//===========================================================================
	/** Constructor for a ReteRuleCompiler.
	 */
	ReteRuleCompiler(ReteEngine engine,RuleCompilerBase modelContext,RuleInstance ruleInstance)
	{
		network = engine;
		agent = engine.getAgent ();
		context = modelContext;
		compilation = ruleInstance;
	}
	//---------------------------------------------------------------------------
	/** Helper method for reporting an error in file associated with specified expression.
	 */
	private void reportError(Statement expression,String message)
	{
		FrameContext    position;   // Source position to be reported
		
		position = expression.getFrame ();
		// An expression without its own position is reported at the rule's source position.
		if (position == null)
		{
			position = compilation.getRule().getSourcePosition ();
		}
		context.addError (position,message);
	}
	//---------------------------------------------------------------------------
	/** Reports an error in a situation when an expression with THIS are impossible resolve.
	 */
	private void reportThisNotAllowed(Statement expression)
	{
		reportError (expression,NdStrings.getString("ThisExpressionIsNotAllowedInRule")); 
	}
	//---------------------------------------------------------------------------
	/** Returns the node at specified index.
	 */
	private FactPattern nodeAt(Vector vector,int i)
	{
		return (FactPattern)vector.elementAt (i);
	}
	//---------------------------------------------------------------------------
	/** Helper method which return the index of the specified object or -1 if the object is not found 
	 * in the list of nodes.
	 */
	private int findNodeIndex(Vector vector,Statement expression)
	{
		// Searches from the end, so the most recently added matching node wins.
		for (int i = vector.size() - 1; i >= 0; i--)									// Test for duplicates
		{
			if (nodeAt(vector,i).matchesSource (expression))
			{
				return i;
			}
		}
		return NO_INDEX;
	}
	//---------------------------------------------------------------------------
	/** Helper method for adding the specified expression and its subexpression to the list of pending expressions.
	 */
	private void addPendingExpressions(FactPattern node,Statement expression)
	{
		if (expression == null)																// If no expression
		{
			return;
		}
		Statement[]			   children;							// Subexpressions

		// Each flattened part is queued separately, so parts that reference other objects can be
		// placed on different nodes.
		children = expression.flatten(10);
		for (int i = 0;i < children.length;i++)
		{
			pendingExpressions.addElement (new PendingExpression(node,children[i]));
		}
	}
	//---------------------------------------------------------------------------
	/** Helper method for adding new nodes.  The conditions of a pattern are queued as pending
	 * expressions; any other expression is bound to the new node.
	 */
	private FactPattern createNode(Statement expression,int iref,int iref2)
	{
		FactPattern		   node;   // The new node

		node = new FactPattern(network,expression,nodes.size (),iref,iref2,nodeCounter);
		nodes.addElement (node);
		if (expression instanceof PatternExpression)
		{
			// The pattern's own conditions are not compiled here. They are queued and compiled by
			// processPending against this node.
			addPendingExpressions(node,((PatternExpression)expression).getPattern().getCondition());
		}
		else if (expression instanceof PatternVariableExpression)
		{
			// A reference to a node must not be bound to another node again.
			NdBaseObject.assert_(false);
		}
		else
		{
			PatternVariableExpression       reference;
			Statement			                  wrapped;

			reference = new PatternVariableExpression(expression,node);
			wrapped = new PropertyExpr(context,reference).compareWith(expression,20);
			// An object reference made while no fact is bound yet becomes a terminal node.
			// Reference index -1 marks it as terminal, and it is tested on the default property
			// column.
			if (state == STATE_FRESH)											// If this is the first node it is a terminal
			{
				reference.setIndex (-1);
				node.addPropertyTest (context.getDefaultProperty().getFactIndex (),wrapped,false);
				node.setDeref (expression,false);
			}
			else if (agent.optimizeReferences ()&&node.getUnifyIndex () < 0)
			{
				node.setDeref (expression,true);
			}
			else                                                       // If references are not to be optimized
			{
				node.addJoin (wrapped);
				node.setDeref (expression,false);
			}
		}
		return node;
	}
	//---------------------------------------------------------------------------
	/** Creates a node, sharing the token index of the node at the specified index if there is one.
	 */
	private FactPattern reuseOrCreateNode(Statement expression,int i)
	{
		int		iref;
		int		iref2;
		
		// A node sharing a token index gets iref2 equal to iref. A fresh node gets iref2 -1 and
		// consumes the next token index.
		if (i >= 0)														// If an equal node already exists
		{
			iref = nodeAt(nodes,i).getTokenIndexRef ();
			iref2 = iref;
		}
		else                                                      // Otherwise a new token index is assigned
		{
			iref = nodeCounter++;
			iref2 = -1;
		}
		return createNode(expression,iref,iref2);
	}
	//---------------------------------------------------------------------------
	/** Helper method for binding to nodes and will reuse nodes if they have already been defined
	 * within the current group.
	 */
	private FactPattern bindNode(Statement expression,boolean flag)
	{
		int		     i;
		FactPattern		node;

		// Index NO_INDEX (not found) or a node of an earlier group is below nodeBoundary, so a new
		// node is created. A node of an earlier group only lends its token index.
		if ((i = findNodeIndex(nodes,expression)) < nodeBoundary)						// If the expression is not a node of the current group
		{
			node = reuseOrCreateNode(expression,i);
		}
		else
		{
			node = nodeAt(nodes,i);
		}
		if (state == STATE_FRESH)												// If expression binds to no facts
		{
			state = STATE_SINGLE;
			primaryNodeIndex = node.getIndex ();				// Set the single node to the new object
		}
		else																				// If expression binds on at least one object
		{
			state = STATE_MULTI;
			if (primaryNodeIndex < node.getIndex ())				// Keep the highest node index
			{
				primaryNodeIndex = node.getIndex ();
			}
		}
		return node;
	}
	//---------------------------------------------------------------------------
	private NdPattern asPattern(Statement expression)
	{
		if (!(expression instanceof PatternExpression))
		{
			return null;
		}
		return (((PatternExpression)expression).getPattern());
	}
	//---------------------------------------------------------------------------
	private Statement compilePatternInCondition(PatternExpression expr)
	{
		PatternVariableExpression       reference;
		FactPattern		             node;
		
		node = bindNode(expr,false);
		reference = new PatternVariableExpression(expr,node);
		propertyRefs.addElement (reference);
		// Tracks whether all property tests of the condition bind the same node. -2 means they
		// span several.
		if (agent.optimizePropertyTests ())
		{
			if (propertyNodeIndex == NO_INDEX)											// If there is no single node currently
			{
				propertyNodeIndex = node.getIndex ();									// Set the single node
			}
			if (propertyNodeIndex != node.getIndex ())									// If the property tests are on a different node also
			{
				propertyNodeIndex = -2;													// Clear index
				factIndex = NO_INDEX;
			}
		}
		return reference;
	}
	//---------------------------------------------------------------------------
	private Statement compilePatternInAction(PatternExpression expr)
	{
		NdPattern			   pattern;
		FactPattern		   node;
		int					   i;

		pattern = expr.getPattern();
		i = findNodeIndex(nodes,expr);
		// An action may only refer to patterns that the conditions bind.
		if (i < 0)																// If pattern is not defined in this scope
		{	
			reportError(expr,NdStrings.formatOne("PatternIsNotAlwaysBoundByConditions",pattern));
			return expr;
		}
		else
		{
			node = nodeAt(nodes,i);
			// A match index is given on first use in the actions, so patterns are numbered in
			// order of first reference and patterns[i] holds match index i.
			if (node.getMatchIndex () < 0)										// Default index is -1
			{
				node.setMatchIndexValue (nextPatternIndex++);
				patterns.addElement (expr.getPattern ());
			}
			return new PatternVariableExpression(expr,node,node.getMatchIndex ());
		}
	}
	//---------------------------------------------------------------------------
	public Statement visitPatternExpr(PatternExpression expr)
	{
		switch (phase)																// Determine processing
		{
			case PHASE_CONDITIONS:
				return compilePatternInCondition(expr);

			case PHASE_ACTIONS:
				return compilePatternInAction(expr);
		}
		return expr;																// If there is no special handling in this phase
	}
	//---------------------------------------------------------------------------
	public Statement visitStaticReference(ItBaseExpression expr)
	{
		if (phase == PHASE_CONDITIONS										// If this is a property condition
			&&expr.getType() instanceof NdClass)
		{
			// A class reference in a condition only occurs while a node is being compiled.
			NdBaseObject.assert_(currentNode != null);
			return (new PatternVariableExpression(expr,currentNode));
		}
		else
		{
			return (expr);
		}
	}
	//---------------------------------------------------------------------------
	/** Helper method used to qualify expression that require quantifier handling. 
	 */
	private static boolean isClassPropertyChain(PropertyExpr expr)
	{
		if (expr.getObject() instanceof ItBaseExpression
				&&expr.getPropertyRef().getType() instanceof NdClass)
		{
			return (true);
		}
		else if (expr.getObject() instanceof PropertyExpr)
		{
			return (isClassPropertyChain((PropertyExpr)expr.getObject()));
		}
		return (false);
	}
	//---------------------------------------------------------------------------
	/** Visits a property condition expression.
	 */
	private Statement compilePropertyCondition(PropertyExpr expr)
	{
		int                    savedNodeIndex;    // Saved property node index
		Statement            object;            // The object subexpression after rewrite
		int                    savedFactIndex;    // Saved fact index
		boolean                savedMultiple;     // Previous state of multipleFacts
		FactPattern		           node;              // The node holding the property
		Vector savedRefs;         // Saved property references
		PatternVariableExpression       reference;         // The temporary rewritten reference
		PropertyExpr           result;            // Rewritten expression
		
		// The default property only wraps a terminal made by createNode; the object underneath is
		// compiled instead.
		if (expr.getPropertyRef() == context.getDefaultProperty())				// If this is a rewritten terminal
		{
			return (expr.getObject().rewrite(this));
		}
		// The nested rewrite of the object resets and updates these fields. They are saved so
		// that, with optimized property tests, only this property decides where the test goes.
		savedNodeIndex = propertyNodeIndex;													// Save the standing index
		savedFactIndex = factIndex;
		savedMultiple = multipleFacts;
		savedRefs = propertyRefs;
		if (agent.optimizePropertyTests ())
		{
			// References collected while rewriting the object go to a separate list. The outer
			// list is restored below, and only this property's reference is added to it.
			propertyRefs = new Vector ();										// List of property references this expression references directly (not nested)
		}
		object = expr.getObject ().rewrite (this);
		// Inside a quantifier, class property chains are linked to the quantified node being built
		// rather than bound to new nodes.
		if (inQuantifier&&isClassPropertyChain(expr))						// If expression is within a quantifier
		{
			result = new PropertyExpr(expr,object);
			if (expr.getPropertyRef().isObtainable ()
				||agent.optimizePropertyTests ())							// Connect to node currently being bound
			{
				// Link ids are pre-incremented, so the first id given is 1.
				currentNode.setPropertyFlag (expr.getPropertyRef().getFactIndex (),++linkCounter);
			}
			return (result);
		}
		else if (object instanceof PatternVariableExpression)						// If this is an expression to a correlated variable
		{
			reference = (PatternVariableExpression)object;
			// A reference with an index names its node by level. Index -1 is a terminal, meaning
			// the node currently being compiled.
			if (reference.getIndex () >= 0)																// If the reference has an index
			{
				node = nodeAt(nodes,reference.getLevel ());
			}
			else																				// If this is a terminal variable
			{
				NdBaseObject.assert_(currentNode != null);
				node = currentNode;
			}
		}
		else																				// If this is not a correlated variable
		{
			node = bindNode (object,true);
		}
		if (expr.getPropertyRef().isObtainable ()
			||agent.optimizePropertyTests ())
		{
			node.setPropertyFlag (expr.getPropertyRef().getFactIndex (),++linkCounter);
		}
		// Binding the property's object always leaves at least one node bound.
		NdBaseObject.assert_(state != STATE_FRESH);
		if (agent.optimizePropertyTests ())									// If the property tests can be moved intelligently
		{
			propertyNodeIndex = savedNodeIndex;											// Restore the standing index
			factIndex = savedFactIndex;
			multipleFacts = savedMultiple;
			propertyRefs = savedRefs;
			if (propertyNodeIndex == NO_INDEX)										// If there is no single node currently
			{
				propertyNodeIndex = node.getIndex ();							// Set the single node
			}
			// -2 marks tests spanning more than one node, so no single fact column applies.
			if (propertyNodeIndex != node.getIndex ())						// If the property tests are on a different node also
			{
				propertyNodeIndex = -2;										// Clear index
				factIndex = NO_INDEX;
			}
			else															// If the property tests apply to the same node
			{
				// For example, tests on columns 2 and then 5 of the same node set multipleFacts
				// and leave factIndex at 5.
				if (factIndex != expr.getPropertyRef().getFactIndex ()					// If a second condition is bound
					&&factIndex != NO_INDEX)									// To a different column from the first
				{
					multipleFacts = true;
				}
				if (factIndex < expr.getPropertyRef().getFactIndex ())					// Set the maximum column number
				{
					factIndex = expr.getPropertyRef().getFactIndex ();
				}
			}
		}
		else if (state != STATE_MULTI)											// If tests are limited to a single node
		{
			if (factIndex != expr.getPropertyRef().getFactIndex ()					// If a second condition is bound
				&&factIndex != NO_INDEX)									// To a different column from the first
			{
				multipleFacts = true;
			}
			if (factIndex < expr.getPropertyRef().getFactIndex ())					// Set the maximum column number
			{
				factIndex = expr.getPropertyRef().getFactIndex ();
			}
		}
		else																// If the tests span multiple nodes
		{
			factIndex = NO_INDEX;
		}
		reference = new PatternVariableExpression(expr,node);
		propertyRefs.addElement (reference);
		return (new PropertyExpr(expr,reference));
	}
	//---------------------------------------------------------------------------
	/** Visits a property action expression, rewriting everything up until the property is terminal.
	 */
	private Statement compilePropertyAction(PropertyExpr expr)
	{
		Statement	   object;  // The object sub-expression

		object = expr.getObject().rewrite(this);
		if (object == expr.getObject())
		{
			return expr;
		}
		else
		{
			return new PropertyExpr(expr,object);
		}
	}
	//---------------------------------------------------------------------------
	public Statement visitPropertyExpr(PropertyExpr expr)
	{
		switch (phase)																// Determine processing
		{
			case PHASE_CONDITIONS:
				return compilePropertyCondition(expr);

			case PHASE_ACTIONS:
				return compilePropertyAction(expr);
		}
		return expr;																// If there is no special handling in this phase
	}
	//---------------------------------------------------------------------------
	public Statement visitQuantified(Quantifier quantifier)
	{
		// Only a quantifier that forms a whole condition is compiled, by compileCondition; one met
		// while rewriting is reported.
		if (phase == PHASE_CONDITIONS)
		{
			reportError(quantifier,NdStrings.getString("QuantifiedExpressionMustBeCondition"));
			return (quantifier);
		}
		else
		{
			return (quantifier.substitute(this));
		}
	}
	//---------------------------------------------------------------------------
	public void visitThisExpr(Statement expression)
	{
		if (phase == PHASE_CONDITIONS)
		{
			reportThisNotAllowed(expression);
		}
	}
	//---------------------------------------------------------------------------
	/** Create the root expression of the rule, bound to the first node.
	 */
	private PropertyExpr createRootExpression(PropertyExpr expr)
	{
		FactPattern		   node;
		
		state = STATE_FRESH;
		multipleFacts = false;
		primaryNodeIndex = NO_INDEX;
		factIndex = NO_INDEX;
		propertyNodeIndex = NO_INDEX;
		propertyRefs = new Vector ();
		// Token index 0 belongs to the root node, created with iref and iref2 both 0.
		nodeCounter = 1;														// Token index 0 is used by the root node
		// A pattern is not rewritten here, because createNode queues its conditions instead.
		if (expr.getObject () instanceof PatternExpression)
		{
			node = createNode(expr.getObject (),0,0);
		}
		else
		{
			node = createNode(expr.getObject ().rewrite(this),0,0);
		}
		return new PropertyExpr(expr,new PatternVariableExpression(expr,node));
	}
	//---------------------------------------------------------------------------
	/** Helper method for resetting property references in anticipation of a rewrite.
	 */
	private void resetPropertyRefs(Vector vector)
	{
		PatternVariableExpression		reference;
	
		for (int i = 0;i < vector.size ();i++)
		{
			reference = (PatternVariableExpression)vector.elementAt (i);
			reference.setIndex (NO_INDEX);
			reference.setLevel (0);
		}
	}
	//---------------------------------------------------------------------------
	/** Binds the node of the rule's implicit object at the specified source position.
	 */
	 private FactPattern bindPosition(FrameContext position)
	 {
	FactPattern		   node;
	
	node = bindNode(Statement.fromFunction(position,compilation.getRule().getRuleSet()),true);
	return (node);
	 }
	//---------------------------------------------------------------------------
	/** Called for a parameter during the condition phase; binds the implicit object node and
	 * makes the following conditions apply to multiple facts.
	 * @param position	Source position of the parameter
	 * @param parameter	The parameter
	 */
	public void visitParameter(FrameContext position,NdParameter parameter)
	{
		if (phase == PHASE_CONDITIONS)
		{
			bindPosition (position);
			// A parameter makes the condition span several facts, so following tests go on the
			// primary node as expressions.
			state = STATE_MULTI;										// Set to multi and persist additional conditions
			propertyNodeIndex = -2;										// Clear index
			factIndex = NO_INDEX;
		}
	}
	//---------------------------------------------------------------------------
	private void addBindingExpression(Statement expression)
	{
		// A constant TRUE condition that binds nothing adds no test.
		if (state == STATE_FRESH														// If conditions have not been applied
			&&expression.peekValue () == Boolean.TRUE)							// And this constant is TRUE
		{
			return;
		}
		// A condition that binds no object is attached as an expression to the node of the rule's
		// implicit object.
		if (state == STATE_FRESH)													// Condition without object references goes to the implicit object node
		{
			bindPosition (expression.getFrame ()).addJoin (expression);
			return;
		}
		if (agent.optimizePropertyTests ())									// If the property tests can be moved intelligently
		{
			// Tests that span nodes become an expression on the highest node bound, where all of
			// them are available.
			if (propertyNodeIndex == -2)													// If the tests cannot be placed on a single node
			{
				nodeAt(nodes,primaryNodeIndex).addJoin (expression);
				return;
			}
			if (propertyNodeIndex == NO_INDEX)										// If there is no single node currently
			{
				propertyNodeIndex = primaryNodeIndex;							// Set the single node
			}
			if (factIndex == NO_INDEX)
			{
				factIndex = context.getDefaultProperty().getFactIndex ();
			}
			// The references are reset to index -1, the terminal form, before the condition
			// becomes a fact test of one node.
			resetPropertyRefs(propertyRefs);
			nodeAt(nodes,propertyNodeIndex).addPropertyTest (factIndex,expression,multipleFacts);
		}
		else if (state == STATE_MULTI)											// If the condition binds multiple nodes
		{
			// A condition over several nodes is attached to the highest of them, where all are
			// available.
			nodeAt(nodes,primaryNodeIndex).addJoin (expression);					// Add the multicolumn expression
		}
		else
		{
			resetPropertyRefs(propertyRefs);
			if (factIndex == NO_INDEX)
			{
				factIndex = context.getDefaultProperty().getFactIndex ();
			}
			nodeAt(nodes,primaryNodeIndex).addPropertyTest (factIndex,expression,multipleFacts);
		}
	}
	//---------------------------------------------------------------------------
	private FactPattern[] collectNodesInOrder()
	{
		int						 iRegular;															// Number of nodes without quantification
		int						 iQuantifier;														// Number of nodes with quantification
		FactPattern[]		 ordered;														// Contains all the nodes
		
		iRegular = nodes.size ();
		iQuantifier = quantifiedNodes.size ();
		ordered = new FactPattern[iRegular + iQuantifier];
		iRegular = 0;
		iQuantifier = 0;
		// Quantified nodes must be ordered by insert index, each within 0 and the regular count.
		// For example, three regular nodes and one quantified node with insert index 1 give R0,
		// Q0, R1, R2.
		for (;iRegular + iQuantifier < ordered.length;)
		{
			if (iQuantifier < quantifiedNodes.size ()							// Place quantified nodes at their position among the regular nodes
				&&nodeAt(quantifiedNodes,iQuantifier).getMaxIndex () == iRegular)
			{
				ordered[iRegular + iQuantifier] = nodeAt(quantifiedNodes,iQuantifier);
				iQuantifier++;
			}
			else
			{
				ordered[iRegular + iQuantifier] = nodeAt(nodes,iRegular);
				iRegular++;
			}
		}
		return ordered;
	}
	//---------------------------------------------------------------------------
	private void addSubExpressions(FactPattern node,Statement expression,boolean flag)
	{
		if (expression == null)
		{
			return;
		}
		Statement[]			   child;									// Flattened subexpressions

		child = expression.flatten(10);
		for (int i = 0;i < child.length;i++)
		{
			addSubExpression(node,child[i],flag);
		}
	}
	//---------------------------------------------------------------------------
	private void addSubExpression(FactPattern node,Statement expression,boolean flag)
	{
		// The quantified node is already bound, so state starts at SINGLE rather than FRESH and
		// createNode makes no terminal here.
		state = STATE_SINGLE;
		multipleFacts = false;
		primaryNodeIndex = NO_INDEX;
		factIndex = NO_INDEX;
		propertyNodeIndex = NO_INDEX;
		propertyRefs = new Vector ();
		currentNode = node;
		expression =  expression.rewrite(this);
		currentNode = null;
		// Predicate parts become bindings of the node; filter parts become tests.
		if (!flag)
		{
			node.addFilter (expression);
			return;
		}
		if (state == STATE_MULTI)
		{
			node.addJoin (expression);
			return;
		}
		resetPropertyRefs(propertyRefs);
		if (factIndex == NO_INDEX)
		{
			factIndex = context.getDefaultProperty().getFactIndex ();
		}
		node.addPropertyTest (factIndex,expression,multipleFacts);
	}
	//---------------------------------------------------------------------------
	private void addQuantifiedNode(Quantifier quantifier)
	{
		FactPattern		   node;

		node = new FactPattern(network,quantifier,quantifiedNodes.size ());
		quantifiedNodes.addElement (node);
		// Property chains in the filter and predicate link to this quantified node while the flag
		// is set.
		inQuantifier = true;
		addSubExpressions(node,quantifier.getFilter (),true);
		addSubExpressions(node,quantifier.getPredicate (),false);
		inQuantifier = false;
		// Records how many regular nodes exist at this point, which places the quantified node
		// among them.
		node.setMaxIndex (nodes.size ());// Position among the regular nodes
	}
	//---------------------------------------------------------------------------
	/** Helper method which compiles one condition of the rule and builds the nodes for it.
	 */
	private void compileCondition(Statement expression)
	{
		if (expression instanceof Quantifier)										// If this is a quantified expression
		{
			// Quantifiers over anything but object classes are reported and produce no node.
			if (!(((Quantifier)expression).getElementType () instanceof AbstractClassDefinition))
			{
				reportError(expression,NdStrings.getString("QuantifiedExpressionMustBeOnObjects"));
				return;
			}
			addQuantifiedNode((Quantifier)expression);
			return;
		}
		state = STATE_FRESH;
		multipleFacts = false;
		primaryNodeIndex = NO_INDEX;
		factIndex = NO_INDEX;
		propertyNodeIndex = NO_INDEX;
		propertyRefs = new Vector ();
		addBindingExpression(expression.rewrite(this));
	}
	//---------------------------------------------------------------------------
	private void processPending()
	{
		// Pending expressions are handled first in, first out. Compiling one can create nodes that
		// queue more, so the loop runs until the queue is empty.
		while (pendingExpressions.size () > 0)
		{
			PendingExpression pending = (PendingExpression)pendingExpressions.elementAt (0);
			pendingExpressions.removeElementAt (0);
			currentNode = pending.node;
			state = STATE_SINGLE;
			multipleFacts = false;
			// A pending condition starts out bound to its own node, which also receives it when no
			// other node is involved.
			primaryNodeIndex = currentNode.getIndex ();
			factIndex = NO_INDEX;
			propertyNodeIndex = NO_INDEX;
			propertyRefs = new Vector ();
			Statement rewritten = pending.expression.rewrite(this);
			currentNode = null;
			addBindingExpression(rewritten);
		}
	}
	//---------------------------------------------------------------------------
	/** Reports a pattern that is not used by the actions of the rule.
	 */
	private void reportUnboundPattern(NdPattern pattern)
	{
		if (compilation.isNegatedRule ())
		{
			reportError(compilation.getAction(),NdStrings.formatOne("PatternDoesNotAppearInElseClause",pattern));
		}
		else
		{
			reportError(compilation.getAction(),NdStrings.formatOne("PatternDoesNotAppearInThenClause",pattern));
		}
	}
	//---------------------------------------------------------------------------
	/** Builds the expression networks for the specified rule.
	 */
	void compileRule()
	{
		nodes = new Vector ();
		quantifiedNodes = new Vector ();
		pendingExpressions = new Vector ();
		if (compilation.getRule().getNeededConditionRef () != null)						// If there is a fallback expression
		{
			fallbackExpression = compilation.getRule().getNeededConditionRef ();
		}
		phase = PHASE_PREPARE;
		// The negated form compiles the else condition, the normal form the then condition; the
		// condition is replaced again by the rewritten action at the end of compileRule.
		compilation.setAction (compilation.isNegatedRule () ? compilation.getRule().getSecondExpression ().rewrite(this)
					: compilation.getRule().getFirstExpression ().rewrite(this));
		phase = PHASE_CONDITIONS;
		nodeBoundary = 0;
		if (compilation.getRule().getChangedConditionRef () != null)									// If there is a root expression for the then block
		{
			compilation.setChangedProperty (createRootExpression(compilation.getRule().getChangedConditionRef()));
		}
		else if (fallbackExpression != null)												// If there is only a fallback expression
		{
			compilation.setNeededProperty(createRootExpression(fallbackExpression));
		}
		 else
		 {
	 nodeCounter = 1;
	 compilation.setChangedProperty (null);
	 compilation.setNeededProperty (null);
		 }
		 
		 // A group boundary is taken before the first condition, before any condition that starts
		 // a group, and before the condition right after one that did. At each boundary the
		 // pending pattern conditions are compiled first. Nodes from earlier groups are then
		 // placed below nodeBoundary so they are not reused.
		 boolean flag = true;															// True before the first condition
		 for (int i = 0;i < compilation.getPremiseArray().length;i++)
		 {
	 Statement condition = compilation.getPremiseArray ()[i];
	 // Moving processPending after nodeBoundary would put nodes created for pending conditions
	 // into the next group, where they could be reused.
	 if ((condition.startsNewGroup ())||flag)										// If this expression starts a new group of conditions
	 {
		 processPending ();
		 nodeBoundary = nodes.size ();
	 }
	 compileCondition(condition);
	 flag = condition.startsNewGroup ();
		 }
		 // Pattern conditions queued by the last group still need compiling before the nodes are
		 // collected.
		 processPending ();
		 compilation.setPatternInfos (collectNodesInOrder());
		 phase = PHASE_ACTIONS;
		 nodeBoundary = 0;
		 nextPatternIndex = 0;
		 patterns = new Vector ();
		 
		 compilation.setAction (compilation.getAction().rewrite(this));
		 compilation.setPriority (compilation.getRule().getSalience ());
		 // Maps a token index to the match index used by the actions, sized by nodeCounter; -1
		 // means no action refers to that node. For example, with nodeCounter 3 and only the node
		 // with token index 2 used as pattern 0, the map is [-1,-1,0].
		 compilation.setIndices(new int [nodeCounter]);
		 for (int i = 0;i < nodeCounter;i++)
		 {
	 compilation.getIndices()[i] = -1;
		 }
		 for (int i = 0;i < compilation.getPatternInfos().length;i++)						// Build reverse index map
		 {
	 int matchIndex = compilation.getPatternInfos()[i].getMatchIndex ();
	 if (matchIndex >= 0)
	 {
		 compilation.getIndices()[compilation.getPatternInfos()[i].getTokenIndexRef ()] = matchIndex;
	 }
		 }
		 for (int i = 0;i < compilation.getPatternInfos().length;i++)							// Produce diagnostics for any unbound patterns
		 {
	 NdPattern pattern = compilation.getPatternInfos()[i].getPatternIfAny ();
	 // A pattern whose token index has no match index is bound by the conditions but never used in
	 // the action.
	 if (pattern != null&&compilation.getIndices()[compilation.getPatternInfos()[i].getTokenIndexRef ()] == -1)
	 {
		 reportUnboundPattern(pattern);
	 }
		 }
		 compilation.setPatterns (new NdPattern[patterns.size ()]);
		 for (int i = 0;i < patterns.size ();i++)																	// Build array of pattern references
		 {
	 compilation.getRulePatterns ()[i] = (NdPattern)patterns.elementAt (i);
		 }
	}
	//---------------------------------------------------------------------------
}
