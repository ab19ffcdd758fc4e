/*
 * Compiles a ruleflow object tree into generated rule text and a RuleflowSpec of runtime elements,
 * visiting the tree as an NdFlowVisitor. generateText resets the per-run state, opens an outer
 * variable scope and walks the root block. Each visit method pushes its block onto blockStack so
 * that messages, labels and elements can name the innermost block. A visit method that has
 * children pushes a fresh Vector onto resultStack for them to fill, pops it to build its own
 * element, and adds that element to its parent's Vector. Expressions that are neither a variable
 * name nor a constant become generated "function" definitions, and each function name is recorded
 * with its line so blockForLine can map compiled lines back to blocks. compile hands the text to a
 * RuleSource, creating and registering one on first use and replacing its text after that.
 */
package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import COM.zenvenix.engines.rules.NdCompilationException;
import COM.zenvenix.engines.rules.NdResourceException;
import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.NdStringRuleBaseResource;
import COM.zenvenix.engines.rules.RuleSource;
import COM.zenvenix.objects.flow.Assignment;
import COM.zenvenix.objects.flow.NdBlock;
import COM.zenvenix.objects.flow.NdBooleanDecisionBlock;
import COM.zenvenix.objects.flow.NdEventBlock;
import COM.zenvenix.objects.flow.NdFlow;
import COM.zenvenix.objects.flow.NdFlowEvent;
import COM.zenvenix.objects.flow.NdFlowVisitor;
import COM.zenvenix.objects.flow.NdLoopBlock;
import COM.zenvenix.objects.flow.NdRuleflowBlock;
import COM.zenvenix.objects.flow.NdSubprocessBlock;
import COM.zenvenix.objects.flow.NdTask;
import COM.zenvenix.objects.flow.NdTaskBlock;
import COM.zenvenix.objects.flow.TextElement;
import COM.zenvenix.objects.flow.BlockElement;
import COM.zenvenix.utilities.ObjectIdentifier;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 *	<code>RuleflowCompiler</code> provides the functionality to 
 *	precompile a ruleflow in object form.
 */
public class RuleflowCompiler implements NdFlowVisitor {
	private NdRuleflowBlock rootBlock;
	private RuleSource ruleBase;
	/**
	 * Generated rule text, appended to by every build method; compile sets it back to null once
	 * the text has been handed on.
	 */
	private StringBuffer ruleText;
	private ScopeStack variableScopes;
	/**
	 * Each entry is a Vector that child visits add their results to (event definitions, providers,
	 * ruleset refs or elements); the visit that pushed an entry also pops it.
	 */
	private Stack resultStack;
	/**
	 * Innermost block being visited, peeked to attribute error messages, labels and generated
	 * elements.
	 */
	private Stack blockStack;
	private RuleflowSpec generatedRules;
	/**
	 * Maps literal text to its parsed ConstantValue within one run, so a repeated literal yields
	 * the same object.
	 */
	private Hashtable constantCache;
	private NdCompilationException errors;
	/**
	 * One-based line of ruleText reached by the last addLabel scan; lastScanIndex is the offset up
	 * to which newlines have been counted.
	 */
	private int lineNumber;
	private int lastScanIndex;
	/**
	 * Filled during generation, then copied into labels and dropped; the labels are in ascending
	 * line order because lineNumber only grows.
	 */
	private Vector labelEntries;
	private LabelEntry labels[];
	private Hashtable blocksByLabel;
	/**
	 * Declarations whose names were not found in any scope when resolveVariable looked them up.
	 */
	private Vector usedVariables;
	
	/**
	 * Pairs a generated function name with the line of the rule text on which that function
	 * begins.
	 */
	private class LabelEntry {
		String label;
		int line;
		
		LabelEntry( 
			String label,
			int line ){
			this.label = label;
			this.line = line;
		}
	}
	
	/**
	 * ruleBase starts as null, so the first compile creates and registers a new RuleSource.
	 */
	RuleflowCompiler( NdRuleflowBlock block ){
		rootBlock = block;
		ruleBase = null;
		variableScopes = new ScopeStack();
		resultStack = new Stack();
		blockStack = new Stack();
	}
		
	RuleSource getRuleBase() {
		return ruleBase;
	}
	
	Vector getUsedVariables() {
		return usedVariables;
	}
	
	public NdRuleflowBlock getRootBlock(){
		return rootBlock;
	}
	
	private void addLabel( String label ){
		
		int length, i;
		
		// Only the characters appended since the previous call are scanned, which keeps the total
		// scanning linear; if two '\n' were appended, lineNumber goes from 5 to 7. Callers invoke
		// this right after appending "function " and the name, so the recorded line is the one the
		// definition starts on.
		length = ruleText.length();
		for( i = lastScanIndex; i < length; i++ ){
			if( ruleText.charAt(i) == '\n' ){
				lineNumber++;
			}
		}
		lastScanIndex = length;
		labelEntries.addElement( new LabelEntry( label, lineNumber ) );
		// A repeated label replaces the block stored for that name earlier.
		blocksByLabel.put( label, blockStack.peek() );
	}
	
	/**
	 *	Get the block corresponding to a specified line of 
	 *	compiled rule text.
	 *
	 *	@param line the line of the rule text to check
	 *	@return the block corresponding to that line
	 */
	public NdBlock blockForLine( int line ){
		
		String label;
		int i;
		
		label = null;
		for( i = 0; i < labels.length; i++ ){
			if( line< labels[i].line ){
				label = labels[i-1].label;
				break;
			}
		}
		if( label == null ){
			label = labels[labels.length-1].label;
		}
		return (NdBlock)(blocksByLabel.get(label));
	}
	
