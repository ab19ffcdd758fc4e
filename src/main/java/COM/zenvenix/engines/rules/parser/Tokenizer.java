package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdCompilationException;
import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.RuleSource;
import COM.zenvenix.engines.rules.CompilerMessage;
import COM.zenvenix.objects.java.NdCalendar;
import COM.zenvenix.objects.java.NdCalendarValue;
import COM.zenvenix.util.NdBaseObject;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.TimeZone;

//*****************************************************************************************
// The Tokenizer class splits a stream of characters into sequences of characters which make
// sense to the parser.
//*****************************************************************************************

public class Tokenizer extends NdBaseObject
{
    /**
     * Looked up once when the class loads and shared by every real-number error.
     */
    private static final String         invalidRealFormatMessage = NdStrings.lookup("InvalidRealNumberFormat");

    private RuleSource                  source;
    private int                         line    = 1;
    /**
     * Reset to 0 at each newline and advanced only while skipIndentation skips blanks; token
     * characters never move it.
     */
    private int                         column  = 0;
    private int                         position = 0;
    private int                         tabWidth = 8;
    private int                         length;
    private String                      text;
    /**
     * Offset where a pending comment run began, or -1 when none is pending. A run starting at
     * offset 0 can later record the source prefix length.
     */
    private int                         pendingStart;
    private LexicalToken                currentToken = null;
    private NdCompilationException      errors;
    private NdCalendar                  calendar;
    private java.util.Locale            locale;
    private char                        decimalSeparator;
    private char                        groupingSeparator;
    private int                         decimalGrouping;
    private static final char           noBreakSpace = '\u00a0';

    public Tokenizer()
    {
        this.pendingStart    = -1;
    }

    public Tokenizer(RuleSource source)
    {
        this();

        NdRuleAgent            agent = source.getRuleAgent();

        this.source          = source;
        this.text            = source.getSourceText();
        this.length          = this.text.length();

        DecimalFormatSymbols   symbols = null;

        if (agent == null)
        {
            // A source with no agent is read as an agent reads it by default: US locale, the
            // default time zone, and no grouping.

            this.locale          = Locale.US;
            this.calendar        = new NdCalendar(TimeZone.getDefault(), this.locale);
        }
        else
        {
            this.calendar        = agent.getCalendar();
            this.locale          = agent.getLocale();
            this.decimalGrouping = agent.getDecimalGrouping();
            symbols              = agent.getDecimalSymbols();
        }

        if (symbols == null)
        {
            // Without decimal symbols, use a period as decimal separator and no grouping
            // character.

            this.decimalSeparator  = '.';
            // A zero character never matches ordinary text, so no grouping separator is
            // recognized.
            this.groupingSeparator = (char) 0;
        }
        else
        {
            this.decimalSeparator  = symbols.getDecimalSeparator();
            this.groupingSeparator = symbols.getGroupingSeparator();
        }
    }

    protected java.util.Locale getLocale()
    {
        return locale;
    }

    protected NdCalendar getCalendar()
    {
        return calendar;
    }

    protected char getDecimalSeparator()
    {
        return decimalSeparator;
    }

    protected char getGroupingSeparator()
    {
        return groupingSeparator;
    }

    protected int getLength()
    {
        return length;
    }

    protected char charAt(int index)
    {
        return text.charAt(index);
    }

    protected String substring(int start, int end)
    {
        return text.substring(start, end);
    }

    protected void addError(String errorMessage, int startPosition)
    {
        // Requires tokenize to have set errors first. The message spans from startPosition to the
        // current position on the current line, with severity 2.
        errors.addMessage(new CompilerMessage(source, line, startPosition, position, errorMessage, 2));
    }

    protected void recordIndentEnd(int column)
    {
        source.setPrefixLength(column);
    }

    private void skipIndentation()
    {
        while (position < getLength())
        {
            switch (charAt(position))
            {
                case '\t':
                    // Rounds the column up to the next multiple of the tab width: with width 8,
                    // column 3 becomes 8 and column 8 becomes 16.
                    column = ((column + tabWidth) / tabWidth) * tabWidth;
                    position++;
                    continue;
                case ' ':
                    column++;
                    position++;
                    continue;
            }

            break;
        }
    }

