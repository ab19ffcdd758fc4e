/*
 * Builds expression trees. Each node has an int token code and an array of child VisitResults, and
 * a static table maps each code to a display name and named child slots. Named child access finds
 * the slot's position in that table and then reads or writes the array at that index, so a node's
 * children must be in the registered slot order. The add*Child helpers wrap entities and literal
 * values in leaf nodes before appending them, and accept hands the node to an ExpressionVisitor.
 */
package COM.zenvenix.objects.rules;

import COM.zenvenix.engines.rules.Token;

import java.util.Hashtable;

public class ExpressionNode implements VisitResult
{
  /**
   * Keyed by boxed Integer token codes and filled once by the static block below; Hashtable
   * synchronizes access to it.
   */
  private static Hashtable typeTable = new Hashtable();

  private static class TypeInfo
  {
    String name;
    String[] childNames;
  }

  private static void registerType( int type, String name,
      String[] childNames )
  {
    TypeInfo info = new TypeInfo();
    info.name = name;
    info.childNames = childNames;
    typeTable.put( new Integer( type ), info );
  }

  public static String getTypeName( int n )
  {
    // Codes with no entry fall back to Token.tokenText. A registered code with a null name, such
    // as 10002, returns null and does not fall back.
    TypeInfo info = (TypeInfo) typeTable.get( new Integer( n ) );
    if ( info != null )
      return info.name;
    else
      return Token.tokenText( n );
  }

  public String getExpressionTypeName()
  {
    return getTypeName( expressionType );
  }

  public String[] getChildNames()
  {
    // Returns the registered array itself. Several codes share the same twoChildren array, so
    // changing it affects all of them.
    TypeInfo info = (TypeInfo) typeTable
        .get( new Integer( expressionType ) );
    if ( info != null )
      return info.childNames;
    else
      return null;
  }

  public VisitResult getChild( String s )
  {
    VisitResult n = null;
    String[] names = getChildNames();
    int count = ( names != null ) ? names.length : 0;
    // Returns the child at the first matching slot; for code 30 ("+") the name child2 maps to
    // index 1. Gives null when the code is unregistered or no slot matches.
    for ( int i = 0; i < count; i++ )
    {
      if ( names[i].equals( s ) )
      {
        n = getChild( i );
        break;
      }
    }
    return n;
  }

  public void setChild( String s, VisitResult n )
  {
    String[] names = getChildNames();
    int count = ( names != null ) ? names.length : 0;
    // Does nothing when the name matches no slot. The matching index must already exist in
    // children.
    for ( int i = 0; i < count; i++ )
    {
      if ( names[i].equals( s ) )
      {
        setChild( i, n );
        break;
      }
    }

  }

  // display names and child slot names per token code
  static
  {
    String[] oneChild = {
      "child"
    };
    String[] twoChildren = {
        "child1",
        "child2"
    };

    registerType( 0, "", new String[] {
      ""
    } );
    registerType( 84, "as a", twoChildren );
    registerType( 10001, "", twoChildren );
    registerType( 43, ".", twoChildren );

    registerType( 10, "and", twoChildren );
    registerType( 11, "or", twoChildren );
    registerType( 12, "not", oneChild );

    registerType( 20, "=", twoChildren );
    registerType( 21, "<>", twoChildren );
    registerType( 23, "<", twoChildren );
    registerType( 22, "<=", twoChildren );
    registerType( 25, ">", twoChildren );
    registerType( 24, ">=", twoChildren );

    registerType( 30, "+", twoChildren );
    registerType( 31, "-", twoChildren );
    registerType( 32, "*", twoChildren );
    registerType( 33, "/", twoChildren );

    registerType( 35, "mod", twoChildren );
    registerType( 34, "div", twoChildren );

    String[] quantChildren = {
        "cardinality",
        "identifier",
        "constraint",
        "predicate"
    };
    registerType( 65, "every", quantChildren );
    registerType( 68, "exactly", quantChildren );
    registerType( 67, "at most", quantChildren );
    registerType( 66, "at least", quantChildren );

    String[] prefixChildren = {
        "target", "name", "arguments"
    };
    registerType( 10002, null, prefixChildren );
  }

  /**
   * -1 has no table entry, so a new node has no child names and its type name comes from
   * Token.tokenText(-1).
   */
  private int expressionType = -1;
  private VisitResult[] children;

  public int getExpressionType()
  {
    return expressionType;
  }

  public void setExpressionType( int n )
  {
    expressionType = n;
  }

  public int getNumberOfChildren()
  {
    return ( children == null ) ? 0 : children.length;
  }

  public VisitResult[] getChildren()
  {
    // Hands back the internal array itself, so writes into it change this node; an empty array is
    // returned only when none is set.
    VisitResult[] result;
    if ( children != null )
      result = children;
    else
      result = new VisitResult[0];
    return result;
  }

  public void setChildren( VisitResult[] result )
  {
    this.children = result;

  }

  /**
   * Expects children to be set already, with i from 0 to getNumberOfChildren() minus 1.
   */
  public VisitResult getChild( int i )
  {
    return children[i];
  }

  public void setChild( int i, VisitResult r )
  {
    children[i] = r;
  }

  public void addChild( VisitResult r )
  {
    // Grows by copying into an array one element longer and keeps the order: a node with two
    // children gets the new one at index 2.
    if ( children == null )
      children = new VisitResult[] {
        r
      };
    else
    {
      int m = children.length;
      VisitResult[] newChildren = new VisitResult[m + 1];
      System.arraycopy( children, 0, newChildren, 0, m );
      newChildren[m] = r;
      children = newChildren;
    }
  }

  public void addEntityChild( Entity e ) throws ModelException
  {
    TypedEntityExpression child = new TypedEntityExpression( e );
    addChild( child );
  }

  /**
   * The Integer argument goes through ValueExpression's Object constructor, so the reference is
   * stored as given, null included.
   */
  public void addIntegerChild( Integer v ) throws ModelException
  {
    ValueExpression c = new ValueExpression( v );
    addChild( c );
  }

  public void addLongChild( long v ) throws ModelException
  {
    ValueExpression c = new ValueExpression( v );
    addChild( c );
  }

  public void addBoxedLongChild( Long v ) throws ModelException
  {
    ValueExpression c = new ValueExpression( v );
    addChild( c );
  }

  public void addFloatChild( float v ) throws ModelException
  {
    ValueExpression c = new ValueExpression( v );
    addChild( c );
  }

  public void addBoxedFloatChild( Float v ) throws ModelException
  {
    ValueExpression c = new ValueExpression( v );
    addChild( c );
  }

  public void addDoubleChild( double v ) throws ModelException
  {
    ValueExpression c = new ValueExpression( v );
    addChild( c );
  }

  public void addBoxedDoubleChild( Double v ) throws ModelException
  {
    ValueExpression c = new ValueExpression( v );
    addChild( c );
  }

  public void addStringChild( String v ) throws ModelException
  {
    ValueExpression c = new ValueExpression( v );
    addChild( c );
  }

  public void accept( ExpressionVisitor ev ) throws ModelException
  {
    ev.visitNode( this );
  }

}