	void resetRuleBase(){
		// The next compile then creates and registers a fresh RuleSource instead of replacing the
		// text of the old one.
		ruleBase = null;
	}
	
	/**
	 *	Visits the ruleflow into rule text, the part of compiling
	 *	that needs no rule agent.
	 *
	 *	@return the rule text
	 */
	String generateText( NdCompilationException errors ){

		this.errors = errors;
		
		// Per-run state is reset here, so the same compiler can generate text more than once.
		ruleText = new StringBuffer();
		lastScanIndex = 0;
		lineNumber = 1;

		// With a load factor of 1.0 the table holds 101 entries before it rehashes.
		constantCache = new Hashtable( 101, (float)1.0 );
		
		// Outer scope for the root block's declarations, closed again after the walk.
		variableScopes.pushScope();
		labelEntries = new Vector();
		blocksByLabel = new Hashtable( 101, (float)1.0 );

		usedVariables = new Vector();
		
		rootBlock.accept( this );

		variableScopes.popScope();
		// Freezes the labels into an array for blockForLine; blocksByLabel stays populated after
		// compile too.
		labels = new LabelEntry[labelEntries.size()];
		labelEntries.copyInto( labels );
		labelEntries = null;
		return ruleText.toString();
	}
	
	/**
	 *	Compile a ruleflow ruleset.
	 *
	 *	@param errors this parameter will contain any compilation
	 *	     errors encountered
	 *	@return a <code>RuleflowSpec</code> object containing the 
	 *		compiled data from the ruleflow.
	 */
	RuleflowSpec compile( 
		NdRuleAgent ruleAgent,
		NdCompilationException errors ){
			
		RuleflowSpec spec;

		generateText( errors );
		
		// On first use a RuleSource is built over the text and registered with the agent together
		// with this compiler; later runs only replace its text, and a resource failure is reported
		// as a message instead of being thrown.
		if( ruleBase == null ){
			ruleBase = new RuleSource( ruleAgent, new NdStringRuleBaseResource( ruleText.toString() ), true );
			ruleAgent.add( ruleBase, this );
		}
		else{
			try{
				ruleBase.setText( ruleText.toString() );
			}
			catch( NdResourceException exc ){
				errors.addMessage( new RuleflowMessage( rootBlock, rootBlock, exc.getMessage(), 2 ) );
			}
		}

		// generatedRules was created by visitRuleflowBlock during the walk; the per-run fields are
		// then cleared, while labels and blocksByLabel are kept.
		spec = generatedRules;
		
		this.errors = null;
		generatedRules = null;

		ruleText = null;
		constantCache = null;
						
		return spec;
	}
	
	private NdRuleflowVariable resolveVariable( BlockElement decl ){
		
		String name;
		NdRuleflowVariable var;

		// Returns the variable that is in scope under the declaration's name. An unknown name gets
		// a new unscoped variable, and its declaration is recorded in usedVariables. A name found
		// with a scope other than the declaration's records BadVariableUse but still returns the
		// variable it found.
		if( decl == null )
			return null;
		name = decl.getName();
		
		var = (NdRuleflowVariable)variableScopes.lookup( name );
		if( var == null ){
			var = new NdRuleflowVariable( name );
			usedVariables.addElement( decl );
		}
		else if( !var.getScope().equals( NdRuleflowVariable.scopeOf( decl ) ) ){
			errors.addMessage( new RuleflowMessage( 
				rootBlock,
				(NdBlock)blockStack.peek(),
				NdStrings.formatThree( "BadVariableUse", name, decl.getType(), var.getScope() ),
				2 ) );
		}
		
		return var;
	}

	private int skipWhitespace( StringBuffer rule, int offset ){
		
		int len;
		
		len = rule.length();
		while( offset < len && Character.isWhitespace( rule.charAt(offset) ) )
			offset++;
		return offset;
	}
	
	private int skipStringLiteral( StringBuffer rule, int offset ){

		int len;
		char ch;
		
		// offset must point at the opening quote; the result is the index just after the closing
		// quote, or the length when the literal is unterminated. A backslash skips the next
		// character, so for "a\"b" (with its quotes) starting at 0 the result is 6.
		len = rule.length();
		offset++;
		while( offset < len ){
			ch = rule.charAt(offset++);
			if( ch == '\\' ){
				if( offset < len )
					offset++;
			}
			else if( ch == '"' )
				break;
		}
		return offset;
	}

	private int skipStringLiteral( String rule, int offset ){

		int len;
		char ch;
		
		// Same scan over a String; parseConstant uses it to check that a quoted value is exactly
		// one literal.
		len = rule.length();
		offset++;
		while( offset < len ){
			ch = rule.charAt(offset++);
			if( ch == '\\' ){
				if( offset < len )
					offset++;
			}
			else if( ch == '"' )
				break;
		}
		return offset;
	}
	
	private int skipNumber( StringBuffer rule, int offset ){
	
		int len;
		char ch;
		
		len = rule.length();
		while( offset < len && Character.isDigit( rule.charAt(offset) ) )
			offset++;
		// An exponent is only recognised after a decimal point, so "1e5" stops at offset 1. Once
		// past the '.', the scan stops at the first character that is not a digit, E, e, + or -,
		// so "1.5)" returns 3.
		if( offset < len && rule.charAt(offset) == '.' ){
			offset++;
			while( offset < len ){
				ch = rule.charAt(offset);
				if( !Character.isDigit(ch) && ch != 'E' && ch != 'e' && ch != '+' && ch != '-' )
					break;
				offset++;
			}
		}
		return offset;
	}

