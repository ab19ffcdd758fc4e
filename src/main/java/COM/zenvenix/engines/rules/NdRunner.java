/*
 * Command-line entry point that takes exactly one project location, either a URL or a file name.
 * It wraps the location in a project resource, creates a rule agent for it and runs the project.
 * Error events raised by the agent are printed to standard output. Exceptions are printed instead
 * of rethrown. The agent is reset at the end unless a JVM Error escaped.
 */
package COM.zenvenix.engines.rules;

import java.net.MalformedURLException;
import java.net.URL;

public class NdRunner
{
    private static NdProjectResource createProjectResource( String arg )
      throws NdResourceException
    {
            boolean isFileName;

            try
            {
                // The URL constructor serves only as a test. A string without a protocol, such as
                // projects/demo.proj, throws MalformedURLException and is treated as a file name,
                // while file:/tmp/demo.proj becomes a URL resource.
                new URL( arg );
                isFileName = false;
            }
            catch ( MalformedURLException e )
            {
                isFileName = true;
            }
            return (NdProjectResource) (( isFileName ) ?
                new NdFileProjectResource( arg )
              : new NdURLProjectResource( arg ));
    }

    public static void main( String[] args)
    {
        NdRuleAgent agent = null;

        // Any argument count other than one prints the usage text and exits with status 1.
        if ( args.length != 1 )
        {
            System.out.println( NdStrings.getString( "IncorrectCommandLine" ));
            System.out.println( NdStrings.getFormatted( "UsageJavaProjectFileSpecs",
                                                        "COM.zenvenix.engines.rules.NdRunner" ));
            System.exit( 1 );
        }
        boolean resetAgent = true;
        try
        {
            NdProjectResource projectResource = createProjectResource( args[ 0 ]);
            // agent stays null if creating the resource or the agent throws, which is why the
            // finally block checks for null before resetting.
            agent = NdRuleAgent.createRuleAgent( projectResource );
            // The listener prints only the event's throwable, or "null" through String.valueOf
            // when there is none.
            agent.addNdErrorListener(
                          new NdErrorListener()
                              {
                                  public void errorEvent( NdErrorEvent event )
                                  {
                                      System.out.println(
                                        String.valueOf( event.getThrowable()));
                                  }
                              });
            agent.runProject();
        }
        catch ( NdCompilationException e )
        {
            System.out.println( NdStrings.getString( "CompilationException" ) + e.fullMessage());
            e.printStackTrace();
        }
        catch( EvaluationException evaluationException )
        {
            // Evaluation failures print only a stack trace, with no message line; this catch must
            // come before the general Exception catch.
            evaluationException.printStackTrace();
        }
        catch( Exception e )
        {
            System.out.println( NdStrings.getString( "Exception" ) + e );
            e.printStackTrace();
        }
        catch( Error e )
        {
            // For an Error, the finally block skips the reset and the Error is rethrown unchanged.
            resetAgent = false;
            throw e;
        }
        finally
        {
            if ( resetAgent && agent != null )
            {
                agent.reset();
            }
        }
    }

}
