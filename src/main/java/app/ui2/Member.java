/*
 * Plain data record for a member: numeric id, display name and phone, all unset by default.
 */
package app.ui2;

public final class Member
{
	public int memberId;
	public String memberName;
	public String memberPhone;
}