	/**
	 * Like the StringBuffer form, but the first character ending the fraction is consumed as
	 * well, so "1.5f" returns 4. Used by parseConstant.
	 */
	private int skipNumber( String rule, int offset ){
	
		int len;
		char ch;
		
		len = rule.length();
		while( offset < len && Character.isDigit( rule.charAt(offset) ) )
			offset++;
		if( offset < len && rule.charAt(offset) == '.' ){
			offset++;
			while( offset < len ){
				ch = rule.charAt(offset++);
				if( !Character.isDigit(ch) && ch != 'E' && ch != 'e' && ch != '+' && ch != '-' )
					break;
			}
		}
		return offset;
	}

	private int replaceVariableReference( Vector seenVariables, StringBuffer rule, int offset ){
	
		int len;
		char ch;
		NdRuleflowVariable var;
		char localChars[], newChars[];
		String name;
		int i;
		int start;
		boolean seen;
		Enumeration en;
		
		// Reads one symbol at offset: a plain identifier, or '$' followed by letters, digits and
		// underscores. Only a bare "$" or a plain identifier is looked up; a symbol preceded by
		// '.' (whitespace ignored) is a member access and is left alone. Returns the offset just
		// past the symbol, or past its replacement.
		len = rule.length();
		start = offset;
		
		if( rule.charAt(offset) == '$' ){
			offset++;
			while( offset < len ){
				ch = rule.charAt(offset);
				if( !Character.isLetter(ch) && !Character.isDigit(ch) && ch != '_' )
					break;
				offset++;
			}
			// A '$' symbol longer than one character, such as "$object" (length 7), is passed over
			// unchanged.
			if( offset - start != 1 )
				return offset;
		}
		else{
			while( offset < len ){
				ch = rule.charAt(offset);
				if( !Character.isLetter(ch) && !Character.isDigit(ch) && ch != '_' )
					break;
				offset++;
			}
		}
				
		// Walks back over whitespace to see whether the symbol follows a '.'.
		i = start - 1;
		while( i >= 0 ){
			ch = rule.charAt(i);
			if( Character.isWhitespace(ch) )
				i--;
			else if( ch == '.' )
				return offset;
			else
				break;
		}
		
		localChars = new char[offset-start];
		rule.getChars( start, offset, localChars, 0 );	
		name = new String( localChars );
		
		var = (NdRuleflowVariable)variableScopes.lookup( name );
		if( var != null ){
			
			// With a list supplied, the first use of each in-scope variable appends a parameter
			// entry to ruleText, " for {name: a scope" for the first and ", name: a scope" for
			// later ones; the caller closes the brace.
			if( seenVariables != null ){
				
				seen = false;
				en = seenVariables.elements();
				while( !seen && en.hasMoreElements() ){
					// Identity comparison, so each variable object is listed only once.
					if( var == (NdRuleflowVariable)en.nextElement() )
						seen = true;
				}
				
				if( !seen ){
					if( seenVariables.size() == 0 )
						ruleText.append( " for {" );
					else
						ruleText.append( ", " );
						
					ruleText.append( var.getName() );
					ruleText.append( ": a " );
					ruleText.append( var.getScope() );
					seenVariables.addElement( var );
				}
			}
			
			// Only local variables are rewritten; for example, with "$" bound to a variable named
			// ND_k, the rule "$ > 0" becomes "ND_k > 0" and scanning resumes at offset 4. The tail
			// is copied out before the buffer is truncated and is appended again after the name.
			if( var.isLocal() ){
				newChars = new char[rule.length()-offset];
				if( offset < rule.length() )
					rule.getChars( offset, rule.length(), newChars, 0 );
				rule.setLength( start );
				rule.append( var.getName() );
				rule.append( newChars );
			
				offset = start+var.getName().length();
			}
		}
		return offset;
	}

	private void scanExpression( StringBuffer rule, Vector seenVariables ){
		
		char ch;
		int offset;

		// The loop re-reads rule.length() on every pass because replaceVariableReference can
		// change the buffer's length. String and number literals are skipped whole, so their
		// contents are never treated as symbols.
		offset = 0;
		while( offset < rule.length() ){
					
			// skip initial whitespace
			offset = skipWhitespace( rule, offset );
			if( offset == rule.length() )
				return;
			ch = rule.charAt(offset);
			
			if( ch == '"' ){
				// string literal
				offset = skipStringLiteral( rule, offset );
				continue;
			}
			
			if( Character.isDigit(ch) ){
				// numeric literal
				offset = skipNumber( rule, offset );
				continue;
			}
			
			if( !Character.isLetter( ch ) && ch != '_' && ch != '$' ){
				// any other character: skip it
				offset++;
				continue;
			}
			
			// symbol: may be a variable reference
			offset = replaceVariableReference( seenVariables, rule, offset );
		}
	}
	
	private Vector scanExpressionVariables( StringBuffer rule ){

		Vector vec;
		
		// The closing brace is appended only if at least one variable opened the parameter list.
		vec = new Vector();
		scanExpression( rule, vec );
		
		if( vec.size() != 0 )
			ruleText.append( '}' );
		return vec;
	}
			
