// Stand-in for the kd.bos platform group-by builder: groupBy(..).sum(..).finish() in memory.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.standin.DataStore;

public class GroupbyDataSet {
    private final DataSet source;
    private final String[] groupFields;
    private final List<String> sumFields = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = groupFields;
    }

    public GroupbyDataSet sum(String field) {
        sumFields.add(field);
        return this;
    }

    /**
     * One row per distinct combination of the group fields (null is a group of its own), in order
     * of first appearance: the group fields, then each sum (Double for a Double column, Long for a
     * whole-number column, else BigDecimal; null when the group has no value).
     */
    public DataSet finish() {
        final RowMeta sm = source.getRowMeta();
        final int[] gi = new int[groupFields.length];
        final int[] si = new int[sumFields.size()];
        Field[] fields = new Field[gi.length + si.length];
        for (int i = 0; i < gi.length; i++) {
            gi[i] = sm.require(groupFields[i]);
            fields[i] = sm.field(gi[i]);
        }
        for (int i = 0; i < si.length; i++) {
            si[i] = sm.require(sumFields.get(i));
            DataType t = sm.field(si[i]).getDataType();
            DataType out = t == DataType.DoubleType ? t
                    : t == DataType.LongType || t == DataType.IntegerType ? DataType.LongType : DataType.BigDecimalType;
            fields[gi.length + i] = new Field(sm.field(si[i]).getName(), out);
        }
        final RowMeta meta = new RowMeta(fields);
        return new DataSet(meta, () -> {
            Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
            for (Object[] row : source.rows()) {
                List<Object> key = new ArrayList<>();
                for (int g : gi) {
                    BigDecimal n = row[g] instanceof Number ? DataStore.toNumber(row[g]) : null;
                    key.add(n != null ? n.stripTrailingZeros() : row[g]);
                }
                Object[] acc = groups.get(key);
                if (acc == null) {
                    acc = new Object[gi.length + si.length];
                    for (int i = 0; i < gi.length; i++) {
                        acc[i] = row[gi[i]];
                    }
                    groups.put(key, acc);
                }
                for (int i = 0; i < si.length; i++) {
                    BigDecimal n = DataStore.toNumber(row[si[i]]);
                    if (n != null) {
                        Object prev = acc[gi.length + i];
                        acc[gi.length + i] = prev == null ? n : ((BigDecimal) prev).add(n);
                    }
                }
            }
            List<Object[]> out = new ArrayList<>();
            for (Object[] acc : groups.values()) {
                out.add(DataSet.conform(meta, Arrays.copyOf(acc, acc.length)));
            }
            return out;
        });
    }
}
