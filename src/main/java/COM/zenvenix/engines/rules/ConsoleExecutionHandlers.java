package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * ConsoleExecutionHandlers implements an NdExecutionHandlers protocol for
 * standard console interaction.
 * 
 */
public class ConsoleExecutionHandlers extends NdBaseObject implements
	NdExecutionHandlers
{
    private BufferedReader reader;

    public ConsoleExecutionHandlers()
    {
	// One reader is shared by all prompts, so input buffered by one read is not lost before the
	// next.
	reader = new BufferedReader(new InputStreamReader(System.in));
    }

    /**
     * print is a simple execution handler supporting debugging. It simply
     * prints message to standard output.
     */
    public void print(String message)
    {
	System.out.println(message);
    }

    /**
     * 
     * promptString issues message and returns an input string.
     * 
     */
    public String promptString(String message) throws NdUnavailableValueException
    {
	return prompt(message);
    }

    /**
     * The localized words are looked up once, when the class loads.
     */
    private static final String YES_TEXT = (NdStrings.getString("Yes"));

    private static final String NO_TEXT = (NdStrings.getString("No"));

    /**
     * promptBoolean issues message and returns a boolean value. It is expected
     * to return true when the answer is affirmative (e.g. "yes").
     */
    public boolean promptBoolean(String message)
	    throws NdUnavailableValueException
    {
	while (true)
	{
	    String response = prompt(message);
	    // The exact localized words are tried first, then "y" or "n" in any case. Any other answer
	    // shows a hint and asks again.
	    if (response.equals(YES_TEXT))
	    {
		return true;
	    }
	    if (response.equals(NO_TEXT))
	    {
		return false;
	    }
	    if (response.toLowerCase().equals("y"))
	    {
		return true;
	    }
	    else if (response.toLowerCase().equals("n"))
	    {
		return false;
	    }
	    showMessage(NdStrings.getFormattedPair("PleaseAnswerWithOr",
		    YES_TEXT, NO_TEXT));
	}
    }

    /**
     * promptEnumerationItem issues message, providing the sequence of symbols
     * as options and returns one of them.
     * 
     * @param symbols
     *            possible values.
     * @param message
     *            prompt message.
     * @return the chosen symbol.
     */
    public String promptEnumerationItem(String[] symbols, String message)
	    throws NdUnavailableValueException
    {
	while (true)
	{
	    String response = prompt(message);
	    for (int i = 0; i < symbols.length; ++i)
	    {
		// The match is exact and case-sensitive. The loop repeats until one of the symbols is
		// entered.
		if (symbols[i].equals(response))
		{
		    return response;
		}
	    }
	    String choices = NdStrings.getString("InvalidChoice");
	    for (int i = 0; i < symbols.length; ++i)
	    {
		// Each choice is listed on its own tab-indented line after the invalid-choice text.
		choices = choices + "\t" + symbols[i] + "\n";
	    }
	    showMessage(choices);
	}
    }

    /**
     * promptInteger issues message and returns the corresponding integer.
     * Integers have the same range as Java longs.
     */
    public long promptInteger(String message)
	    throws NdUnavailableValueException
    {
	while (true)
	{
	    String integer = prompt(message);
	    try
	    {
		// Whitespace or a value outside long range is rejected, and the user is asked again.
		return Long.parseLong(integer);
	    }
	    catch (NumberFormatException ex)
	    {
	    }
	    showMessage(NdStrings.getString("ValueIsNotInteger"));
	}
    }

    /**
     * promptReal issues message and returns the corresponding double.
     */
    public double promptReal(String message)
	    throws NdUnavailableValueException
    {
	while (true)
	{
	    String real = prompt(message);
	    try
	    {
		return (Double.valueOf(real)).doubleValue();
	    }
	    catch (NumberFormatException ex)
	    {
	    }
	    showMessage(NdStrings.getString("ValueIsNotRealNumber"));
	}
    }

    /**
     * promptObject issues message and returns the object named in.
     */
    public NdObject promptObject(NdType type, String message)
	    throws NdUnavailableValueException
    {
	// Checked once, before any prompting.
	if (!type.isAssignableTo(type.getAgent().getObjectClass()))
	{
	    throw new NdRuntimeException(NdStrings.getFormatted(
		    "IsNotObjectType", type));
	}
	while (true)
	{
	    String objectName = prompt(message);
	    // The literal answer "null" yields a null object.
	    if (objectName.equals("null"))
	    {
		return null;
	    }
	    NdObject object = type.getAgent().lookupStaticObject(objectName);
	    if (object == null)
	    {
		showMessage(NdStrings.getString("InvalidObjectName"));
		continue;
	    }
	    if (!object.getNdClass().isAssignableTo(type))
	    {
		showMessage(NdStrings.getFormatted(
			"InvalidObjectType", object.getNdClass()));
	    }
	    else
	    {
		return object;
	    }
	}
    }

    /**
     * readLine returns the next line read from standard input.
     */
    public String readLine(String message) throws NdUnavailableValueException
    {
	try
	{
	    String response = "";
	    response = reader.readLine();
	    return response;
	}
	catch (IOException e)
	{
	    // The IOException is rethrown as the unchecked runtime exception.
	    throw new NdRuntimeException(e, e.getMessage());
	}
    }

    /**
     * printPrompt prints message that is identified as a prompt.
     */
    public void printPrompt(String message)
    {
	System.out.print(message + ": ");
	// Flushed because the prompt has no line end, so it shows before the blocking read.
	System.out.flush();
    }

    /**
     * prompt asks for an input string.
     */
    private String prompt(String message) throws NdUnavailableValueException
    {
	printPrompt(message);
	String response = readLine(message);
	// The end of input or the exact answer "unavailable" raises the shared UNAVAILABLE exception,
	// for every prompt type.
	if (response == null || response.equals("unavailable"))
	{
	    throw NdValueException.UNAVAILABLE;
	}
	return response;
    }

    public void showMessage(String message)
    {
	System.out.println(message);
    }
}