	private ConstantValue parseConstant( String value ){
	
		ConstantValue cval;
		int len;
		
		// Tried in order: the cache, ConstantValue.lookup, a quoted string, then a number. Only
		// successful parses are cached, and null sends buildExpression on to a generated function.
		cval = (ConstantValue)constantCache.get(value);
		if( cval != null )
			return cval;
			
		cval = ConstantValue.lookup( value );
		if( cval == null ){
			// A single quote character has the same first and last character; the len > 1 check
			// rejects it. The inner text is kept as written, escapes included, so the quoted value
			// "ab" becomes ab.
			if( value.charAt(0) == '"' && value.charAt(value.length()-1) == '"' ){
				len = value.length();
				if( len > 1 && skipStringLiteral( value, 0 ) == len ){
					cval = new ConstantValue( value.substring( 1, len-1 ) );
				}
			}
			else{
				len = value.length();
				// The whole value must be a number. One without '.', E, e, + or - becomes a Long,
				// and anything else a Double; "42" gives 42 and "1.5e3" gives 1500.0.
				// "12345678901234567890" overflows Long, the exception is swallowed and the value
				// is returned as null.
				if( skipNumber( value, 0 ) == len ){
					if( value.indexOf('.') < 0 && value.indexOf('E') < 0
						      && value.indexOf('e') < 0 && value.indexOf('+') < 0
						      && value.indexOf('-') < 0 ){
						try{
							cval = new ConstantValue( Long.valueOf( value ) );
						}
						catch( NumberFormatException exc ){
						}
					}
					else{
						try{
							cval = new ConstantValue( Double.valueOf( value ) );
						}
						catch( NumberFormatException exc ){
						}
					}
				}
			}
		}
		if( cval != null )
			constantCache.put( value, cval );
		return cval;
	}
	
	private ValueProvider buildAssignment( String value, BlockElement decl ){
	
		ValueProvider ret;
		
		// With no declaration the value is an untyped expression. For a declaration the assignment
		// "name = value" runs inside a generated function; for any other element the value is
		// typed with the element's type.
		if( decl == null )
			ret = buildExpression( value, null );
		else if( decl.isDeclaration() )
			ret = buildFunction( decl.getName()+" = "+value, null );
		else
			ret = buildExpression( value, decl.getType() );
		return ret;
	}
	
	private ValueProvider buildExpression( String value, String type ){
	
		NdRuleflowVariable var;
		ConstantValue cval;
		
		// Null or blank text yields null, which callers report as EmptyAssignment or EmptyTest.
		// Text that is exactly a variable name becomes a VariableValue and text that parses as a
		// constant becomes a ConstantValue, neither of which adds any rule text.
		if( value != null )
			value = value.trim();
		if( value == null || value.length() == 0 )
			return null;
			
		var = (NdRuleflowVariable)variableScopes.lookup( value );
		if( var != null )
			return new VariableValue( var );
			
		cval = parseConstant( value );
		if( cval != null )
			return cval;
			
		return buildFunction( value, type );
	}

	private ValueProvider buildFunction( String value, String type ){
	
		StringBuffer buf;
		String name;
		Vector vec;
		
		if( value == null )
			return null;
		value = value.trim();
		if( value.length() == 0 )
			return null;
		buf = new StringBuffer( value );
			
		// The function name is "ND_" plus the base-36 form of an ObjectIdentifier built from the
		// trimmed text.
		name = "ND_"+(new ObjectIdentifier( value )).toRadixString( 36 );
		
		ruleText.append( "function " );
		ruleText.append( name );
		addLabel( name );
		
		// The parameter list is written while the body is scanned, so it lands before the optional
		// "returning" clause. For a value "x + 1" with x in scope and a type T, the output is
		// "function ND_… for {x: a <x's scope>} returning a T is", then "{", "return x + 1." and
		// "}".
		vec = scanExpressionVariables( buf );
					
		if( type != null ){
			ruleText.append( " returning a " );
			ruleText.append( type );
		}
		
		ruleText.append( " is\n{\n\t" );
		if( type != null )
			ruleText.append( "return " );
		ruleText.append( buf );
		// The body ends with a '.' unless it already ends with one.
		if( ruleText.charAt(ruleText.length()-1) != '.' )
			ruleText.append( '.' );
			
		ruleText.append( "\n}\n\n" );
		
		NdRuleflowVariable vars[] = new NdRuleflowVariable[vec.size()];
		vec.copyInto( vars );
		
		return new FunctionCallExpression( 
			name,
			vars );		
	}
	
