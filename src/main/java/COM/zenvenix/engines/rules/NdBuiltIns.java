package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.java.NdCalendar;
import COM.zenvenix.objects.java.NdCurrencyManager;

/**
 * This interface provides basic built-in procedural methods.
 */
public interface NdBuiltIns {

  /**
   * Print a string.
   *
   * @param string a string
   */
  void print(String string);

  /**
   * Return a debugging string describing an object.
   *
   * @param object an object
   * @return a string description
   */
  String debugString(final Object object);

  /**
   * Prompt and return a boolean value.
   *
   * @param prompt a string prompt
   * @return the boolean value
   */
  boolean promptBoolean(final String prompt) throws NdValueException;

  /**
   * Prompt and return a string.
   *
   * @param prompt a string prompt
   * @return the string value
   */
  String promptString(final String prompt) throws NdValueException;

  /**
   * Prompt and return enumeration value.
   *
   * @param enumeration an object identifying an enumeration
   * @param prompt a string prompt
   * @return an enumerationItem value
   */
  long promptEnumerationItem(final Object enumeration, final String prompt) throws NdValueException;

  /**
   * Prompt and return an integer value.
   *
   * @param prompt a string prompt
   * @return the number
   */
  long promptInteger(final String prompt) throws NdValueException;

  /**
   * Prompt and return a real number.
   *
   * @param prompt a string prompt
   * @return the real number
   */
  double promptReal(final String prompt) throws NdValueException;

  /**
   * Prompt and return an object.
   *
   * @param defaultValue an object passed along with the prompt
   * @param prompt a prompt string
   * @return specified value
   */
  Object promptObject(final Object defaultValue, final String prompt) throws NdValueException;

  /**
   * Return the current name of an object.
   *
   * @param object a temporary object
   * @return the name of the object or <code>null</code>
   */
  String objectName(final Object object);

  /**
   * Assign a name to a temporary object.
   *
   * @param object a temporary object
   * @param name a name
   */
  void objectName(final Object object, final String name);

  /**
   * Return an object mapper associated with the agent.
   *
   * @return an object mapper
   */
  NdAdvisorExternalObjectMapper objectMapper();

  /**
   * Ignore an object.
   *
   * @param object a temporary object
   */
  void ignore(final Object object);

  /**
   * Stop execution of the agent's rules.
   */
  void stop();

  /**
   * Exit the Advisor.
   */
  void exit();

  /**
   * Return the current calendar information.
   *
   * @return the calendar information
   */
  NdCalendar calendar();

  /**
   * Return the current currency information.
   *
   * @return the currency information
   */
  NdCurrencyManager currencies();

  /**
   * Return the largest integer not greater than a given number.
   *
   * @param number a real number
   * @return an integer
   */
  long floor(final double number);

  /**
   * Return the smallest integer not smaller than a given number.
   *
   * @param number a real number
   * @return an integer
   */
  long ceil(final double number);

  /**
   * Return the nearest integer to a given number.
   *
   * @param number a real number
   * @return an integer
   */
  long round(final double number);

  /**
   * Return the integer part of a given number.
   *
   * @param number a real number
   * @return an integer
   */
  long truncate(final double number);

  /**
   * Perform garbage collection.
   */
  void garbageCollect();

  /**
   * Execute an agent.
   */
  void executeAgent();
  
  /**
   * Return the event manager for the agent.
   * 
   * @return an external event manager
   */
  NdAdvisorExternalEventManager events();
}
