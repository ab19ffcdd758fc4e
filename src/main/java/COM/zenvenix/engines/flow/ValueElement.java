/*
 * Base for tag handlers that accumulate their character content as text, read back through
 * getText.
 */
package COM.zenvenix.engines.flow;

abstract class ValueElement
    extends TagHandler
{
    private StringBuffer text = new StringBuffer();

    String getText() {
	return text.toString();
    }

    void appendChars(char[] buf, int start, int len) {
	text.append(buf, start, len);
    }
}
