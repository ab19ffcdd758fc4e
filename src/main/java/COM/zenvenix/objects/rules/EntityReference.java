/*
 * Visitable node that refers to an entity and records a type descriptor.
 */
package COM.zenvenix.objects.rules;

public interface EntityReference extends VisitResult {
   Entity getEntity();

   void setEntity(Entity entity);

   TypeDescriptor getType();

   void setType(TypeDescriptor type);
}