    private void skipWhitespace(boolean firstToken)
    {
        for (; position < getLength(); )
        {
            if (Character.isWhitespace(charAt(position)) == false) break;

            // The first whitespace after a comment, normally its ending newline, leaves the
            // pending start alone so that following comment lines extend the same run.
            if (firstToken) firstToken = false;
            else
            {
                // A comment run starting at offset 0 and ended by a further whitespace character,
                // such as a blank line, records the current offset as the source prefix length.
                if (pendingStart == 0) recordIndentEnd(position);

                pendingStart = -1;
            }

            if (charAt(position) == '\n')
            {
                line++;
                column = 0;
            }

            position += 1;

            // After a newline, or while column is still 0, blanks are skipped with tab expansion
            // so that column counts them.
            if (column == 0) skipIndentation();
        }
    }

    private void skipSpaces()
    {
        while ((position < getLength())
            && ((charAt(position) == ' ') || (charAt(position) == '\t')))
            position++;
    }

    private boolean isGroupingChar(char grouping)
    {
        // A plain space also counts when the separator is a no-break space, so text typed with
        // ordinary spaces still groups.
        if (grouping == getGroupingSeparator()
            || grouping == ' ' && getGroupingSeparator() == '\u00a0')
            return true;

        return false;
    }

    private int readDigits(StringBuffer numberBuffer, boolean detectGroupings)
    {
        // groupCounter holds the digits still needed in the current group. Negative means the
        // leftmost group, whose length is free, and 0 means the group is full. With grouping 3,
        // "12,345" is accepted, "12,34" ends one digit short, and "12,3456" fails at its fourth
        // digit.
        int     groupCounter = -1, startPosition = position;

        // Read the sequence of digits.  If digit grouping separators are to be detected in
        // addition to digits, the general definition of digits is to permit groups of sequences
        // of digits, where except at the left hand end of the digit sequence the number of
        // digits in each group is equal to the decimal grouping for the rule agent.

        for (; (position < getLength()) && Character.isDigit(charAt(position)); )
        {
            // A digit after a full group is consumed and reported, and the number ends there.
            if (groupCounter == 0)
            {
                ++position;

                addError(NdStrings.lookup("InvalidNumberGroup"), position - 1);
                break;
            }
            else groupCounter -= 1;

            numberBuffer.append(charAt(position));

            ++position;

            // A separator is taken only when a digit follows it; otherwise it ends the number and
            // stays in the input.
            if (detectGroupings
                && ((position < getLength() - 1)
                && isGroupingChar(charAt(position))
                && Character.isDigit(charAt(position + 1))))
            {
                // A group ended before it was complete.

                if (groupCounter > 0)
                    addError(NdStrings.lookup("InvalidNumberGroup"), position - decimalGrouping + groupCounter);

                // Skip the grouping separator and start counting the next group.

                position++;

                // Restarts the count for a group of exactly decimalGrouping digits.
                groupCounter = decimalGrouping;
            }
        }

        if (groupCounter > 0)
            addError(NdStrings.lookup("InvalidNumberGroup"), position - decimalGrouping + groupCounter);

        // Counts consumed characters, separators included.
        return position - startPosition;
    }

    private boolean match(char lookFor)
    {
        if ((position < getLength()) && (charAt(position) == lookFor))
        {
            position++;
            return true;
        }
        else return false;
    }

    protected void setCurrentToken(LexicalToken newToken)
    {
        currentToken = newToken;

        // We have completed a token, so note that we are no longer in a comment position.

        pendingStart = -1;
    }

    private void readString()
    {
        StringBuffer     stringBuffer = new StringBuffer();
        int              start = position;

        // Skips the opening quote; start stays on it so that errors and the token point at the
        // quote.
        ++position;

        while (position < getLength())
        {
            char     ch = charAt(position++);

            if (ch == '"')
            {
                setCurrentToken(new LiteralNode(this, start, stringBuffer.toString()));
                return;
            }
            else if (ch == '\\')
            {
                // Handle an escape sequence.

                if (position >= getLength()) break;

                ch = charAt(position++);

                switch (ch)
                {
                    case 't':
                        ch = '\t';
                        break;
                    case 'n':
                        ch = '\n';
                        break;
                    case 'r':
                        ch = '\r';
                        break;
                    case 'Y':
                        // Escape \Y yields the character with code 245 octal, the same one a
                        // backslash stands for in a Japanese locale.
                        ch = '\245';
                        break;
                    case '\\':
                    case '"':
                        break; // ch setting OK
                    case 'u':
                        // Unicode escape sequence:  use the next 4 character representation
                        // directly to form the Unicode character value.

                        String     code = substring(position, position + 4);

                        // If fewer than four characters remain, substring throws
                        // StringIndexOutOfBoundsException, which tokenize reports as an unexpected
                        // end of input.
                        try
                        {
                            ch = (char) Integer.parseInt(code, 16);
                            position += 4;

                            break;
                        }
                        catch (NumberFormatException e)
                        {
                            // Fall through to report the invalid escape.
                        }
                    default:
                        addError(NdStrings.lookup("InvalidCharacterEscape"), position - 2);
                        break;
                }

                stringBuffer.append(ch);
            }
            else if (ch == '\n')
            {
                // The unterminated string is reported at its start. The line break is left for
                // skipWhitespace, which counts the line.
                --position;
                break;
            }
            else
                stringBuffer.append(ch);
        }

        // Reached on a newline, at end of input, or when a backslash is the last character; no
        // token is produced.
        addError(NdStrings.lookup("UnterminatedStringConstant"), start);
    }

