/*
 * Defines the integer codes the rule language uses for operators, punctuation and keywords,
 * grouped into numeric ranges, plus static helpers that turn a code into its source text, test for
 * separators and closing brackets, map number words to integers and map compound assignments to
 * their arithmetic operator. The class holds only constants and static methods, and its private
 * constructor prevents instances. Codes are compared as plain ints, so each must stay distinct,
 * and tokenText needs a matching case for each code it is asked to print.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

//======================================================================
// Token
//======================================================================

public final class Token
  extends NdBaseObject
{
  //--------------------------------------------------------------------
  // Nil, niy
  //--------------------------------------------------------------------

  public static final int NONE   = 0;
  /**
   * NONE is 0, the default value of an int field, so a code that was never assigned reads as NONE.
   */
  public static final int NIY    = 1;

  //--------------------------------------------------------------------
  // Boolean operators
  //--------------------------------------------------------------------

  public static final int AND     = 10;
  /**
   * Boolean codes occupy 10 to 12; tokenText spells them as the words and, or, not rather than
   * symbols.
   */
  public static final int OR      = 11;
  public static final int NOT     = 12;

  //--------------------------------------------------------------------
  // Relational operators
  //--------------------------------------------------------------------

  public static final int EQ      = 20;
  /**
   * Relational codes occupy 20 to 25; NE is spelled <> by tokenText, not !=.
   */
  public static final int NE      = 21;
  public static final int LE      = 22;
  public static final int LT      = 23;
  public static final int GE      = 24;
  public static final int GT      = 25;

  //--------------------------------------------------------------------
  // Arithmetic operators
  //--------------------------------------------------------------------

  public static final int PLUS      = 30;
  /**
   * Arithmetic codes occupy 30 to 35; the compound assignment codes map back onto PLUS, MINUS,
   * TIMES and DIVIDE through toArithmeticOp.
   */
  public static final int MINUS     = 31;
  public static final int TIMES     = 32;
  public static final int DIVIDE    = 33;
  /**
   * DIV and MOD are word operators spelled div and mod, separate from the symbol DIVIDE, which is
   * spelled /.
   */
  public static final int DIV       = 34;
  public static final int MOD       = 35;

  //--------------------------------------------------------------------
  // Separators
  //--------------------------------------------------------------------

  public static final int DOT       = 40;
  /**
   * DOT_SPACE is spelled as a period followed by a space and counts as a separator in isSeparator,
   * while plain DOT does not.
   */
  public static final int DOT_SPACE = 41;
  public static final int COLON     = 42;
  public static final int COMMA     = 43;
  
  //--------------------------------------------------------------------
  // Brackets
  //--------------------------------------------------------------------

  public static final int LPAREN    = 44;
  public static final int RPAREN    = 45;
  public static final int LBRACE    = 46;
  public static final int RBRACE    = 47;
  /**
   * SEMICOLON sits in the bracket range at 48 but is classed as a separator, not a closer.
   */
  public static final int SEMICOLON = 48;
  public static final int LBRACKET  = 49;
  public static final int RBRACKET  = 50;

  //--------------------------------------------------------------------
  // Common words
  //--------------------------------------------------------------------
  
  public static final int A         = 60;
  /**
   * Quantifier words occupy 60 to 68, with IS at 70 and OF at 80 standing apart.
   */
  public static final int AN        = 61;
  public static final int SOME      = 62;
  public static final int ANY       = 63;
  public static final int THE       = 64;
  public static final int EVERY     = 65;
  /**
   * AT_LEAST, AT_MOST, IS_CHANGED, IS_NEEDED and EVENT_RULE are single codes whose text holds two
   * words separated by a space.
   */
  public static final int AT_LEAST  = 66;
  public static final int AT_MOST   = 67;
  public static final int EXACTLY   = 68;
  public static final int IS        = 70;
  public static final int OF        = 80;
  
  //--------------------------------------------------------------------
  // Other (most following in sorted order)
  //--------------------------------------------------------------------
  
  public static final int WITH       = 81;
  public static final int INITIALLY  = 82;
  public static final int SUCH       = 83;
  public static final int AS         = 84;
  public static final int THAT       = 85;
  public static final int THAN       = 86;
  public static final int BY         = 87;
  public static final int MORE       = 88;
  public static final int LESS       = 89;
  public static final int MOST       = 90;
  public static final int LEAST      = 91;
  
  public static final int OLD        = 100;
  public static final int NEW        = 101;
  
  public static final int CREATE     = 110;
  public static final int DELETE     = 111;
  public static final int CHANGED    = 112;
  public static final int INCREASES  = 113;
  public static final int DECREASES  = 114;
  public static final int NEEDED     = 115;
  public static final int SATISFIES  = 116;
  public static final int SATISFY    = 117;
  
  /**
   * One code covers the whole phrase is changed, separate from IS followed by CHANGED.
   */
  public static final int IS_CHANGED = 118;
  
  public static final int IS_NEEDED  = 119;
  
  /**
   * Rule header words occupy 120 to 127.
   */
  public static final int RULE       = 120;
  public static final int WHEN       = 121;
  public static final int IF         = 122;
  public static final int THEN       = 123;
  public static final int ELSE       = 124;
  public static final int PRIORITY   = 125;
  public static final int AT         = 126;
  public static final int IMMEDIATE  = 127;

  public static final int PACKAGE    = 140;
  public static final int IMPORT     = 141;
  
  /**
   * Number words occupy 150 to 153; numberWordToIndex turns them into 0 to 3.
   */
  public static final int ZERO       = 150;
  public static final int ONE        = 151;
  public static final int TWO        = 152;
  public static final int THREE      = 153;
  
  public static final int IT         = 160;
  /**
   * Code 161 is not assigned, so the pronouns run 160 and then 162 to 167; tokenText has no case
   * for 161.
   */
  public static final int HE         = 162;
  public static final int SHE        = 163;
  public static final int ITS        = 164;
  public static final int HIS        = 165;
  public static final int HER        = 166;
  public static final int THERE      = 167;
  
  /**
   * Event words occupy 170 to 175.
   */
  public static final int WHENEVER    = 170;
  public static final int CREATED     = 171;
  public static final int DELETED     = 172;
  public static final int INITIALIZED = 173;
  public static final int SIGNALED    = 174;
  public static final int OCCURS      = 175;
  
  public static final int RAW      = 180;
  public static final int AVAILABLE   = 181;
  
  public static final int APPLY       = 190;
  public static final int EXECUTE     = 191;
  
  /**
   * Declaration and statement words run without gaps from 200 to 218.
   */
  public static final int FUNCTION    = 200;
  public static final int RULESET     = 201;
  public static final int EVENTSET    = 202;
  public static final int RETURNING   = 203;
  public static final int INCLUDE     = 204;
  public static final int DOES        = 205;
  public static final int BECOMES     = 206;
  public static final int ENABLE      = 207;
  public static final int DISABLE     = 208;
  public static final int DO          = 209;
  public static final int RETURN      = 210;
  public static final int FOR         = 211;
  public static final int EACH        = 212;
  public static final int IN          = 213;
  public static final int WHILE       = 214;
  public static final int UNTIL       = 215;
  public static final int SELECT      = 216;
  public static final int CASE        = 217;
  public static final int OTHERWISE   = 218;
  /**
   * Compound assignment codes occupy 220 to 223 in the same order as PLUS, MINUS, TIMES and
   * DIVIDE.
   */
  public static final int PLUS_ASSIGN    = 220;
  public static final int MINUS_ASSIGN   = 221;
  public static final int TIMES_ASSIGN   = 222;
  public static final int DIVIDE_ASSIGN  = 223;
  
  public static final int TRY         = 230;
  public static final int CATCH       = 231;
  public static final int FINALLY     = 232;
  public static final int THROW       = 233;
  public static final int FROM        = 234;
  public static final int TO          = 235;
  public static final int ARRAY       = 236;
  public static final int ASSOCIATION = 237;
  /**
   * RESERVED_238 has no case in tokenText, so asking for its text reaches the default branch and
   * throws.
   */
  public static final int RESERVED_238= 238;

  public static final int EVENT_RULE  = 240;

  /**
   * DOLLAR is the highest code, at 250.
   */
  public static final int DOLLAR    = 250;

  //--------------------------------------------------------------------
  // Number word to integer; zero->0, one->1, etc...
  //--------------------------------------------------------------------

  public static int numberWordToIndex(int word)
  {
    // For example, TWO (152) gives 2, while THE (64) or any other code gives -1, so callers must
    // check for a negative result before using it as an index.
    switch (word)
    {
      case Token.ZERO:
        return 0;
      case Token.ONE:
        return 1;
      case Token.TWO:
        return 2;
      case Token.THREE:
        return 3;
      default:
        return -1;
    }
  }
  
  //--------------------------------------------------------------------
  // Token text
  //--------------------------------------------------------------------

  public static String tokenText(int token)
  {
    // Each case returns the spelling of one code; a code with no case, such as RESERVED_238, 161
    // or any out-of-range int, throws rather than returning null.
    switch (token)
    {
    // Nil and niy
    case NONE:   return "none";
    case NIY:    return "niy";

    // Boolean operators
    case AND:    return "and";
    case OR:     return "or";
    case NOT:    return "not";

    // Relational operators
    case EQ:     return "=";
    case NE:     return "<>";
    case LE:     return "<=";
    case LT:     return "<";
    case GE:     return ">=";
    case GT:     return ">";

    // Arithmetic operators
    case PLUS:    return "+";
    case MINUS:   return "-";
    case TIMES:   return "*";
    case DIVIDE:  return "/";
    case DIV:     return "div";
    case MOD:     return "mod";

    // Separators
    case DOT:       return ".";
    // The trailing space is part of the text, so this differs from DOT only in that space.
    case DOT_SPACE: return ". ";
    case COLON:     return ":";
    case COMMA:     return ",";
    case LPAREN:    return "(";
    case RPAREN:    return ")";
    case LBRACE:    return "{";
    case RBRACE:    return "}";
    case SEMICOLON: return ";";
    case LBRACKET:  return "[";
    case RBRACKET:  return "]";

    // Common words
    case A:        return "a";
    case AN:       return "an";

    case SOME:     return "some";
    case ANY:      return "any";
    
    case THE:      return "the";

    case EVERY:     return "every";
    case AT_LEAST:  return "at least";
    case AT_MOST:   return "at most";
    case EXACTLY:   return "exactly";

    case IS:       return "is";
    case OF:       return "of";

    // Other
    case WITH:      return "with";
    case INITIALLY: return "initially";
    case SUCH:      return "such";
    case AS:        return "as";
    case THAT:      return "that";
    case THAN:      return "than";
    case BY:        return "by";
    case MORE:      return "more";
    case LESS:      return "less";
    case MOST:      return "most";
    case LEAST:     return "least";

    case OLD:       return "old";
    case NEW:       return "new";

    case CREATE:    return "create";
    case DELETE:    return "delete";
    case CHANGED:   return "changed";
    case INCREASES: return "increases";
    case DECREASES: return "decreases";
    case NEEDED:    return "needed";
    case SATISFIES: return "satisfies";
    case SATISFY:   return "satisfy";
      
    // These phrase codes return two words joined by a single space.
    case IS_CHANGED:  return "is changed";
    case IS_NEEDED:   return "is needed";

    case RULE:      return "rule";
    case WHEN:      return "when";
    case IF:        return "if";
    case THEN:      return "then";
    case ELSE:      return "else";
    case PRIORITY:  return "priority";
    case AT:        return "at";
    case IMMEDIATE: return "immediate";

    case PACKAGE:   return"package";
    case IMPORT:    return "import";
      
    case ZERO:      return "zero";
    case ONE:       return "one";
    case TWO:       return "two";
    case THREE:     return "three";
      
    case IT:        return "it";
    case HE:        return "he";
    case SHE:       return "she";
    case ITS:       return "its";
    case HIS:       return "his";
    case HER:       return "her";
    case THERE:     return "there";

    case WHENEVER:   return "whenever";
    case CREATED:    return "created";
    case DELETED:    return "deleted";
    case INITIALIZED: return "initialized";
    case SIGNALED:   return "signaled";
    case OCCURS:     return "occurs";
      
    case RAW:        return "raw";
    case AVAILABLE:  return "available";
      
    case APPLY:      return "apply";
    case EXECUTE:    return "execute";

    case FUNCTION:    return "function";
    case RULESET:     return "ruleset";
    case EVENTSET:    return "eventset";
    case RETURNING:   return "returning";
    case INCLUDE:     return "include";
    case DOES:        return "does";
    case BECOMES:     return "becomes";
    case ENABLE:      return "enable";
    case DISABLE:     return "disable";
    case DO:          return "do";
    case RETURN:      return "return";
    case FOR:         return "for";
    case EACH:        return "each";
    case IN:          return "in";
    case WHILE:       return "while";
    case UNTIL:       return "until";
    case SELECT:      return "select";
    case CASE:        return "case";
    case OTHERWISE:   return "otherwise";
    case PLUS_ASSIGN:   return "+=";
    case MINUS_ASSIGN:  return "-=";
    case TIMES_ASSIGN:  return "*=";
    case DIVIDE_ASSIGN: return "/=";

    case TRY:         return "try";
    case CATCH:       return "catch";
    case FINALLY:     return "finally";
    case THROW:       return "throw";
    case FROM:        return "from";
    case TO:          return "to";
    case ARRAY:       return "array";
    case ASSOCIATION: return "association";
      
    case EVENT_RULE: return "event rule";
      
    // Special
    case DOLLAR:  return "$";
      
    default:
      // internalError supplies the throwable here, so this method never returns normally for an
      // unknown code.
      throw NdBaseObject.internalError("bad operator");
    }
  }
  
  //--------------------------------------------------------------------
  // Constructor - private, can't construct
  //--------------------------------------------------------------------

  private Token()
  {
  }
  
  //--------------------------------------------------------------------
  // Separator check
  //--------------------------------------------------------------------

  public static boolean isSeparator(int key)
  {
    // Only comma, dot-space and semicolon count as separators; DOT, COLON and all brackets return
    // false.
    return
      key == COMMA ||
      key == DOT_SPACE ||
      key == SEMICOLON;
  }
  
  //--------------------------------------------------------------------
  // isCloser check
  //--------------------------------------------------------------------

  public static boolean isCloser(int key)
  {
    // Only the three right brackets count; the matching left brackets are not recognised by any
    // helper here.
    return
      key == RBRACE ||
      key == RPAREN ||
      key == RBRACKET;
  }
  
  //--------------------------------------------------------------------
  // Compound assignment to its arithmetic operator
  //--------------------------------------------------------------------

  public static int toArithmeticOp(int tokenOp)
  {
    // For example, MINUS_ASSIGN (221) yields MINUS (31); any other code, including a plain
    // arithmetic operator such as PLUS, throws.
    switch (tokenOp)
    {
      case PLUS_ASSIGN:    return PLUS;
      case MINUS_ASSIGN:   return MINUS;
      case TIMES_ASSIGN:   return TIMES;
      case DIVIDE_ASSIGN:  return DIVIDE;

      default:
        throw NdBaseObject.internalError("bad op");
    }
  }
}
