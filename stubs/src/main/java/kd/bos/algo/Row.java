// Stand-in for the kd.bos platform class Row: one row of an in-memory data set.
package kd.bos.algo;

import java.util.Arrays;

public class Row {
    private final RowMeta meta;
    private final Object[] values;

    Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object get(String field) {
        return values[meta.require(field)];
    }

    public Object get(int index) {
        return values[index];
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