    private void readDate()
    {
        int     start = position;

        ++position;

        for (; position < getLength(); )
        {
            char     ch = charAt(position++);

            if (ch == '\'') break;
            else if (ch == '\n' || position == getLength())
            {
                // A line break is left for skipWhitespace, which counts the line.
                if (ch == '\n') --position;
                addError(NdStrings.lookup("UnterminatedDateConstant"), start);
                return;
            }
        }

        String                  text         = substring(start + 1, position - 1);
        NdCalendarValue         dateValue;

        try
        {
            // A timestamp is tried first, then a date, then a time; the first non-null result
            // wins.
            dateValue = this.getCalendar().tryParseTimestamp(text);
            if (dateValue == null) dateValue = this.getCalendar().tryParseDate(text);
            if (dateValue == null) dateValue = this.getCalendar().tryParseTime(text);

            if (dateValue == null)
            {
                addError(NdStrings.formatOne("InvalidDateFormat", text), start);
                return;
            }
        }
        catch (RuntimeException e)
        {
            // Runtime failures from calendar parsing are reported at the quote instead of ending
            // tokenization.
            addError(NdStrings.formatOne("InternalParserError", e), start);
            return;
        }

        setCurrentToken(new LiteralNode(this, start, dateValue));
    }

    private void readNumber()
    {
        boolean  fractional;
        int      startPosition = position;

        StringBuffer     numberBuffer = new StringBuffer();

        // Grouping separators are recognized in the integer part only when the decimal grouping is
        // positive.
        readDigits(numberBuffer, decimalGrouping > 0);

        // The number is real if the current character is the decimal separator and is not
        // followed by a delimiter.

        fractional = (position < getLength() - 1)
            && (charAt(position) == getDecimalSeparator())
            && (!isDelimiter(charAt(position + 1))) ? true : false;

        // A trailing separator, as in "3." before a space or at the end, leaves an integer, and
        // the period becomes its own token.
        if (fractional)
        {
            // The buffer always uses '.', so with a comma separator "3,5" is read by
            // Double.valueOf as 3.5.
            numberBuffer.append('.');

            // Grouping separators are not accepted after the decimal separator.

            position++;

            // A character always follows the separator here, because fractional required one.
            char     nextCh = charAt(position);
            int      fracLen;

            // Reported without stopping; the rest of the number is still read.
            if (!Character.isDigit(nextCh) && (nextCh != 'e') && (nextCh != 'E'))
                addError(invalidRealFormatMessage + " " + NdStrings.lookup("DigitOrLetterEEMustFollow"), startPosition);

            // Read the fraction part of the numeric value.

            fracLen = readDigits(numberBuffer, false);

            // Now handle any exponent component.

            if (match('e') || match('E'))
            {
                numberBuffer.append('e');

                // A '+' sign is consumed and dropped; '-' is tested only when no '+' was present.
                if (!match('+') && match('-')) numberBuffer.append('-');
                readDigits(numberBuffer, false);

                // No fraction digit count when an exponent is present.

                fracLen = -1;
            }

            try
            {
                // The token index records fraction digits: "1.25" gives 2, "1.2e3" gives -1, and
                // an integer such as "42" gives 0.
                LiteralNode   node = new LiteralNode(this, startPosition, Double.valueOf(numberBuffer.toString()));

                // Record the number of digits in the fraction part.

                node.setIndex(fracLen);
                setCurrentToken(node);
            }
            catch (NumberFormatException e)
            {
                addError(invalidRealFormatMessage, startPosition);
            }
        }
        else
        {
            try
            {
                // Values outside the long range fail here and are reported as an invalid integer
                // format.
                LiteralNode   node = new LiteralNode(this, startPosition, Long.valueOf(numberBuffer.toString()));

                // Here is an integer value, so we record a fraction count of zero.

                node.setIndex(0);
                setCurrentToken(node);
            }
            catch (NumberFormatException e)
            {
                addError(NdStrings.lookup("InvalidIntegerNumberFormat"), startPosition);
            }
        }

        // Report a comma directly followed by a digit after the number.

        if ((getGroupingSeparator() == ',') || (getDecimalSeparator() == ','))
        {
            // Catches "1,000" when no grouping is detected, or the ",3" left in "1,2,3" when comma
            // is the decimal separator.
            if (position + 1 < getLength())
                if (charAt(position) == ',' && Character.isDigit(charAt(position + 1)))
                    addError(NdStrings.lookup("CommaInsideNumber"), startPosition);
        }
    }

