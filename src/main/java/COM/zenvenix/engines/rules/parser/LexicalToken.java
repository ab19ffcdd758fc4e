/*
 * Base token of a doubly linked token chain. Each token records its rule source, line, column and
 * position, plus the start and end offsets of its text, and subclasses supply the prefix, infix,
 * postfix and declaration parse hooks. Tokens built from a tokenizer append themselves to the
 * chain. The category stays CATEGORY_UNKNOWN until computeCategory classifies the token through
 * LexicalCategory.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.RuleSource;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.util.NdBaseObject;

public abstract class LexicalToken extends NdBaseObject {

	private LexicalToken prev;

	private LexicalToken next;

	private RuleSource source;

	private int line;

	private int end;

	private int position;

	private int column;

	private int start;

	private int category = LexicalCategory.CATEGORY_UNKNOWN;

	protected LexicalToken(Tokenizer tokenizer, int end) {
		// The new token is linked after the tokenizer's current token, which becomes its prev; its
		// own next stays null until the following token is made.
		this.prev = tokenizer.getCurrentToken();
		if (this.prev != null) {
			this.prev.next = this;
		}
		this.source = tokenizer.getSource();
		this.line = tokenizer.getLine();
		this.end = end;
		this.position = tokenizer.getPosition();
		this.column = tokenizer.getColumn();
		// start comes from the tokenizer's pending start while end is passed in, and getText reads
		// them as a half-open range.
		this.start = tokenizer.getPendingStart();
	}

	/**
	 * Builds an unlinked token with every position set to zero and start set to -1, so getText
	 * returns an empty string for it.
	 */
	LexicalToken(RuleSource source) {
		this.source = source;
		this.line = 0;
		this.end = 0;
		this.position = 0;
		this.column = 0;
		this.start = -1;
	}

	/**
	 * A token is its own parser.
	 */
	abstract ParseNode parsePrefix(ExpressionParser parser)
			throws ParseException2;

	abstract ParseNode parseInfix(ExpressionParser parser, ParseNode left)
			throws ParseException2;

	abstract ParseNode parsePostfix(ExpressionParser parser)
			throws ParseException2;

	abstract DeclarationNode parseDeclaration(RuleParser parser)
			throws ParseException2;

	int getPrecedence() {
		return 0;
	}

	/**
	 * Names and literals have no token code of their own.
	 */
	int getKind() {
		return 0;
	}

	ParserSymbol getSymbol() {
		return null;
	}

	/**
	 * Must run before getCategory can return a real category. A token class that LexicalCategory
	 * does not know makes it throw an internal error.
	 */
	public void computeCategory() {
		this.category = LexicalCategory.categorize(this);
	}

	public int getCategory() {
		return this.category;
	}

	final String getText() {
		// A negative start marks a token with no source text. Otherwise the text is the half-open
		// range from start to end, so start 4 and end 9 give five characters.
		if (this.start < 0) {
			return "";
		}
		return this.source.getSourceText().substring(this.start, this.end);
	}

	final FrameContext getSourceSpan() {
		// The span carries line, end and position; column and start are not part of it.
		return new FrameContext(this.source, this.line, this.end, this.position);
	}

	/**
	 * Only this token's link changes. The caller must also set the neighbour's prev to keep the
	 * chain consistent in both directions.
	 */
	public final void setNext(LexicalToken token) {
		this.next = token;
	}

	public final void setPrev(LexicalToken token) {
		this.prev = token;
	}

	final RuleSource getRuleSource() {
		return this.source;
	}

	public final LexicalToken getPrev() {
		return this.prev;
	}

	public final LexicalToken getNext() {
		return this.next;
	}

	public final int getEnd() {
		return this.end;
	}

	public final int getPosition() {
		return this.position;
	}

	final int getLine() {
		return this.line;
	}

	public final int getStart() {
		return this.start;
	}

	final NdRuleAgent getRuleAgent() {
		return this.source.getRuleAgent();
	}

}
