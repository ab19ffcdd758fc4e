/*
 * Sorted list of tokens, keyed by the sequence number of the object at one fixed pattern position,
 * index. findFirstIndex fills a reusable probe token at that position to find the first token
 * holding a given object. getMatching then walks forward through that run. compareStrict breaks
 * ties with Token.compareTo.
 */
package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.util.NdArray;

final class TokenIndex extends NdArray {

    private int     index;
    private Token   probe;

    /**
     * The probe gets joinIndex+1 slots so that position index exists.
     */
    TokenIndex(ReteEngine network, int joinIndex)
    {
        this.index= joinIndex;
        this.probe= Token.allocate(network, joinIndex+1);
    }

    public int compare(Object o1, Object o2)
    {
        Token t1, t2;

        t1= (Token)o1;
        t2= (Token)o2;
        return t1.getPatternObjects()[index].getSeq()-
               t2.getPatternObjects()[index].getSeq();
    }

    /**
     * Tokens holding the same object at index are told apart by Token.compareTo, the order that
     * lookupSortedStrict keeps.
     */
    public int compareStrict(Object o1, Object o2)
    {
        int result= compare(o1, o2);
        return result!=0 ? result : ((Token)o1).compareTo((Token)o2);
    }

    final Token getToken(int number)
            { return (Token)get(number); }

    /**
     * lookupSorted may land anywhere in a run of equal keys, so the search steps back to its
     * start. Example: tokens 2 to 4 hold inst and the lookup hits 3; token 1 differs, so the
     * result is 2.
     */
    int findFirstIndex(NdObject inst)
    {
        int i;

        // The probe slot is overwritten on each call.
        probe.getPatternObjects()[index]= inst;
        i= lookupSorted(probe);
        if (i<0)
            return i;
        i--;
        while (i>=0 &&
               getToken(i).getPatternObjects()[index]==inst)
            i--;
        return i+1;
    }

    Token getMatching(int number, NdObject inst)
    {
        Token token;

        // An out-of-range number gives null, so a caller walking forward stops at the end of the
        // list.
        if (number<0 || number>=count())
            return null;
        token= (Token) get(number);
        if (token.getPatternObjects()[index]==inst)
            return token;
        else
            return null;
    }

    final int getIndex()   { return index; }

} // class TokenIndex
