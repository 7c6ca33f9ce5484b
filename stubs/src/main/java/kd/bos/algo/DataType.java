// Stand-in for the kd.bos platform class DataType: the column types of an in-memory data set.
package kd.bos.algo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import kd.bos.standin.DataStore;

public enum DataType {
    StringType, IntegerType, LongType, DoubleType, BigDecimalType, BooleanType, DateType, TimestampType;

    /** Converts a value to this type where it can; a value that does not convert is kept as it is. */
    Object convert(Object v) {
        if (v == null) {
            return null;
        }
        switch (this) {
            case StringType:
                return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
            case BooleanType:
                Boolean b = DataStore.toBoolean(v);
                return b == null ? v : b;
            case DateType:
            case TimestampType:
                if (v instanceof Date) {
                    return v;
                }
                Long millis = DataStore.toMillis(v);
                return millis == null ? v : this == DateType ? new Date(millis) : new Timestamp(millis);
            default:
                BigDecimal n = DataStore.toNumber(v);
                if (n == null) {
                    return v;
                }
                switch (this) {
                    case IntegerType: return n.intValue();
                    case LongType: return n.longValue();
                    case DoubleType: return n.doubleValue();
                    default: return n;
                }
        }
    }
}
