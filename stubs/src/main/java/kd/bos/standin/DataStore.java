// Stand-in only (no platform counterpart): the in-memory store behind the kd.bos data services.
// Records are kept by entity name; ids are Long from one sequence for all records and entry rows,
// so a pk alone finds its record or row. Queries step through property paths and expand entry
// collections into rows like SQL left joins.
package kd.bos.standin;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class DataStore {
    private static final long FIRST_ID = 100000L;
    private static final Map<String, Map<Long, DynamicObject>> RECORDS = new LinkedHashMap<>();
    private static final Map<Long, DynamicObject> INDEX = new HashMap<>();
    private static long lastId = FIRST_ID;

    private DataStore() {
    }

    /** Empties the store and restarts the id sequence. */
    public static synchronized void clear() {
        RECORDS.clear();
        INDEX.clear();
        lastId = FIRST_ID;
    }

    /** A copy of the stored record or entry row with that pk (Long, number or numeric text), or null. */
    public static synchronized DynamicObject find(Object pk) {
        DynamicObject stored = INDEX.get(toLong(pk));
        return stored == null ? null : copy(stored);
    }

    /** Copies of all records of the entity, in the order first saved. */
    public static synchronized List<DynamicObject> all(String entity) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject rec : table(entity).values()) {
            out.add(copy(rec));
        }
        return out;
    }

    /**
     * Inserts or replaces (by id) each object under the entity. Missing ids of the records and
     * their entry rows are assigned on the given objects; the store keeps a copy in which
     * references that have a pk are kept as that pk.
     */
    public static synchronized void save(String entity, DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            if (obj == null) {
                continue;
            }
            assignIds(obj);
            Long id = (Long) obj.getPkValue();
            Map<Long, DynamicObject> table = table(entity);
            DynamicObject old = table.get(id);
            if (old != null) {
                index(old, false);
            }
            DynamicObject stored = copy(obj);
            table.put(id, stored);
            index(stored, true);
        }
    }

    /** Copies of the whole records of the entity that have at least one row matching all filters. */
    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters) {
        List<String> paths = new ArrayList<>(filterPaths(filters));
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject rec : table(entity).values()) {
            for (Map<String, Object> ctx : expand(rec, paths)) {
                if (matches(rec, ctx, filters)) {
                    out.add(copy(rec));
                    break;
                }
            }
        }
        return out;
    }

    /**
     * One row per record and combination of the entry rows the select, filters and order reach,
     * keyed by column name (the alias, else the path text). A selected reference gives its pk.
     */
    public static synchronized DynamicObjectCollection query(String entity, String select, QFilter[] filters, String orderBy) {
        List<String[]> columns = parseSelect(select);
        List<String[]> order = new ArrayList<>();
        if (orderBy != null) {
            for (String item : orderBy.split(",")) {
                String[] parts = item.trim().split("\\s+");
                if (!parts[0].isEmpty()) {
                    order.add(parts);
                }
            }
        }
        Set<String> pathSet = new LinkedHashSet<>();
        for (String[] c : columns) {
            pathSet.add(c[0]);
        }
        pathSet.addAll(filterPaths(filters));
        for (String[] o : order) {
            pathSet.add(o[0]);
        }
        List<String> paths = new ArrayList<>(pathSet);
        List<Object[]> keyed = new ArrayList<>();
        DynamicObjectType type = new DynamicObjectType(entity);
        for (DynamicObject rec : table(entity).values()) {
            for (Map<String, Object> ctx : expand(rec, paths)) {
                if (!matches(rec, ctx, filters)) {
                    continue;
                }
                DynamicObject row = new DynamicObject(type);
                for (String[] c : columns) {
                    Object v = walk(rec, c[0], ctx, null);
                    row.set(c[1], v != null && v.getClass() == Date.class ? new Timestamp(((Date) v).getTime()) : v);
                }
                Object[] keys = new Object[order.size() + 1];
                for (int i = 0; i < order.size(); i++) {
                    keys[i] = walk(rec, order.get(i)[0], ctx, null);
                }
                keys[order.size()] = row;
                keyed.add(keys);
            }
        }
        keyed.sort((a, b) -> {
            for (int i = 0; i < order.size(); i++) {
                int c = compare(a[i], b[i]);
                if (c != 0) {
                    return order.get(i).length > 1 && order.get(i)[1].equalsIgnoreCase("desc") ? -c : c;
                }
            }
            return 0;
        });
        DynamicObjectCollection out = new DynamicObjectCollection();
        for (Object[] k : keyed) {
            out.add((DynamicObject) k[order.size()]);
        }
        return out;
    }

    /** The column names of a select list: "p", "p alias", "p as alias" (comma separated). */
    public static String[] columns(String select) {
        List<String[]> parsed = parseSelect(select);
        String[] out = new String[parsed.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = parsed.get(i)[1];
        }
        return out;
    }

    /**
     * Orders two values: null first; dates by time (text as yyyy-MM-dd[ HH:mm:ss]); booleans;
     * numbers by value whatever their class or numeric text; else as text. A DynamicObject counts
     * as its pk.
     */
    public static int compare(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            Long x = toMillis(a);
            Long y = toMillis(b);
            if (x != null && y != null) {
                return Long.compare(x, y);
            }
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            Boolean x = toBoolean(a);
            Boolean y = toBoolean(b);
            if (x != null && y != null) {
                return Boolean.compare(x, y);
            }
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = toNumber(a);
            BigDecimal y = toNumber(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return text(a).compareTo(text(b));
    }

    /** A number or numeric text as BigDecimal (a DynamicObject as its pk), else null. */
    public static BigDecimal toNumber(Object v) {
        v = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return Double.isNaN(d) || Double.isInfinite(d) ? null : BigDecimal.valueOf(d);
        }
        if (v instanceof BigInteger) {
            return new BigDecimal((BigInteger) v);
        }
        if (v instanceof Number) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof String) {
            try {
                return new BigDecimal(((String) v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** A Boolean, "true"/"false"/"1"/"0" text, or a number (non-zero is true), else null. */
    public static Boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return toNumber(v).signum() != 0;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (s.equalsIgnoreCase("true") || s.equals("1")) {
                return Boolean.TRUE;
            }
            if (s.equalsIgnoreCase("false") || s.equals("0")) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    /** The time of a Date, or of yyyy-MM-dd[ HH:mm:ss[.f]] text, else null. */
    public static Long toMillis(Object v) {
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            try {
                return Timestamp.valueOf(s.length() <= 10 ? s + " 00:00:00" : s).getTime();
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    private static String text(Object v) {
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    private static Long toLong(Object pk) {
        BigDecimal n = pk instanceof DynamicObject || pk instanceof Number || pk instanceof String ? toNumber(pk) : null;
        if (n == null || n.signum() != 0 && n.stripTrailingZeros().scale() > 0) {
            return null;
        }
        try {
            return n.longValueExact();
        } catch (ArithmeticException e) {
            return null;
        }
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return RECORDS.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    private static void assignIds(DynamicObject obj) {
        Long id = toLong(obj.getPkValue());
        if (id == null || id == 0L) {
            id = ++lastId;
        }
        lastId = Math.max(lastId, id);
        obj.set("id", id);
        for (String name : new ArrayList<>(obj.getPropertyNames())) {
            Object v = obj.get(name);
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    assignIds(row);
                }
            }
        }
    }

    private static void index(DynamicObject obj, boolean add) {
        Long id = toLong(obj.getPkValue());
        if (id != null) {
            if (add) {
                INDEX.put(id, obj);
            } else {
                INDEX.remove(id);
            }
        }
        for (String name : obj.getPropertyNames()) {
            Object v = obj.get(name);
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    index(row, add);
                }
            }
        }
    }

    // Deep copy; entry collections are copied row by row, a reference with a pk becomes that pk.
    private static DynamicObject copy(DynamicObject src) {
        DynamicObject dst = new DynamicObject(src.getDynamicObjectType());
        for (String name : src.getPropertyNames()) {
            Object v = src.get(name);
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = dst.getDynamicObjectCollection(name);
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(copy(row));
                }
            } else if (v instanceof DynamicObject) {
                Object pk = ((DynamicObject) v).getPkValue();
                Long id = toLong(pk);
                dst.set(name, pk == null ? copy((DynamicObject) v) : id != null ? id : pk);
            } else {
                dst.set(name, v instanceof Date ? ((Date) v).clone() : v);
            }
        }
        return dst;
    }

    private static List<String[]> parseSelect(String select) {
        List<String[]> out = new ArrayList<>();
        if (select == null) {
            return out;
        }
        for (String item : select.split(",")) {
            String[] p = item.trim().split("\\s+");
            if (p[0].isEmpty()) {
                continue;
            }
            if (p.length == 1) {
                out.add(new String[] {p[0], p[0]});
            } else if (p.length == 2 && !p[1].equalsIgnoreCase("as")) {
                out.add(new String[] {p[0], p[1]});
            } else if (p.length == 3 && p[1].equalsIgnoreCase("as")) {
                out.add(new String[] {p[0], p[2]});
            } else {
                throw new IllegalArgumentException("cannot read select item '" + item.trim() + "'");
            }
        }
        return out;
    }

    private static Set<String> filterPaths(QFilter[] filters) {
        Set<String> out = new LinkedHashSet<>();
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    out.addAll(f.getProperties());
                }
            }
        }
        return out;
    }

    private static boolean matches(DynamicObject rec, Map<String, Object> ctx, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(path -> walk(rec, path, ctx, null))) {
                    return false;
                }
            }
        }
        return true;
    }

    // Every combination of the entry rows the paths reach; an empty collection binds to null.
    private static List<Map<String, Object>> expand(DynamicObject rec, List<String> paths) {
        List<Map<String, Object>> out = new ArrayList<>();
        expandInto(rec, paths, new HashMap<>(), out);
        return out;
    }

    private static void expandInto(DynamicObject rec, List<String> paths, Map<String, Object> ctx, List<Map<String, Object>> out) {
        Object[] need = new Object[2];
        for (String path : paths) {
            walk(rec, path, ctx, need);
            if (need[0] != null) {
                String key = (String) need[0];
                DynamicObjectCollection rows = (DynamicObjectCollection) need[1];
                if (rows.isEmpty()) {
                    Map<String, Object> next = new HashMap<>(ctx);
                    next.put(key, null);
                    expandInto(rec, paths, next, out);
                }
                for (DynamicObject row : rows) {
                    Map<String, Object> next = new HashMap<>(ctx);
                    next.put(key, row);
                    expandInto(rec, paths, next, out);
                }
                return;
            }
        }
        out.add(ctx);
    }

    /**
     * The value of a path on a record, with entry collections taken at the rows bound in ctx. A
     * collection not bound yet is reported through need (its path and itself) and gives null.
     * "x.id" on a stored pk is that pk; a reference at the end gives its pk.
     */
    private static Object walk(DynamicObject rec, String path, Map<String, Object> ctx, Object[] need) {
        String[] segs = path.trim().split("\\.");
        Object cur = rec;
        StringBuilder prefix = new StringBuilder();
        for (String seg : segs) {
            prefix.append(prefix.length() == 0 ? "" : ".").append(seg);
            if (cur == null) {
                return null;
            }
            if (!(cur instanceof DynamicObject)) {
                if (seg.equalsIgnoreCase("id")) {
                    continue;
                }
                cur = INDEX.get(toLong(cur));
                if (cur == null) {
                    return null;
                }
            }
            DynamicObject obj = (DynamicObject) cur;
            Object v;
            if (obj.containsProperty(seg)) {
                v = obj.get(seg);
            } else {
                DynamicObject stored = INDEX.get(toLong(obj.getPkValue()));
                v = stored != null && stored != obj ? stored.get(seg) : null;
            }
            if (v instanceof DynamicObjectCollection) {
                String key = prefix.toString();
                if (!ctx.containsKey(key)) {
                    if (need != null) {
                        need[0] = key;
                        need[1] = v;
                    }
                    return null;
                }
                v = ctx.get(key);
            }
            cur = v;
        }
        return cur instanceof DynamicObject ? ((DynamicObject) cur).getPkValue() : cur;
    }
}
