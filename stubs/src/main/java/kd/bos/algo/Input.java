// Stand-in for the kd.bos platform interface Input: a source of rows for Algo.createDataSet.
package kd.bos.algo;

public interface Input extends Iterable<Object[]> {
    RowMeta getRowMeta();
}
