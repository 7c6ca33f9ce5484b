// Stand-in for the kd.bos platform class QueryServiceHelper: flat queries over the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMetaFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters) {
        return DataStore.query(entity, select, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters, String orderBy) {
        return DataStore.query(entity, select, filters, orderBy);
    }

    public static DynamicObject queryOne(String entity, String select, QFilter[] filters) {
        DynamicObjectCollection rows = DataStore.query(entity, select, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The query's rows as a data set; each column's type follows its first non-null value, except
     * that a column whose numbers are of more than one type is a decimal column, so none is cut.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String select, QFilter[] filters, String orderBy) {
        String[] names = DataStore.columns(select);
        DynamicObjectCollection rows = DataStore.query(entity, select, filters, orderBy);
        DataType[] types = new DataType[names.length];
        List<Object[]> data = new ArrayList<>();
        for (DynamicObject row : rows) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = row.get(names[i]);
                if (values[i] != null) {
                    types[i] = widen(types[i], typeOf(values[i]));
                }
            }
            data.add(values);
        }
        for (int i = 0; i < types.length; i++) {
            types[i] = types[i] == null ? DataType.StringType : types[i];
        }
        return Algo.create(algoKey).createDataSet(data.iterator(), RowMetaFactory.createRowMeta(names, types));
    }

    private static DataType widen(DataType column, DataType value) {
        if (column == null || column == value) {
            return value;
        }
        return isNumber(column) && isNumber(value) ? DataType.BigDecimalType : column;
    }

    private static boolean isNumber(DataType t) {
        return t == DataType.LongType || t == DataType.DoubleType || t == DataType.BigDecimalType;
    }

    private static DataType typeOf(Object v) {
        if (v instanceof Integer || v instanceof Long || v instanceof Short) {
            return DataType.LongType;
        }
        if (v instanceof Double || v instanceof Float) {
            return DataType.DoubleType;
        }
        if (v instanceof Number) {
            return DataType.BigDecimalType;
        }
        if (v instanceof Boolean) {
            return DataType.BooleanType;
        }
        return v instanceof Date ? DataType.TimestampType : DataType.StringType;
    }
}
