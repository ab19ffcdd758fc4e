/*
 * Tree node contract: each node carries an int expression type, normally one of the constants
 * below, and a name for it. Its children can be reached by index or by name, replaced all at once,
 * set one by one or appended. accept hands the node to an ExpressionVisitor.
 */
package COM.zenvenix.objects.rules;

public interface VisitResult {
	int TYPE_0   = 0;
	int TYPE_10  = 10;
	int TYPE_11  = 11;
	int TYPE_12  = 12;
	int TYPE_20  = 20;
	int TYPE_21  = 21;
	int TYPE_23  = 23;
	int TYPE_22  = 22;
	int TYPE_25  = 25;
	int TYPE_24  = 24;
	int TYPE_30  = 30;
	int TYPE_31  = 31;
	int TYPE_32  = 32;
	int TYPE_33  = 33;
	int TYPE_35  = 35;
	int TYPE_34  = 34;
	int TYPE_65  = 65;
	int TYPE_68  = 68;
	int TYPE_67  = 67;
	int TYPE_66  = 66;
	int TYPE_40  = 40;
	int TYPE_84  = 84;
	int TYPE_111 = 111;
	int TYPE_210 = 210;
	int TYPE_10000   = 10000;
	int TYPE_43  = 43;
	int TYPE_10001   = 10001;
	int TYPE_10002   = 10002;
	int TYPE_10003   = 10003;
	int TYPE_10004   = 10004;
	int TYPE_10005   = 10005;
	int TYPE_10006   = 10006;
	int TYPE_10007   = 10007;
	int TYPE_10008   = 10008;
	int TYPE_10009   = 10009;
	int TYPE_10010   = 10010;
	int TYPE_10011   = 10011;
	int TYPE_10012   = 10012;
	int TYPE_10013   = 10013;
	int TYPE_10014   = 10014;
	int TYPE_10015   = 10015;
	int TYPE_10016   = 10016;
	int TYPE_10017   = 10017;
	int TYPE_10018   = 10018;
	int TYPE_10019   = 10019;

	int getExpressionType();
	String getExpressionTypeName();
	/**
	 * Takes any int; nothing in this interface limits it to the listed constants.
	 */
	void setExpressionType(int value);

	int getNumberOfChildren();
	VisitResult[] getChildren();
	String[] getChildNames();
	void setChildren(VisitResult[] children);
	VisitResult getChild(int index);
	VisitResult getChild(String name);
	void setChild(int index, VisitResult node);
	void setChild(String name, VisitResult node);
	void addChild(VisitResult node);

	void accept(ExpressionVisitor visitor) throws ModelException;
}
