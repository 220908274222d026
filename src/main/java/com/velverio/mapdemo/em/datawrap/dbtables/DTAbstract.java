/*
 * Maps table rows to Java objects by reflection: each public field of a subclass, including the
 * inherited JC_Id, is one column named after the field. loadFromCursor and loadFromJSON fill those
 * fields from a Cursor or a JSONObject, getCV and getCVInsert write them into ContentValues, and
 * getCreateTableSQL builds the matching table, so one field list drives reading, writing and
 * schema. Only double, long, int and String fields are handled; the loaders skip other types
 * silently, while the writers and the schema builder throw IllegalArgumentException. Private
 * fields are not returned by getFields, which keeps subclass state such as Layers' parsed fields
 * out of the table.
 */
package com.velverio.mapdemo.em.datawrap.dbtables;

import android.content.ContentValues;
import android.database.Cursor;

import com.velverio.map.utils.JSONTool;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class DTAbstract implements JSONTool.JSONObjectImp {
    /**
     * Primary key column; being an int field is what lets getCreateTableSQL recognise and skip it
     * in its column loop.
     */
    public int JC_Id;

    public DTAbstract() {
    }
    
    /**
     * Calls loadFromCursor, so an override in a subclass such as Layers runs during construction,
     * before that subclass's own field initializers.
     */
    public DTAbstract(Cursor data) throws IllegalAccessException, IllegalArgumentException {
        loadFromCursor(data);
    }

    public String getRowJSON() {
        return JSONTool.convertSingleObjectToJson(this);
    }

    public void loadFromCursor(Cursor data) throws IllegalAccessException, IllegalArgumentException {
        // Reads the cursor's current row; getColumnIndexOrThrow throws IllegalArgumentException
        // when a field has no column of the same name, so the cursor must project every public
        // field.
        final Field[] fields = this.getClass().getFields();
        for (int i = 0; i < fields.length; ++i) {
            final Field field = fields[i];
            if (field.getType() == double.class) {
                field.setDouble(this, data.getDouble(data.getColumnIndexOrThrow(field.getName())));
            } else if (field.getType() == long.class) {
                field.setLong(this, data.getLong(data.getColumnIndexOrThrow(field.getName())));
            } else if (field.getType() == int.class) {
                field.setInt(this, data.getInt(data.getColumnIndexOrThrow(field.getName())));
            } else if (field.getType() == String.class) {
                field.set(this, data.getString(data.getColumnIndexOrThrow(field.getName())));
            }
        }
    }
    
    public void loadFromJSON(JSONObject obj) throws IllegalAccessException, IllegalArgumentException, JSONException {
        // JSONObject getters throw JSONException for a missing key, so the object needs a key for
        // every public field.
        final Field[] fields = this.getClass().getFields();
        for (int i = 0; i < fields.length; ++i) {
            final Field field = fields[i];
            if (field.getType() == double.class) {
                field.setDouble(this, obj.getDouble(field.getName()));
            } else if (field.getType() == long.class) {
                field.setLong(this, obj.getLong(field.getName()));
            } else if (field.getType() == int.class) {
                field.setInt(this, obj.getInt(field.getName()));
            } else if (field.getType() == String.class) {
                field.set(this, obj.getString(field.getName()));
            }
        }
    }

    public ContentValues getCV() throws IllegalAccessException, IllegalArgumentException {
        ContentValues values = new ContentValues();
        final Field[] fields = this.getClass().getFields();
        for (int i=0; i<fields.length; ++i) {
            final Field field = fields[i];
            if (field.getType() == double.class) {
                values.put(field.getName(), field.getDouble(this));
            } else if (field.getType() == long.class) {
                values.put(field.getName(), field.getLong(this));
            } else if (field.getType() == int.class) {
                values.put(field.getName(), field.getInt(this));
            } else if (field.getType() == String.class) {
                // A null String field is written as SQL NULL.
                values.put(field.getName(), (String) field.get(this));
            } else {
                throw new IllegalArgumentException("invalide type:" + field.getType());
            }
        }
        return values;
    }

    // same as getCV, but leaves out the JC_Id primary key
    public ContentValues getCVInsert() throws IllegalAccessException, IllegalArgumentException {
        ContentValues values = new ContentValues();
        final Field[] fields = this.getClass().getFields();
        for (int i=0; i<fields.length; ++i) {
            final Field field = fields[i];
            // Left out so SQLite assigns the INTEGER PRIMARY KEY itself on insert instead of
            // storing whatever JC_Id holds, such as 0 on a fresh object.
            if (field.getName().equals("JC_Id")) {
                continue;
            }
            if (field.getType() == double.class) {
                values.put(field.getName(), field.getDouble(this));
            } else if (field.getType() == long.class) {
                values.put(field.getName(), field.getLong(this));
            } else if (field.getType() == int.class) {
                values.put(field.getName(), field.getInt(this));
            } else if (field.getType() == String.class) {
                values.put(field.getName(), (String) field.get(this));
            } else {
                throw new IllegalArgumentException("invalide type:" + field.getType());
            }
        }
        return values;
    }
    
    // table name is the simple class name, columns are the public fields
    public static String getCreateTableSQL(Class<?> cl) {
        // Table name is the part after the last dot of the class name, so
        // com.velverio.mapdemo.em.datawrap.dbtables.Layers gives Layers.
        String[] parts = cl.getName().split("\\.");
        StringBuilder sb = new StringBuilder();
        sb.append(CREATE_SQL_PREFIX + parts[parts.length-1]);
        // JC_Id is declared here first, which is why the loop below must not add it again.
        sb.append(" (JC_Id INTEGER PRIMARY KEY");

        // Columns follow getFields order, which the JVM does not guarantee; for Layers the result
        // reads like CREATE TABLE IF NOT EXISTS Layers (JC_Id INTEGER PRIMARY KEY, JCLayerClassId
        // LONG, JCName TEXT, ...);.
        final Field[] fields = cl.getFields();
        for (int i=0; i<fields.length; ++i) {
            final Field field = fields[i];
            if (field.getType() == double.class) {
                sb.append(", " + field.getName() + " DOUBLE");
            } else if (field.getType() == long.class) {
                sb.append(", " + field.getName() + " LONG");
            } else if (field.getType() == int.class) {
                if (!"JC_Id".equals(field.getName())) {
                    sb.append(", " + field.getName() + " INTEGER");
                }
            } else if (field.getType() == String.class) {
                sb.append(", " + field.getName() + " TEXT");
            } else {
                throw new IllegalArgumentException("invalide type:" + field.getType());
            }
        }        
        
        sb.append(");");
        return sb.toString();
    }
    
    
    private static final String CREATE_SQL_PREFIX = "CREATE TABLE IF NOT EXISTS ";
}
