/* Stand-in for the ActiveAndroid ORM (not the real library), written for this project: what a
 * Model class's @Table and @Column annotations say, read by reflection, and the work done with it:
 * creating the table the first time the class is used, turning a model into ContentValues,
 * turning cursor rows back into models, and binding query arguments with their SQLite types. */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TableInfo {

    /** The primary-key column that every table gets. */
    public static final String ID = "Id";

    private enum Kind { STRING, INT, LONG, SHORT, BYTE, BOOLEAN, DOUBLE, FLOAT, DATE, MODEL, BLOB }

    private static final class ColumnField {
        final String name;
        final Field field;
        final Kind kind;

        ColumnField(String name, Field field, Kind kind) {
            this.name = name;
            this.field = field;
            this.kind = kind;
        }
    }

    private static final Map<Class<?>, TableInfo> INFOS = new HashMap<Class<?>, TableInfo>();
    /** Tables created (or found) in the database opened last. */
    private static final Set<String> CREATED = new HashSet<String>();

    private final Class<? extends Model> type;
    private final String tableName;
    private final List<ColumnField> columns;

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        this.tableName = table != null && table.name().length() > 0 ? table.name() : type.getSimpleName();
        List<ColumnField> list = new ArrayList<ColumnField>();
        // Superclasses first, so their columns come before the subclass's own.
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                String name = column.name().length() > 0 ? column.name() : f.getName();
                list.add(new ColumnField(name, f, kindOf(f)));
            }
        }
        this.columns = Collections.unmodifiableList(list);
    }

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = INFOS.get(type);
        if (info == null) {
            info = new TableInfo(type);
            INFOS.put(type, info);
        }
        return info;
    }

    static synchronized void databaseOpened() {
        CREATED.clear();
    }

    public String getTableName() {
        return tableName;
    }

    /** The open database, with this class's table created in it if it was not there yet. */
    public SQLiteDatabase database() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        synchronized (TableInfo.class) {
            if (!CREATED.contains(tableName)) {
                db.execSQL(createSql());
                CREATED.add(tableName);
            }
        }
        return db;
    }

    private String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName))
                .append(" (").append(quote(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (ColumnField c : columns) {
            sql.append(", ").append(quote(c.name)).append(' ').append(sqlType(c.kind));
        }
        return sql.append(')').toString();
    }

    /** An identifier in double quotes, so a column named like an SQL word still works. */
    public static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        for (ColumnField c : columns) {
            Object v;
            try {
                v = c.field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (v == null) {
                values.putNull(c.name);
                continue;
            }
            switch (c.kind) {
                case STRING: values.put(c.name, (String) v); break;
                case INT: case LONG: case SHORT: case BYTE: values.put(c.name, ((Number) v).longValue()); break;
                case BOOLEAN: values.put(c.name, ((Boolean) v) ? 1 : 0); break;
                case DOUBLE: case FLOAT: values.put(c.name, ((Number) v).doubleValue()); break;
                case DATE: values.put(c.name, ((Date) v).getTime()); break;
                case MODEL: {
                    Long id = ((Model) v).getId();
                    if (id == null) {
                        values.putNull(c.name);
                    } else {
                        values.put(c.name, id);
                    }
                    break;
                }
                case BLOB: values.put(c.name, (byte[]) v); break;
                default: throw new IllegalStateException();
            }
        }
        return values;
    }

    /** Every row of the cursor as a new model (the cursor is closed). */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> loadAll(Cursor cursor) {
        List<T> result = new ArrayList<T>();
        try {
            int idIndex = cursor.getColumnIndex(ID);
            int[] indexes = new int[columns.size()];
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = cursor.getColumnIndex(columns.get(i).name);
            }
            while (cursor.moveToNext()) {
                // Each row becomes a fresh instance, so loading the same row twice gives two
                // separate objects. ActiveAndroid instead first looks up its entity cache by table
                // and id, and reuses the object it finds there.
                Model model = newInstance();
                if (idIndex >= 0 && !cursor.isNull(idIndex)) {
                    model.setId(cursor.getLong(idIndex));
                }
                for (int i = 0; i < indexes.length; i++) {
                    if (indexes[i] >= 0) {
                        setField(model, columns.get(i), cursor, indexes[i]);
                    }
                }
                result.add((T) model);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The row with this id, or null. */
    <T extends Model> T loadById(long id) {
        SQLiteDatabase db = database();
        Cursor cursor = db.rawQuery("SELECT * FROM " + quote(tableName) + " WHERE " + quote(ID) + " = ?",
                new String[]{Long.toString(id)});
        List<T> list = loadAll(cursor);
        return list.isEmpty() ? null : list.get(0);
    }

    private Model newInstance() {
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + type.getName() + " with its no-argument constructor", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void setField(Model model, ColumnField c, Cursor cursor, int index) {
        Field f = c.field;
        boolean primitive = f.getType().isPrimitive();
        try {
            if (cursor.isNull(index)) {
                if (!primitive) {
                    f.set(model, null);
                }
                return;
            }
            Object v;
            switch (c.kind) {
                case STRING: v = cursor.getString(index); break;
                case INT: v = cursor.getInt(index); break;
                case LONG: v = cursor.getLong(index); break;
                case SHORT: v = cursor.getShort(index); break;
                case BYTE: v = (byte) cursor.getInt(index); break;
                case BOOLEAN: v = cursor.getInt(index) != 0; break;
                case DOUBLE: v = cursor.getDouble(index); break;
                case FLOAT: v = cursor.getFloat(index); break;
                case DATE: v = new Date(cursor.getLong(index)); break;
                // The referenced model is loaded from the database by its id every time, including
                // its own references in turn. ActiveAndroid first takes an already-loaded instance
                // from its cache before querying.
                case MODEL: v = of((Class<? extends Model>) f.getType()).loadById(cursor.getLong(index)); break;
                case BLOB: v = cursor.getBlob(index); break;
                default: throw new IllegalStateException();
            }
            f.set(model, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Kind kindOf(Field f) {
        Class<?> t = f.getType();
        if (t == String.class) return Kind.STRING;
        if (t == int.class || t == Integer.class) return Kind.INT;
        if (t == long.class || t == Long.class) return Kind.LONG;
        if (t == short.class || t == Short.class) return Kind.SHORT;
        if (t == byte.class || t == Byte.class) return Kind.BYTE;
        if (t == boolean.class || t == Boolean.class) return Kind.BOOLEAN;
        if (t == double.class || t == Double.class) return Kind.DOUBLE;
        if (t == float.class || t == Float.class) return Kind.FLOAT;
        if (Date.class.isAssignableFrom(t)) return Kind.DATE;
        if (Model.class.isAssignableFrom(t)) return Kind.MODEL;
        if (t == byte[].class) return Kind.BLOB;
        // Enum, char and Character fields, and types with a registered TypeSerializer, all fail
        // here. ActiveAndroid stores enums by name and characters as text, and converts other
        // types through their serializer.
        throw new IllegalArgumentException("Unsupported column type " + t.getName() + " of "
                + f.getDeclaringClass().getName() + "." + f.getName());
    }

    private static String sqlType(Kind kind) {
        switch (kind) {
            case STRING: return "TEXT";
            case DOUBLE: case FLOAT: return "REAL";
            case BLOB: return "BLOB";
            default: return "INTEGER";
        }
    }

    /**
     * Binds each argument with its SQLite type: null as NULL, whole numbers, booleans (1/0), dates
     * (milliseconds) and models (their id) as integers, fractions as reals, anything else as text.
     */
    public static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            int n = i + 1;
            if (a instanceof Model) {
                a = ((Model) a).getId();
            } else if (a instanceof Date) {
                a = ((Date) a).getTime();
            } else if (a instanceof Boolean) {
                a = ((Boolean) a) ? 1L : 0L;
            }
            if (a == null) {
                program.bindNull(n);
            } else if (a instanceof Long || a instanceof Integer || a instanceof Short || a instanceof Byte) {
                program.bindLong(n, ((Number) a).longValue());
            } else if (a instanceof Double || a instanceof Float) {
                program.bindDouble(n, ((Number) a).doubleValue());
            } else if (a instanceof byte[]) {
                program.bindBlob(n, (byte[]) a);
            } else {
                program.bindString(n, a.toString());
            }
        }
    }
}
