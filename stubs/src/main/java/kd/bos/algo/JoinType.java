// Stand-in for the kd.bos platform class JoinType: the joins the in-memory data sets support.
package kd.bos.algo;

public enum JoinType {
    INNER, LEFT
}
