// Stand-in for the kd.bos platform class RowMeta: the ordered columns of a data set.
package kd.bos.algo;

public class RowMeta {
    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
    }

    public Field[] getFields() {
        return fields.clone();
    }

    int size() {
        return fields.length;
    }

    Field field(int i) {
        return fields[i];
    }

    /** Index of the field of that name (case-insensitive), or -1. */
    int indexOf(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name.trim())) {
                return i;
            }
        }
        return -1;
    }

    int require(String name) {
        int i = indexOf(name);
        if (i < 0) {
            throw new IllegalArgumentException("no field '" + name + "' in " + java.util.Arrays.toString(fields));
        }
        return i;
    }
}
