// Stand-in for the kd.bos platform join builder: join(..).on(..).select(..).finish() in memory.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final JoinType type;
    private final List<String[]> conditions = new ArrayList<>();
    private String[] leftFields;
    private String[] rightFields;

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    /** Adds a join condition: the left field equals the right field (nulls never match). */
    public JoinDataSet on(String leftField, String rightField) {
        conditions.add(new String[] {leftField, rightField});
        return this;
    }

    /** The output columns: these left fields, then these right fields. Without it, all of both. */
    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public DataSet finish() {
        final RowMeta lm = left.getRowMeta();
        final RowMeta rm = right.getRowMeta();
        final int[] li = indexes(lm, leftFields);
        final int[] ri = indexes(rm, rightFields);
        final int[][] on = new int[conditions.size()][];
        for (int i = 0; i < on.length; i++) {
            on[i] = new int[] {lm.require(conditions.get(i)[0]), rm.require(conditions.get(i)[1])};
        }
        Field[] fields = new Field[li.length + ri.length];
        for (int i = 0; i < li.length; i++) {
            fields[i] = lm.field(li[i]);
        }
        for (int i = 0; i < ri.length; i++) {
            fields[li.length + i] = rm.field(ri[i]);
        }
        final JoinType joinType = type;
        return new DataSet(new RowMeta(fields), () -> {
            List<Object[]> rightRows = right.rows();
            List<Object[]> out = new ArrayList<>();
            for (Object[] l : left.rows()) {
                boolean matched = false;
                for (Object[] r : rightRows) {
                    if (matches(l, r, on)) {
                        matched = true;
                        out.add(combine(l, li, r, ri));
                    }
                }
                if (!matched && joinType == JoinType.LEFT) {
                    out.add(combine(l, li, null, ri));
                }
            }
            return out;
        });
    }

    private static boolean matches(Object[] l, Object[] r, int[][] on) {
        for (int[] c : on) {
            Object a = l[c[0]];
            Object b = r[c[1]];
            if (a == null || b == null || kd.bos.standin.DataStore.compare(a, b) != 0) {
                return false;
            }
        }
        return true;
    }

    private static Object[] combine(Object[] l, int[] li, Object[] r, int[] ri) {
        Object[] row = new Object[li.length + ri.length];
        for (int i = 0; i < li.length; i++) {
            row[i] = l[li[i]];
        }
        for (int i = 0; i < ri.length; i++) {
            row[li.length + i] = r == null ? null : r[ri[i]];
        }
        return row;
    }

    private static int[] indexes(RowMeta meta, String[] names) {
        int[] out = new int[names == null ? meta.size() : names.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = names == null ? i : meta.require(names[i]);
        }
        return out;
    }
}
