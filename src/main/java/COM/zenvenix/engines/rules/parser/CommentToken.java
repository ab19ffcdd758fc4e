/*
 * Comment token in the tokenizer's chain: every parse hook returns null, so the token yields no
 * parse node or declaration, and its string form is empty.
 */
package COM.zenvenix.engines.rules.parser;

public final class CommentToken extends LexicalToken {
	
	public CommentToken(Tokenizer tokenizer,int end) {
		super (tokenizer,end);
	}

	final ParseNode parsePrefix(ExpressionParser parser) throws ParseException2 {
		return null;
	}
	
	final ParseNode parseInfix(ExpressionParser parser, ParseNode prefix)
		throws ParseException2 {
		return null;
	}
	
	final ParseNode parsePostfix(ExpressionParser parser)
		throws ParseException2 {
		return null;
	}
	
	final DeclarationNode parseDeclaration(RuleParser parser) 
		throws ParseException2 {
		return null;
	}
	
	public final String toString() {
		return "";
	}
}
