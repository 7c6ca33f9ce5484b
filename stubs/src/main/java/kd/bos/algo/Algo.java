// Stand-in for the kd.bos platform class Algo: makes in-memory data sets.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Algo {
    private Algo() {
    }

    /** The key names the data sets in the platform; in memory it is not needed. */
    public static Algo create(String key) {
        return new Algo();
    }

    /** A data set over the inputs, read again (and converted to the column types) each time it is read. */
    public DataSet createDataSet(Input[] inputs) {
        final RowMeta meta = inputs[0].getRowMeta();
        return new DataSet(meta, () -> {
            List<Object[]> out = new ArrayList<>();
            for (Input input : inputs) {
                for (Object[] row : input) {
                    out.add(DataSet.conform(meta, row));
                }
            }
            return out;
        });
    }

    /** A data set over the rows the iterator gives now. */
    public DataSet createDataSet(Iterator<Object[]> rows, RowMeta meta) {
        final List<Object[]> out = new ArrayList<>();
        while (rows.hasNext()) {
            out.add(DataSet.conform(meta, rows.next()));
        }
        return new DataSet(meta, () -> out);
    }
}
