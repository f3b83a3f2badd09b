/* Stand-in for JavaStruct (the JavaStruct library is not served): packs the @StructField fields
 * of an object into bytes and back, in field order, big-endian. int 4 bytes, char 2, byte 1,
 * short 2, long 8; a byte[] or char[] takes its allocated length, which is never written out.
 * Unpack fills the object's arrays as allocated and ignores bytes left over. */
package struct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JavaStruct {

    public static byte[] pack(Object o) throws StructException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (Field f : structFields(o.getClass())) {
                Class<?> t = f.getType();
                if (t == int.class) {
                    out.writeInt(f.getInt(o));
                } else if (t == char.class) {
                    out.writeChar(f.getChar(o));
                } else if (t == byte.class) {
                    out.writeByte(f.getByte(o));
                } else if (t == short.class) {
                    out.writeShort(f.getShort(o));
                } else if (t == long.class) {
                    out.writeLong(f.getLong(o));
                } else if (t == byte[].class) {
                    out.write(array(f, o, byte[].class));
                } else if (t == char[].class) {
                    for (char c : array(f, o, char[].class)) {
                        out.writeChar(c);
                    }
                } else {
                    // In this stub a float or double field fails here, unlike JavaStruct, which
                    // packs both.
                    throw new StructException("unsupported field type " + t + " of " + f);
                }
            }
            out.flush();
        } catch (IllegalAccessException | IOException e) {
            throw new StructException(e);
        }
        return bytes.toByteArray();
    }

    public static void unpack(Object o, byte[] data) throws StructException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            for (Field f : structFields(o.getClass())) {
                Class<?> t = f.getType();
                if (t == int.class) {
                    f.setInt(o, in.readInt());
                } else if (t == char.class) {
                    f.setChar(o, in.readChar());
                } else if (t == byte.class) {
                    f.setByte(o, in.readByte());
                } else if (t == short.class) {
                    f.setShort(o, in.readShort());
                } else if (t == long.class) {
                    f.setLong(o, in.readLong());
                } else if (t == byte[].class) {
                    in.readFully(array(f, o, byte[].class));
                } else if (t == char[].class) {
                    char[] chars = array(f, o, char[].class);
                    for (int i = 0; i < chars.length; i++) {
                        chars[i] = in.readChar();
                    }
                } else {
                    // In this stub a float or double field fails here, unlike JavaStruct, which
                    // unpacks both.
                    throw new StructException("unsupported field type " + t + " of " + f);
                }
            }
        } catch (IllegalAccessException | IOException e) {
            // An EOFException here means the data is shorter than the struct.
            throw new StructException(e);
        }
    }

    private static <A> A array(Field f, Object o, Class<A> type) throws IllegalAccessException, StructException {
        Object a = f.get(o);
        if (a == null) {
            throw new StructException("array field " + f.getName() + " is not allocated");
        }
        return type.cast(a);
    }

    private static List<Field> structFields(Class<?> c) {
        List<Field> fields = new ArrayList<>();
        for (Field f : c.getDeclaredFields()) {
            if (f.isAnnotationPresent(StructField.class)) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return a.getAnnotation(StructField.class).order() - b.getAnnotation(StructField.class).order();
            }
        });
        return fields;
    }
}
