/*
 * An import exception that carries the external member whose import failed. Its getMessage puts a
 * localised description of that member and its declaring class before the inherited message.
 */
package COM.zenvenix.objects.base;

/**
 * A member related import exception.  It carries the external member
 * whose import caused the problem.
 */
public class MemberImportException extends NdClassImportException
{

  /**
   * Returns an empty string when no member was given, which tells getMessage to add no prefix.
   */
  protected String describeMember ()
  {
    String desc;

    if (member != null)
      {
	desc = NdStrings.format2 
	  (
	   "ErrorWhileImportingMemberOfClass",
	   member.getName(),
	   member.getDeclaringClass().getName());
      }
    else
      {
	desc ="";
      }

    return desc;
  }


  public MemberImportException (NdExternalMember problemMember)
  {
    // The cast picks the (Exception, member) constructor; without it the null argument would also
    // match the (String, member) constructor.
    this ((Exception)null, problemMember);
  }

  public MemberImportException (Exception wrapped,
				NdExternalMember problemMember)
  {
    super (wrapped);
    member = problemMember;
  }

  public MemberImportException (String message,
				NdExternalMember problemMember)
  {
    this (message, (Exception)null, problemMember);
  }

  public MemberImportException (String message,
				Exception wrapped,
				NdExternalMember problemMember)
  {
    super (message, wrapped);
    member = problemMember;
  }


  
  public NdExternalMember getMember () {return member;}
  


  // prefixes the member description to the message
  public String getMessage ()
  {
    // Example: with a member and the message "bad type", the result is a newline, the member
    // description, two newlines, then "bad type". Without a member, the result is just the
    // inherited message, or "" if there is none.
    String mbrDesc = describeMember ();
    StringBuffer buf;
    
    if ((mbrDesc != null) && (mbrDesc.length () > 0))
      {
	buf = new StringBuffer();
	buf.append ("\n");
	buf.append (mbrDesc);
	
	String message = super.getMessage ();
	
	if ((message != null) && (message.length () > 0))
	  {
	    buf.append ("\n");
	    buf.append ("\n");
	    buf.append (message);
	  }
      }
    else
      {
	buf = new StringBuffer();
	
	String message = super.getMessage ();
	
	if ((message != null) && (message.length () > 0))
	  {
	    buf.append (message);
	  }
      }
    
    return buf.toString ();
  }

  private NdExternalMember member;
};