	private String buildInvocation( NdTask ref ){
	
		String name;
		Vector ins;
		int num, i;
		Vector vec;
		String label;
		String resultVar;
		boolean objectType;
		
		// Generates a wrapper for a task whose result goes to a declared variable. It takes one
		// parameter per input type and declares a result variable. It calls the task by name with
		// those parameters, then assigns the io specification's value to its variable. Returns the
		// function name, which visitTask stores in the CallStatement.
		name = "ND_"+(new ObjectIdentifier( ref )).toRadixString( 36 );
		
		ruleText.append( "function " );
		ruleText.append( name );
		addLabel( name );
		
		ins = ref.getInputs();
		ref.getOutputs();
		
		vec = new Vector();
		
		num = ins.size();
		if( num > 0 ){
			for( i = 0; i < num; i++ ){
				if( i == 0 )
					ruleText.append( " for {" );
				else
					ruleText.append( ", " );
					
				label = "ND_"+(new ObjectIdentifier( null )).toRadixString( 36 );
				vec.addElement( label );
				
				ruleText.append( label );
				ruleText.append( ": a " );
				ruleText.append( ins.elementAt(i) );
			}
			ruleText.append( '}' );
		}
		
		ruleText.append( " is\n{\n\t" );
		
		resultVar = "ND_"+(new ObjectIdentifier( (Object)null )).toRadixString( 36 );
		
		ruleText.append( resultVar );
		String type = ref.getType();
		// A type with no primitive descriptor is an object type: the result is declared with "is
		// some" and the call's value is reached through ".$object".
		objectType = NdAdvisorPrimitiveJavaTypeDescriptor.getAdvisorPrimitiveTypeDescriptor(type) == null;
		ruleText.append( objectType ? " is some " : " is a " );
		ruleText.append( type );
		ruleText.append( ".\n\t" );
		
		ruleText.append( resultVar );
		ruleText.append( " = " );
		ruleText.append( ref.getName() );
		ruleText.append( '(' );
		
		num = vec.size();
		for( i = 0; i < num; i++ ){
			if( i != 0 )
				ruleText.append( ", " );
			ruleText.append( vec.elementAt(i) );
		}
		ruleText.append( objectType ? ").$object.\n\t" : ").\n\t" );
		
		ruleText.append( ref.getIoSpecification().getVariable().getName() );
		ruleText.append( " = " );
		
		StringBuffer javaExpr = new StringBuffer( 
			ref.getIoSpecification().getValue() );
		
		if( objectType ){
			resultVar = resultVar+".$object";
		}
		
		// "$" is bound to the result only while the io value is scanned, so "$" in that value is
		// rewritten to the result variable, with ".$object" added for object types.
		variableScopes.define( "$", new NdRuleflowVariable( resultVar, ref.getType() ) );
		
		// A null list makes the scan substitute names without writing a parameter list.
		scanExpression( javaExpr, null );
		
		variableScopes.removeLocal( "$" );
		
		ruleText.append( javaExpr );
		if( ruleText.charAt(ruleText.length()-1) != '.' )
			ruleText.append( '.' );
	
		ruleText.append( "\n}\n\n" );

		return name;		
	}
	
	private String buildRuleFunction( String value, NdRuleflowVariable vars[] ){

		String name;
		int i;
		String argNames[];
		
		// Returns null before touching ruleText when the block has no group text.
		if( value == null )
			return null;
			
		name = "ND_"+(new ObjectIdentifier( value )).toRadixString( 36 );
		
		ruleText.append( "function " );
		ruleText.append( name );
		addLabel( name );

		argNames = null;
		// Each local variable becomes a parameter named "ND_" plus the base-36 identifier of its
		// name. The body then declares the variable under its own name, initialised from that
		// parameter, ahead of the group text, which is copied verbatim.
		if( vars.length > 0 ){
			
			argNames = new String[vars.length];
			
			for( i = 0; i < vars.length; i++ ){
				if( i == 0 )
					ruleText.append( " for {\n\t" );
				else
					ruleText.append( ",\n\t" );
					
				argNames[i] = "ND_"+(new ObjectIdentifier( vars[i].getName() )).toRadixString( 36 );
				ruleText.append( argNames[i] );
				ruleText.append( ": a " );
				ruleText.append( vars[i].getScope() );
			}
		
			ruleText.append( "\n}" );
		}
		
		ruleText.append( " is\n{\n" );

		if( vars.length > 0 ){
			for( i = 0; i < vars.length; i++ ){
				ruleText.append( '\t' );
				ruleText.append( vars[i].getName() );
				if( NdAdvisorPrimitiveJavaTypeDescriptor.getAdvisorPrimitiveTypeDescriptor(vars[i].getScope()) != null )
					ruleText.append( " is a " );
				else
					ruleText.append( " is some " );
				ruleText.append( vars[i].getScope() );
				ruleText.append( " initially " );
				ruleText.append( argNames[i] );
				ruleText.append( ".\n" );
			}
		}

		ruleText.append( '\n' );	
		ruleText.append( value );
		ruleText.append( "\n}\n\n" );
		
		return name;		
	}
	
	private void checkStartVariable( 
				NdRuleflowVariable var, 
				EventDefinition def, 
				NdRuleflowBlock block ){
		
		// Reports InvalidStartVariable for a variable that has a scope but is not local.
		if( !var.isLocal() && var.getScope() != null ){
			errors.addMessage( new RuleflowMessage( block,
				block,
				NdStrings.formatTwo( "InvalidStartVariable", var.getName(), def.getEventName() ),
				2 ) );
		}
	}
	
