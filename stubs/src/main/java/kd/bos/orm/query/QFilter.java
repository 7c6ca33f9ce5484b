// Stand-in for the kd.bos platform class QFilter: a condition on a property path, with nested
// and/or conditions, evaluated in memory by the stand-in store.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.standin.DataStore;

public class QFilter {
    private static final List<String> OPS = Arrays.asList("=", "!=", "<>", ">", ">=", "<", "<=", "like", "in");

    private final String property;
    private final String cp;
    private final Object value;
    // Nested conditions in the order added; each entry is {Boolean isAnd, QFilter}.
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property == null ? null : property.trim();
        this.cp = cp == null ? "" : cp.trim().toLowerCase(Locale.ROOT);
        if (!OPS.contains(this.cp)) {
            throw new IllegalArgumentException("QFilter: unsupported operator '" + cp + "'");
        }
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {Boolean.TRUE, filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {Boolean.FALSE, filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Stand-in only: every property path this filter and its nested filters name. */
    public List<String> getProperties() {
        List<String> out = new ArrayList<>();
        out.add(property);
        for (Object[] nest : nests) {
            out.addAll(((QFilter) nest[1]).getProperties());
        }
        return out;
    }

    /**
     * Stand-in only: tests this filter against one row, given the value of each property path.
     * Nested conditions combine from left to right: a.or(b).and(c) is (a or b) and c.
     */
    public boolean test(Function<String, Object> values) {
        boolean result = testSelf(values.apply(property));
        for (Object[] nest : nests) {
            QFilter f = (QFilter) nest[1];
            result = (Boolean) nest[0] ? result && f.test(values) : result || f.test(values);
        }
        return result;
    }

    private boolean testSelf(Object v) {
        if (cp.equals("in")) {
            if (v == null) {
                return false;
            }
            for (Object candidate : candidates(value)) {
                if (candidate != null && DataStore.compare(v, candidate) == 0) {
                    return true;
                }
            }
            return false;
        }
        if (value == null) {
            // "= null" and "!= null" test for null; other comparisons with null match nothing.
            return cp.equals("=") ? v == null : (cp.equals("!=") || cp.equals("<>")) && v != null;
        }
        if (v == null) {
            return false;
        }
        if (cp.equals("like")) {
            return like(text(v), text(value));
        }
        int c = DataStore.compare(v, value);
        switch (cp) {
            case "=": return c == 0;
            case "!=":
            case "<>": return c != 0;
            case ">": return c > 0;
            case ">=": return c >= 0;
            case "<": return c < 0;
            default: return c <= 0;
        }
    }

    private static List<Object> candidates(Object value) {
        List<Object> out = new ArrayList<>();
        if (value instanceof Collection) {
            out.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                out.add(Array.get(value, i));
            }
        } else {
            out.add(value);
        }
        return out;
    }

    private static String text(Object v) {
        Object n = v instanceof kd.bos.dataentity.entity.DynamicObject
                ? ((kd.bos.dataentity.entity.DynamicObject) v).getPkValue() : v;
        return n instanceof java.math.BigDecimal ? ((java.math.BigDecimal) n).toPlainString() : String.valueOf(n);
    }

    // "%" is any run of characters and "_" any one character; a pattern without them is equality.
    private static boolean like(String s, String pattern) {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            if (ch == '%' || ch == '_') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(ch == '%' ? ".*" : ".");
            } else {
                literal.append(ch);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(s).matches();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(" + property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            sb.append((Boolean) nest[0] ? " and " : " or ").append(nest[1]);
        }
        return sb.append(')').toString();
    }
}
