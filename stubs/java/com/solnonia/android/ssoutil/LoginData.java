// Stand-in for the operator's SSO library (com.solnonia.android.ssoutil, not served): the sign-in
// result, with the field names the login code reads.
package com.solnonia.android.ssoutil;

public class LoginData {
	/** subscriber id */
	public String a;
	/** service status */
	public String b;
	/** auto login */
	public String c;
	/** operator */
	public String d;
	/** pay method */
	public String e;
	/** SSO token */
	public String f;
	/** user id */
	public String j;
	/** return code, "0" when signed in */
	public String k;
	/** status */
	public String l;
	/** company id */
	public String m;
	/** subscriber number */
	public String n;
	/** service status of the billing gateway */
	public String o;
	/** user status of the billing gateway */
	public String p;
}
