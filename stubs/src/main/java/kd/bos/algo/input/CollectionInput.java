// Stand-in for the kd.bos platform class CollectionInput: rows read from a collection each time
// the data set is read, so rows added after the data set is made are seen.
package kd.bos.algo.input;

import java.util.Collection;
import java.util.Iterator;

import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;

public class CollectionInput implements Input {
    private final RowMeta rowMeta;
    private final Collection<Object[]> rows;

    public CollectionInput(RowMeta rowMeta, Collection<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public Iterator<Object[]> iterator() {
        return rows.iterator();
    }
}