    private String readIdentifier()
    {
        int         start = position;
        char        ch;

        for (; position < getLength(); ++position)
        {
            ch = charAt(position);

            // Identifiers run over letters, digits, '_' and '$'.
            if (!Character.isLetter(ch) && !Character.isDigit(ch) && (ch != '_') && (ch != '$'))
                break;
        }

        return substring(start, position);
    }

    private void readWord()
    {
        int            start = position;
        String         symbol = readIdentifier();
        NamedSymbol    reserved = NamedSymbol.lookup(symbol);

        if (reserved != null)
        {
            if (reserved instanceof LiteralKeyword)
            {
                Object    value = ((LiteralKeyword) reserved).getValue();

                // Literal keywords become literal tokens carrying their value, which is null for
                // "null".
                setCurrentToken(new LiteralNode(this, start, value));
            }
            else
            {
                ParserSymbol    whichSymbol = (ParserSymbol) reserved;

                // Symbols of kind 1 are reserved words that cannot be used; no token is produced
                // for them.
                if (whichSymbol.getKind() == 1)
                    addError(NdStrings.formatOne("IsReservedKeyword", whichSymbol.getName()), start);
                else
                    setCurrentToken(new DelegatingNode(this, start, whichSymbol));
            }
        }
        else setCurrentToken(new TypeNode(this, start, symbol));
    }

    private void readTabDirective()
    {
        // Note that the determination as to whether the at character is present or not was
        // conclusively noted in the caller.

        NdBaseObject.assert_((charAt(position) == '@'));

        position++;

        // Any other word after '@' is left as ordinary comment text.
        if (readIdentifier().equals("tab"))
        {
            // At this point we have determined that a tab directive is present, and that
            // the scanner position is located immediately after the directive.  Since we
            // allow a whitespace character here, skip any following spaces and/or tab chars.

            if (getCurrentToken().getPosition() != 0)
                addError(NdStrings.lookup("CanSpecifyTabWidthOnlyBeforeFirst"), position);

            // Even after that error the width below is still applied. Spaces and tabs before the
            // digits are skipped.
            skipSpaces();

            int        digitsStart = position, newWidth;

            while (true)
            {
                if (Character.isDigit(charAt(position)) == false) break;

                position++;
            }

            try
            {
                // An empty, zero or oversized digit run throws here, is reported, and leaves the
                // tab width unchanged.
                newWidth = Integer.parseInt(substring(digitsStart, position));
                if (newWidth == 0)
                    throw new NumberFormatException();
            }
            catch (NumberFormatException e)
            {
                addError(NdStrings.lookup("InvalidTabWidthSpecification"), digitsStart);
                return;
            }

            tabWidth = newWidth;
        }
    }

    /**
     * Consumes a "//" comment up to, but not including, its newline, so skipWhitespace still
     * counts that line. A comment seen while column is 0 and nothing is pending starts a run.
     * Because column ignores token characters, this also covers a comment after code on an
     * unindented line.
     */
    private void readComment()
    {
        // Remember where a comment starting in column 0 begins.

        if ((column == 0) && (pendingStart == -1))
            pendingStart = position;

        // Consume the two comment start characters.

        position += 2;

        // Here we have to decide whether the comment is or is not the beginning of a tab
        // specification.

        skipSpaces();

        // Only '@' after optional blanks begins a directive.
        if (position < getLength())
            if (charAt(position) == '@')
                readTabDirective();

        // Now consume the rest of the line as a comment.

        for (; (position < getLength()) && (charAt(position) != '\n'); ++position)
            ;
    }

    private static boolean isDelimiter(char ch)
    {
        // Whitespace, braces and '/' stop a number from taking a fraction and mark a period as
        // terminating.
        return Character.isWhitespace(ch)
            || ch == '{'
            || ch == '}'
            || ch == '/';
    }

