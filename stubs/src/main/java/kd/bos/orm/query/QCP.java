// Stand-in for the kd.bos platform class QCP: the comparison operators a QFilter takes.
package kd.bos.orm.query;

public final class QCP {
    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String large_than = ">";
    public static final String large_equals = ">=";
    public static final String less_than = "<";
    public static final String less_equals = "<=";
    public static final String like = "like";
    public static final String in = "in";

    private QCP() {
    }
}
