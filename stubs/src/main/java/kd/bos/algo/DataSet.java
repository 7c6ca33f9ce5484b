// Stand-in for the kd.bos platform class DataSet: an in-memory data set whose rows are computed
// from its source each time it is read; operations give new data sets over it.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.function.Supplier;

import kd.bos.standin.DataStore;

public class DataSet implements Iterable<Row> {
    private final RowMeta meta;
    private final Supplier<List<Object[]>> source;

    DataSet(RowMeta meta, Supplier<List<Object[]>> source) {
        this.meta = meta;
        this.source = source;
    }

    static Object[] conform(RowMeta meta, Object[] row) {
        Object[] out = new Object[meta.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = i < row.length ? meta.field(i).getDataType().convert(row[i]) : null;
        }
        return out;
    }

    /**
     * Rows are recomputed from the source on each read, so a data set here can be iterated any
     * number of times. In the platform, a DataSet is used up by one pass and needs copy() to be
     * read again.
     */
    List<Object[]> rows() {
        return source.get();
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public Iterator<Row> iterator() {
        final Iterator<Object[]> it = rows().iterator();
        return new Iterator<Row>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public Row next() {
                return new Row(meta, it.next());
            }
        };
    }

    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(this, other, type);
    }

    public JoinDataSet leftJoin(DataSet other) {
        return join(other, JoinType.LEFT);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    /** Keeps the rows the expression holds for, e.g. "f in (1,2)", "f ='A' and g > 0", "f is null". */
    public DataSet filter(String expression) {
        final Predicate<Object[]> test = new Parser(expression, meta).parse();
        return new DataSet(meta, () -> {
            List<Object[]> out = new ArrayList<>();
            for (Object[] row : rows()) {
                if (test.test(row)) {
                    out.add(row);
                }
            }
            return out;
        });
    }

    /** Sorts by the fields in order, each "f", "f ASC" or "f DESC"; nulls come first when ascending. */
    public DataSet orderBy(String[] fields) {
        final int[] index = new int[fields.length];
        final boolean[] desc = new boolean[fields.length];
        for (int i = 0; i < fields.length; i++) {
            String[] parts = fields[i].trim().split("\\s+");
            index[i] = meta.require(parts[0]);
            desc[i] = parts.length > 1 && parts[1].equalsIgnoreCase("desc");
        }
        return new DataSet(meta, () -> {
            List<Object[]> out = new ArrayList<>(rows());
            out.sort((a, b) -> {
                for (int i = 0; i < index.length; i++) {
                    int c = DataStore.compare(a[index[i]], b[index[i]]);
                    if (c != 0) {
                        return desc[i] ? -c : c;
                    }
                }
                return 0;
            });
            return out;
        });
    }

    /** This set's rows then the other's, by position, under this set's columns. */
    public DataSet union(DataSet other) {
        return new DataSet(meta, () -> {
            List<Object[]> out = new ArrayList<>(rows());
            for (Object[] row : other.rows()) {
                out.add(conform(meta, row));
            }
            return out;
        });
    }

    /**
     * Shares the same source and builds no rows, so a copy costs nothing here.
     */
    public DataSet copy() {
        return new DataSet(meta, source);
    }

    public void close() {
        // Nothing to release in memory.
    }

    /** A small recursive-descent parser for the filter expressions; gives a test on a row. */
    private static final class Parser {
        private final List<String> tokens = new ArrayList<>();
        private final RowMeta meta;
        private int pos;

        Parser(String text, RowMeta meta) {
            this.meta = meta;
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'') {
                    StringBuilder sb = new StringBuilder("'");
                    i++;
                    while (i < text.length()) {
                        if (text.charAt(i) == '\'') {
                            if (i + 1 < text.length() && text.charAt(i + 1) == '\'') {
                                sb.append('\'');
                                i += 2;
                                continue;
                            }
                            i++;
                            break;
                        }
                        sb.append(text.charAt(i++));
                    }
                    tokens.add(sb.toString());
                } else if ("()=,".indexOf(c) >= 0) {
                    tokens.add(String.valueOf(c));
                    i++;
                } else if ("!<>".indexOf(c) >= 0) {
                    boolean two = i + 1 < text.length() && (text.charAt(i + 1) == '=' || (c == '<' && text.charAt(i + 1) == '>'));
                    tokens.add(text.substring(i, two ? i + 2 : i + 1));
                    i += two ? 2 : 1;
                } else {
                    int start = i;
                    while (i < text.length() && !Character.isWhitespace(text.charAt(i)) && "()=,!<>'".indexOf(text.charAt(i)) < 0) {
                        i++;
                    }
                    tokens.add(text.substring(start, i));
                }
            }
        }

        Predicate<Object[]> parse() {
            Predicate<Object[]> p = or();
            if (pos != tokens.size()) {
                throw error();
            }
            return p;
        }

        private Predicate<Object[]> or() {
            Predicate<Object[]> p = and();
            while (accept("or")) {
                p = p.or(and());
            }
            return p;
        }

        private Predicate<Object[]> and() {
            Predicate<Object[]> p = unary();
            while (accept("and")) {
                p = p.and(unary());
            }
            return p;
        }

        private Predicate<Object[]> unary() {
            if (accept("not")) {
                return unary().negate();
            }
            if (accept("(")) {
                Predicate<Object[]> p = or();
                expect(")");
                return p;
            }
            final int field = meta.require(next());
            if (accept("is")) {
                final boolean not = accept("not");
                expect("null");
                return row -> (row[field] == null) != not;
            }
            final boolean not = accept("not");
            if (accept("in")) {
                expect("(");
                final List<Object> values = new ArrayList<>();
                while (!accept(")")) {
                    values.add(literal());
                    accept(",");
                }
                return row -> row[field] != null && values.stream().anyMatch(v -> v != null && DataStore.compare(row[field], v) == 0) != not;
            }
            final String op = next().toLowerCase(Locale.ROOT);
            final Object value = literal();
            if (!Arrays.asList("=", "!=", "<>", ">", ">=", "<", "<=").contains(op)) {
                throw error();
            }
            return row -> {
                if (row[field] == null || value == null) {
                    return false;
                }
                int c = DataStore.compare(row[field], value);
                switch (op) {
                    case "=": return c == 0;
                    case ">": return c > 0;
                    case ">=": return c >= 0;
                    case "<": return c < 0;
                    case "<=": return c <= 0;
                    default: return c != 0;
                }
            };
        }

        private Object literal() {
            String t = next();
            if (t.startsWith("'")) {
                return t.substring(1);
            }
            if (t.equalsIgnoreCase("null")) {
                return null;
            }
            if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false")) {
                return Boolean.valueOf(t);
            }
            Object n = DataStore.toNumber(t);
            if (n == null) {
                throw error();
            }
            return n;
        }

        private boolean accept(String t) {
            if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(t) && !tokens.get(pos).startsWith("'")) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(String t) {
            if (!accept(t)) {
                throw error();
            }
        }

        private String next() {
            if (pos >= tokens.size()) {
                throw error();
            }
            return tokens.get(pos++);
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("cannot read filter expression at token " + pos + " of " + tokens);
        }
    }
}