	/**
	 *	Visits a <code>NdRuleflowBlock</code> and all its subparts.
	 *
	 *	@param  block block to visit
	 */
	public void visitRuleflowBlock( NdRuleflowBlock block ){
		
		Vector vec, locals, evVec;
		EventDefinition evdefs[];
		int num, i;
		NdRuleflowVariable vars[];
		Enumeration en;
		RulesetRef ruleset;
		
		// The spec is created before any child is visited because visitFlow passes generatedRules
		// into every RulesetRef it builds.
		blockStack.push( block );
		generatedRules = new RuleflowSpec();

		vec = block.getElements();
		num = vec.size();
		for( i = 0; i < num; i++ ){
			((BlockElement)vec.elementAt(i)).accept( this );
		}
		
		// Taken after the declarations are visited and before the events, so vars holds the
		// variables that are local to the scope at that point.
		en = variableScopes.getLocalValues();
		locals = new Vector();
		while( en.hasMoreElements() ){
			locals.addElement( en.nextElement() );
		}
		
		vars = new NdRuleflowVariable[locals.size()];
		locals.copyInto( vars );
		
		resultStack.push( new Vector() );
		vec = block.getInputs();
		num = vec.size();
		boolean haveStart = false;
		for( i = 0; i < num; i++ ){
			NdFlowEvent ev = (NdFlowEvent)vec.elementAt(i);
			if( ev.getName().equals("start") ){
				// Only the first "start" input is visited; each later one is reported as
				// MoreThanOneStartInRuleflow and skipped.
				if( haveStart ){
					errors.addMessage( new RuleflowMessage( block, block, 
						NdStrings.formatOne( "MoreThanOneStartInRuleflow",
						block.getName() ), 2 ) );
					continue;
				}
				else
					haveStart = true;
			}
			ev.accept( this );
		}
		
		evVec = (Vector)resultStack.pop();
		evdefs = new EventDefinition[evVec.size()];
		evVec.copyInto( evdefs );

		String func = buildRuleFunction( block.getGroup(), vars );
		
		// Checks the variables an event condition depends on, either a plain variable or the
		// arguments of a generated function.
		for( i = 0; i < evdefs.length; i++ ){
			ValueProvider cond = evdefs[i].getCondition();
			if( cond instanceof VariableValue ){
				checkStartVariable( ((VariableValue)cond).getVariable(),
					evdefs[i],
					block );
			}
			else if( cond instanceof FunctionCallExpression ){
				NdRuleflowVariable fvars[] = ((FunctionCallExpression)cond).getArguments();
				int j;
				for( j = 0; j < fvars.length; j++ ){
					checkStartVariable( fvars[j],
						evdefs[i],
						block );
				}
			}
		}
		
		resultStack.push( new Vector() );
		block.getFlow2().accept( this );
		
		vec = (Vector)resultStack.pop();
		
		// visitFlow adds exactly one RulesetRef to the Vector pushed above.
		ruleset = (RulesetRef)vec.elementAt(0);
		
		generatedRules.init( block, evdefs, ruleset, vars, func );
		
		blockStack.pop();
	}

	/**
	 *	Visits a <code>BlockElement</code> and all its subparts.
	 *
	 *	@param  decl variable declaration to visit
	 */
	public void visitBlockElement( BlockElement decl ){
		NdRuleflowVariable var;
		
		// The variable is defined only after its default is built, so the default's text is
		// scanned before this name enters the innermost scope.
		var = new NdRuleflowVariable( decl );
		var.setProvider( buildAssignment( decl.getDefaultValue(), decl ) );
		variableScopes.define( decl.getName(), var );
	}
	
	/**
	 *	Visits a <code>NdFlowEvent</code> object and all of its subparts.
	 *
	 *	@param  event <code>NdFlowEvent</code> object to visit
	 */
	public void visitFlowEvent( NdFlowEvent event ){

		String cond, name;
		ValueProvider condval;
		NdRuleflowVariable it;
		Vector vec;
		ValueProvider assigns[];
		int num, i;
		NdRuleflowVariable vars[], var;
		int errnum;

		cond = event.getCondition();
		
		name = event.getName();
		// A "start" event is typed as NdAdvisorControlEvent.
		if( name.equals( "start" ) )
			name = "NdAdvisorControlEvent";
		
		it = new NdRuleflowVariable( 
			"ND_"+(new ObjectIdentifier( event )).toRadixString( 36 ),
			name );
			
		// "it" stands for the event object, named from the event's identifier, while the condition
		// and property assignments are built; it is removed afterwards.
		variableScopes.define( "it", it );
		
		condval = null;
		if( cond != null ){
			condval = buildExpression( cond, "boolean" );
		}
		resultStack.push( new Vector() );

		// Counted after the condition is built, so only errors raised while building the
		// properties cause the event to be dropped.
		errnum = errors.getErrorCount();
			
		vec = event.getProperties();
		num = vec.size();
		vars = new NdRuleflowVariable[num];
		for( i = 0; i < num; i++ ){
			// vars and the popped Vector line up by index because visitIoSpecification adds
			// exactly one entry, null included, for each assignment.
			var = resolveVariable( 
				((Assignment)vec.elementAt(i)).getVariable() );
			vars[i] = var;
			((Assignment)vec.elementAt(i)).accept( this );
		}
		
		variableScopes.removeLocal( "it" );
		
		vec = (Vector)resultStack.pop();
		
		// The event adds no EventDefinition to its parent, so the parent's list can be shorter
		// than the number of events.
		if( errnum < errors.getErrorCount() )
			return;
		
		assigns = new ValueProvider[vec.size()];
		vec.copyInto( assigns );

		((Vector)resultStack.peek()).addElement( new EventDefinition(
			name, it, 
			condval, 
			vars,
			assigns, 
			(NdBlock)blockStack.peek() ) );	
	}

	/**
	 *	Visits an <code>Assignment</code> object and all of its subparts.
	 *
	 *	@param  assignment <code>Assignment</code> object to visit
	 */
	public void visitIoSpecification( Assignment assignment ){
		
		BlockElement var;
		String value, type;
		ValueProvider prov;
		
		prov = null;
		// For a modified assignment a bare "$" value adds a null provider with no error; any other
		// value is compiled as a function typed with the variable's type.
		if( assignment.isModified() ){
			if( !assignment.getValue().trim().equals( "$" ) ){
				var = assignment.getVariable();
				type = (var != null) ? var.getType() : null;
				prov = buildFunction( assignment.getValue(), type );
				if( prov == null ){
					errors.addMessage( new RuleflowMessage( 
						rootBlock,
						(NdBlock)blockStack.peek(),
						NdStrings.getString( "EmptyAssignment" ),
						2 ) );
				}
			}
		}
		else {
			var = assignment.getVariable();
			value = assignment.getValue();
			// An assignment with no variable and an empty value adds a null provider without
			// reporting an error.
			if( var != null || (value != null && !value.equals( "" )) ){
				prov = buildAssignment( value, var );
				if( prov == null ){
					errors.addMessage( new RuleflowMessage( 
						 rootBlock,
						 (NdBlock)blockStack.peek(),
						 NdStrings.getString( "EmptyAssignment" ),
						 2 ) );
				}
			}
		}
		((Vector)resultStack.peek()).addElement( prov );
	}

