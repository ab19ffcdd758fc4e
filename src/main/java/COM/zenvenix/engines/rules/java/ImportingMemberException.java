/*
 * Reports a failure while importing one member of an external class, with describeMember turning
 * the member into localized text that names the member and its declaring class. The constructors
 * pass message, cause and member straight to MemberImportException.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalMember;
import COM.zenvenix.objects.base.MemberImportException;

public class ImportingMemberException extends MemberImportException {

    /**
     * Picks one of three message keys by member kind: methods are described by signature,
     * properties by describeSignature, and any other member by name.
     */
    protected String describeMember() {
        NdExternalMember m = getMember();
        // With no member the description is empty.
        if (m != null) {
            NdExternalClass declaringClass = m.getDeclaringClass();
            String externalClassName;
            // For mapped Java classes the underlying Java class name is shown instead of the
            // external class's own name.
            if (declaringClass instanceof NdAdvisorExternalJavaClass) {
                externalClassName = ((NdAdvisorExternalJavaClass) declaringClass).getMappedJavaClass().getName();
            }
            else {
                externalClassName = declaringClass.getName();
            }
            if (m instanceof AdvisorJavaMethodBase) {
                return NdStrings.formatWithTwoArgs("WhileImportingMethodOfClass", //NON-NLS
                                                   ((AdvisorJavaMethodBase) m).getSignature(),
                                                   externalClassName);
            }
            else if (m instanceof JavaPropertyBase) {
                return NdStrings.formatWithTwoArgs("WhileImportingPropertyOfClass", //NON-NLS
                                                   ((JavaPropertyBase) m).describeSignature(),
                                                   externalClassName);
            }
            else {
                return NdStrings.formatWithTwoArgs("WhileImportingMemberOfClass", //NON-NLS
                                                   m.getName(),
                                                   externalClassName);
            }
        }
        return "";
    }

    public ImportingMemberException(NdExternalMember problemMember) {
        super(problemMember);
    }

    public ImportingMemberException(Exception problemException,
                                    NdExternalMember problemMember) {
        super(problemException, problemMember);
    }

    public ImportingMemberException(String message,
                                    NdExternalMember problemMember) {
        super(message, problemMember);
    }

    public ImportingMemberException(String message,
                                    Exception problemException,
                                    NdExternalMember problemMember) {
        super(message, problemException, problemMember);
    }

}
