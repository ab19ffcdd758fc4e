/*
 * Wraps the descriptor of a class's value property and always reports "$value" as both its name
 * and its type signature. getAliasedPropertyName finds the ordinary property with the same
 * descriptor in the declaring class and returns its name, or null when there is none.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.objects.base.NdExternalMember;
import COM.zenvenix.objects.base.NdExternalValueProperty;

import java.beans.PropertyDescriptor;

public class JavaValueProperty extends AdvisorJavaProperty
                               implements NdExternalValueProperty {


    String getTypeSignature() {
        return "$value";
    }

    public JavaValueProperty(NdAdvisorExternalJavaClass ncls,
                             PropertyDescriptor pd) {
        super(ncls, pd);
    }

    public String getName() {
        return "$value";
    }

    public String getAliasedPropertyName() {
        String name = null;
        NdAdvisorExternalJavaClass ejavaClass;
        NdExternalMember member;
        ejavaClass = (NdAdvisorExternalJavaClass) getDeclaringClass();
        member = ejavaClass.getPropertyByDescriptor(getPropertyDescriptor());
        if (member != null)
            name = member.getName();
        return name;
    }
}
