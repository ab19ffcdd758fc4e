/*
 * Loads the rule-base file named by the first command-line argument into a new agent and runs it.
 * Compilation errors are traced, and any other failure exits with status 1.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

final class NdCompilerTest extends NdBaseObject {
  public static void main(String[] args) {
    try {
      NdRuleAgent ruleAgent = new NdRuleAgent(new NdDefProjectResource());
      ruleAgent.addResource(new NdFileRuleBaseResource(args[0]));
      ruleAgent.runProject();
    }catch(NdCompilationException e) {
      trace(e.fullMessage());
    }catch(Exception e) {
      e.printStackTrace();
      System.exit(1);
    }        
  }
  
}