    private boolean isDotTerminator()
    {
        NdBaseObject.assert_((charAt(position) == '.'));

        if ((position + 1) == getLength()
            || isDelimiter(charAt(position + 1)))
            return true;

        return false;
    }

    private void readDot()
    {
        // A period followed by a delimiter or the end of input is looked up as ". ".

        String   symbol = isDotTerminator() ? ". " : ".";

        // ". " is a separate symbol from ".", so a period before a delimiter or the end of input
        // is told apart from one inside an expression.
        ++position;
        setCurrentToken(new DelegatingNode(this, (position - 1), (ParserSymbol) NamedSymbol.lookup(symbol)));
    }

    private void readSymbol()
    {
        int            start = position;
        String         oneChar = substring(position, position + 1);
        String         twoChars = ((position + 1) < getLength()) ? substring(position, position + 2) : null;
        NamedSymbol    symbol;

        // Two-character symbols take precedence, so "+=" is not split into "+" and "=".
        if ((twoChars != null) && ((symbol = NamedSymbol.lookup(twoChars)) != null))
        {
            position += 2;

            setCurrentToken(new DelegatingNode(this, start, (ParserSymbol) symbol));
            return;
        }

        if ((symbol = NamedSymbol.lookup(oneChar)) != null)
        {
            position += 1;

            setCurrentToken(new DelegatingNode(this, start, (ParserSymbol) symbol));
            return;
        }

        // The unknown character is consumed so that scanning always advances.
        ++position;
        addError(NdStrings.lookup("InvalidCharacter") + charAt(position - 1), start);
    }

    public LexicalToken tokenize(NdCompilationException collectErrors, String sourceName)
    {
        // Errors are collected in the given exception object; running past the end of the
        // input is reported as an unexpected end of input.

        LexicalToken    startToken, finalToken;

        // Must be set before any read, since addError writes to it.
        errors = collectErrors;

        // Initially a dummy token is created, which we expect to discard at the end.  It
        // simply exists to be the anchor for the token stream.

        startToken = new EndOfInputToken(this, null);

        currentToken = startToken;

        try
        {
            skipWhitespace(false);

            while (position < getLength())
            {
                // Only a comment sets this, so skipWhitespace spares the pending start for the
                // newline that ends the comment.
                boolean    firstToken = false;
                char       ch = charAt(position);

                if (ch == '"') readString();
                else if (ch == '\'') readDate();
                else if (Character.isDigit(ch)) readNumber();
                else if (ch == '$')
                {
                    // '$' starts a word only before a letter. Reading past the end throws and is
                    // caught below.
                    if (Character.isLetter(charAt(position + 1))) readWord();
                    else readSymbol();
                }
                else if (Character.isLetter(ch) || (ch == '_')) readWord();
                else if ((ch == '/') && (charAt(position + 1) == '/'))
                {
                    firstToken = true;
                    readComment();
                }
                else if (ch == '.') readDot();
                else if ((ch == '\\') && (getLocale().getLanguage().equals("ja")))
                {
                    ++position;  // consume Yen char

                    NamedSymbol       dummyOperator = NamedSymbol.lookup("\245");

                    NdBaseObject.assert_((dummyOperator != null));
                    setCurrentToken(new DelegatingNode(this, (position - 1), (ParserSymbol) dummyOperator));
                }
                else readSymbol();

                // This must disable comment processing if we have just finished processing a
                // comment.

                skipWhitespace(firstToken);
            }
        }
        catch (StringIndexOutOfBoundsException e)
        {
            // Any read past the end stops tokenization with one error at offset 0. Tokens already
            // produced are kept, and the end token is still added.
            addError(NdStrings.lookup("UnexpectedEndOfInput"), 0);
        }

        // Always appended, even after errors, so the stream ends with an end-of-input token named
        // after the source.
        setCurrentToken(new EndOfInputToken(this, sourceName));

        // The dummy token must have a successor; the dummy itself is discarded.

        NdBaseObject.assert_((startToken.getNext() != null));

        // The dummy anchor is dropped; the first real token is returned, or the end token for
        // empty input.
        finalToken = startToken.getNext();

        return finalToken;
    }

    protected RuleSource getSource() {
        return source;
    }

    final int getPosition()
    {
        return position;
    }

    final int getLine()
    {
        return line;
    }

    final int getPendingStart()
    {
        return pendingStart;
    }

    final int getColumn()
    {
        return column;
    }

    final LexicalToken getCurrentToken()
    {
        return currentToken;
    }
}