	/**
	 *	Visits a <code>NdFlow</code> object and all of its subparts.
	 *
	 *	@param  flow <code>NdFlow</code> object to visit
	 */
	public void visitFlow( NdFlow flow ){
		
		Vector vec;
		int num, i;
		RuleflowElement block[];
		RulesetRef ref;
		
		// Each block adds its element to this Vector in flow order, and the RulesetRef ties them
		// to the innermost block and the current spec.
		resultStack.push( new Vector() );
		num = flow.size();
		for( i = 0; i < num; i++ ){
			flow.getBlock(i).accept( this );
		}

		vec = (Vector)resultStack.pop();
		block = new RuleflowElement[vec.size()];
		vec.copyInto( block );
		ref = new RulesetRef( 
			block,
			(NdBlock)blockStack.peek(),
			generatedRules,
			flow );
		
		((Vector)resultStack.peek()).addElement( ref );
	}

	/**
	 *	Visits a <code>NdTaskBlock</code> and all its subparts.
	 *
	 *	@param  block <code>NdTaskBlock</code> to visit
	 */
	public void visitTaskBlock( NdTaskBlock block ){
		// Pushed so that the task's messages and its CallStatement name the task block.
		blockStack.push( block );
		block.getTask().accept( this );
		blockStack.pop();
	}

	/**
	 *	Visits a <code>NdTask</code> and all its subparts.
	 *
	 *	@param  task <code>NdTask</code> to visit
	 */
	public void visitTask( NdTask task ){
		Vector ins, outs;
		int num, i;
		ValueProvider in[];
		NdRuleflowVariable var, target;
		Assignment ioSpec;
		ValueProvider out;
		String name;
		String newName;
		
		ins = task.getInputs();
		outs = task.getOutputs();
		
		// Input entries are type names and output entries are argument expressions, paired by
		// index. On a count mismatch no CallStatement is added to the parent.
		num = ins.size();
		if( num != outs.size() ){
			errors.addMessage( new RuleflowMessage( 
				 rootBlock,
				 (NdBlock)blockStack.peek(),
				 NdStrings.getString( "IncorrectParameterNumber" ),
				 2 ) );
			return;
		}
		
		in = new ValueProvider[num];
		for( i = 0; i < num; i++ ){
			name = (String)ins.elementAt(i);
			in[i] = buildExpression( (String)outs.elementAt(i), name );
		}
		
		var = null;
		out = null;
		target = null;
		newName = null;
		
		// A void task, or one with no io specification, gets no result handling. A declared target
		// goes through the wrapper from buildInvocation; otherwise a temporary variable bound to
		// "$" receives the result and the io specification is compiled with it in scope.
		if( !task.getType().equals("void") && task.getIoSpecification() != null ){
			ioSpec = task.getIoSpecification();
			if( ioSpec.getVariable().isDeclaration() ){
				newName = buildInvocation( task );
				target = resolveVariable( ioSpec.getVariable() );
			}
			else{
				var = new NdRuleflowVariable( "ND_"+(new ObjectIdentifier( task )).toRadixString( 36 ), task.getType() );
				variableScopes.define( "$", var );
		
				resultStack.push( new Vector() );
				target = resolveVariable( ioSpec.getVariable() );
				ioSpec.accept( this );
				// visitIoSpecification adds exactly one entry, so index 0 exists; when it is null
				// the temporary variable is dropped as well.
				out = (ValueProvider)((Vector)resultStack.pop()).elementAt(0);
				variableScopes.removeLocal( "$" );
				if( out == null ) 
					var = null;
			}	
		}
		((Vector)resultStack.peek()).addElement( new CallStatement( 
			task, newName,
			in,
			var, target,
			out,
			(NdBlock)blockStack.peek() ) );
	}
	
	/**
	 *	Visits a <code>NdSubprocessBlock</code> and all its subparts.
	 *
	 *	@param  block <code>NdSubprocessBlock</code> to visit
	 */
	public void visitSubprocessBlock( NdSubprocessBlock block ){
		// Pushed so that the SubprocessElement built from the data names this block.
		blockStack.push( block );
		block.getSubprocessData().accept( this );
		blockStack.pop();
	}

