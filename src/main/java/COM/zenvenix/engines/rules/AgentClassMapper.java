/*
 * Adapts an NdRuleAgent to the external-class mapper and advisor-class resolver interfaces by
 * forwarding each query to the agent, so code that expects those interfaces can use the agent's
 * environment, classes and type converter.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdEnvironment;
import COM.zenvenix.objects.base.NdClassImportException;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.NdTypeConverter;

class AgentClassMapper implements NdExternalClassMapper, AdvisorClassResolver {

   private NdRuleAgent agent;
   
   AgentClassMapper(NdRuleAgent agent) {
      this.agent = agent;
   }

   public NdEnvironment getEnvironment() {
      return agent.getEnvironment();
   }

   public NdExternalClass getExternalClassForImplementation(NdExternalTypeDescriptor descr) {
      try {
         return agent.findExternalClassForImplementation(descr);
      } catch (NdClassImportException e) {
         // The checked import failure is rethrown unchecked, and only its toString text is carried
         // over, not the exception itself.
         throw new RuntimeException(e.toString());
      }
   }

   public NdExternalClass getExternalClass(String className) {
      return agent.getExternalClass(className);
   }

   public Object getInternalInfo(NdExternalClass type) {
      return agent.getInternalInfo(type);
   }
   public NdTypeConverter getTypeConverter() {
      return agent.getTypeConverter();
   }

   public NdClass getAdvisorClassForImplementation(NdAdvisorInternalTypeDescriptor type) {
      // Advisor types are resolved only by their type name, through the agent's class lookup.
      return agent.lookupClass(type.getNdTypeName());
   }
}
