/*
 * Parses the identifier collection, an expected token and a type name after this operator symbol,
 * and builds one NameReference that spans from the context token to the parser's current token.
 */
package COM.zenvenix.engines.rules.parser;

/**
 * Parses the "collection" form of a name reference.
 *
 */
final class CollectionTerm extends OperatorSymbol {
	
	static void createBase() {
		new CollectionTerm("base", 238);
	}

	// Private constructor
	// =====================================
	
	private CollectionTerm(String lexeme, int type) {
		super(lexeme, type);
	}
	
	// Parsing Method
	// ================================
		
	ParseNode parseOperator(ExpressionParser parser, LexicalToken context) throws ParseException2 {
		
		if(!parser.expectIdentifier().getName().equals("collection"))
			throw parser.expectedError("collection");
		parser.advance();					
		parser.expect(80);
		NameReference nameRef = parser.parseTypeName();
		// The name joins this symbol's name, "_collection_of_" and the parsed type name, so a type
		// named Order gives getName() + "_collection_of_Order".
		return new NameReference(context, parser.getCurrent(), getName() + "_collection_of_" + nameRef.getName());
	}
}