	/**
	 *	Visits a <code>TextElement</code> and all its subparts.
	 *
	 *	@param  text <code>TextElement</code> to visit
	 */
	public void visitSubprocessData( TextElement text ){
		
		SubprocessElement el;

		el = new SubprocessElement( text, (NdBlock)blockStack.peek() );
		((Vector)resultStack.peek()).addElement( el );
	}
	
	
	/**
	 *	Visits a <code>NdBooleanDecisionBlock</code> and all its subparts.
	 *
	 *	@param  decl <code>NdBooleanDecisionBlock</code> to visit
	 */
	public void visitBooleanDecisionBlock( NdBooleanDecisionBlock decl ){
		
		ConstantValue truth;
		int num, i;
		ValueProvider exps[];
		RulesetRef flows[];
		DecisionElement el;
		
		blockStack.push( decl );
		
		// Each visited flow adds one RulesetRef, so flows keeps the same indices as exps. An empty
		// condition is reported as EmptyTest but keeps its null slot.
		resultStack.push( new Vector() );
		num = decl.getFlowCount();
		for( i = 0; i < num; i++ ){
			decl.getFlow(i).accept( this );
		}
		truth = new ConstantValue( Boolean.TRUE );
		exps = new ValueProvider[num];
		for( i = 0; i < num; i++ ){
			exps[i] = buildExpression( decl.getCondition(i), "boolean" );
			if( exps[i] == null )
				errors.addMessage( new RuleflowMessage( 
					 rootBlock,
					 (NdBlock)blockStack.peek(),
					 NdStrings.getString( "EmptyTest" ),
					 2 ) );
		}
		flows = new RulesetRef[num];
		((Vector)resultStack.pop()).copyInto( flows );

		el = new DecisionElement( 
			truth, 
			exps,
			flows,
			(NdBlock)blockStack.peek() );
			
		((Vector)resultStack.peek()).addElement( el );
		blockStack.pop();
	}
	
	/**
	 *	Visits a <code>NdLoopBlock</code> and all its subparts.
	 *
	 *	@param  block <code>NdLoopBlock</code> to visit
	 */
	public void visitLoopBlock( NdLoopBlock block ){
		
		int num, i;
		Vector vec, locals;
		Enumeration en;
		NdRuleflowVariable vars[], ins[], outs[], var;
		ValueProvider out[];
		ValueProvider in[];
		ValueProvider loopCond;
		ActivityElement el;
		
		blockStack.push( block );
		// The loop's own declarations live in a new scope, which stays open through the inputs,
		// the condition, the outputs and the body, and is popped only at the end.
		variableScopes.pushScope();
		vec = block.getElements();
		num = vec.size();
		for( i = 0; i < num; i++ ){
			((BlockElement)vec.elementAt(i)).accept( this );
		}
		
		en = variableScopes.getLocalValues();
		locals = new Vector();
		while( en.hasMoreElements() ){
			locals.addElement( en.nextElement() );
		}
		
		vars = new NdRuleflowVariable[locals.size()];
		locals.copyInto( vars );
		
		resultStack.push( new Vector() );
		vec = block.getInputs();
		num = vec.size();
		ins = new NdRuleflowVariable[num];
		for( i = 0; i < num; i++ ){
			// ins and in are parallel: each input assignment resolves its target and adds exactly
			// one provider.
			var = resolveVariable( ((Assignment)vec.elementAt(i)).getVariable() );
			ins[i] = var;
			((Assignment)vec.elementAt(i)).accept( this );
		}

		vec = (Vector)resultStack.pop();
		in = new ValueProvider[vec.size()];
		vec.copyInto( in );
		
		loopCond = buildExpression( block.getLoopCondition(), "boolean" );
		if( loopCond == null )
			errors.addMessage( new RuleflowMessage( 
				 rootBlock,
				 (NdBlock)blockStack.peek(),
				 NdStrings.getString( "EmptyTest" ),
				 2 ) );
		
		resultStack.push( new Vector() );
		vec = block.getOutputs();
		num = vec.size();
		outs = new NdRuleflowVariable[num];
		for( i = 0; i < num; i++ ){
			// outs and out are built the same way from the output assignments, after the loop
			// condition.
			var = resolveVariable( ((Assignment)vec.elementAt(i)).getVariable() );
			outs[i] = var;
			((Assignment)vec.elementAt(i)).accept( this );
		}
		
		vec = (Vector)resultStack.pop();
		out = new ValueProvider[vec.size()];
		vec.copyInto( out );
				
		resultStack.push( new Vector() );
		block.getFlow2().accept( this );
		vec = (Vector)resultStack.pop();
		el = new ActivityElement( 
			ins,
			in,
			loopCond,
			vars,
			outs,
			out,
			(RulesetRef)(vec.elementAt(0)),
			(NdBlock)blockStack.peek() );
			
		((Vector)resultStack.peek()).addElement( el );
		variableScopes.popScope();
		blockStack.pop();
	}
	
	/**
		*	Visits a <code>NdEventBlock</code> and all its subparts.
		*
		*	@param	block <code>NdEventBlock</code> to visit
		*/
	public void visitEventBlock( NdEventBlock block ){
		
		int num, i;
		Vector vec;
		EventDefinition events[];
		EventWaitElement el;
		
		blockStack.push( block );
		resultStack.push( new Vector() );
		
		vec = block.getEvents();
		
		num = vec.size();
		// An empty wait is reported as EmptyEventWait, but the element is still added, with an
		// empty event array.
		if( num == 0 ){
			errors.addMessage( new RuleflowMessage( 
				 rootBlock,
				 block,
				 NdStrings.getString( "EmptyEventWait" ),
				 2 ) );
		}
		for( i = 0; i < num; i++ ){
			((NdFlowEvent)vec.elementAt(i)).accept( this );
		}
		
		// Events whose properties raised errors added nothing, so events can be shorter than the
		// block's list.
		vec = (Vector)resultStack.pop();
		events = new EventDefinition[vec.size()];
		vec.copyInto( events );
		el = new EventWaitElement( 
			events,
			(NdBlock)blockStack.peek() );
		((Vector)resultStack.peek()).addElement( el );
		
		blockStack.pop();
	}
}
