/*
 * Implements Thrift's TBase contract once for the analytics structs, using only each subclass's
 * scheme map, field list and three per-field accessors. Serialization picks a scheme for the
 * protocol and hands the whole struct to it. The other methods walk fields() in order and rely on
 * isSet to tell present from absent fields. A subclass's isSet and setFieldValue therefore decide
 * what is copied, compared, hashed and printed.
 */
package app.analytics;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.TupleScheme;

/**
 * The TBase members the structs share. Each struct gives its scheme factories (its static
 * metaDataMap, keyed StructSerializer.class and TupleScheme.class), its field enum and per-field
 * isSet/getFieldValue/setFieldValue (null unsets); read, write, fieldForId, clear, deepCopy,
 * compareTo, equals, hashCode and toString follow from those.
 */
public abstract class StructBase<T extends StructBase<T, F>, F extends Enum<F> & TFieldIdEnum>
        implements TBase<T, F> {

    /**
     * Must map both TupleScheme.class and StructSerializer.class to a SerializerFactory, because
     * scheme() fetches one of the two.
     */
    protected abstract Map schemes();

    protected abstract F[] fields();

    // A tuple protocol gets the struct's tuple scheme, every other protocol the field-tagged one.
    private IScheme scheme(TProtocol protocol) {
        // Example: a protocol whose getScheme() is TupleScheme.class gets the tuple scheme, while
        // a binary or compact protocol gets the StructSerializer one. A fresh scheme is created on
        // each call.
        Class key = TupleScheme.class.equals(protocol.getScheme()) ? TupleScheme.class : StructSerializer.class;
        return ((SerializerFactory) schemes().get(key)).create();
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        scheme(protocol).read(protocol, this);
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        scheme(protocol).write(protocol, this);
    }

    @Override
    public F fieldForId(int id) {
        // Linear scan over fields(). An id the struct does not declare gives null.
        for (F f : fields()) {
            if (f.getThriftFieldId() == id) {
                return f;
            }
        }
        return null;
    }

    @Override
    public void clear() {
        for (F f : fields()) {
            // Passing null unsets each field through the subclass; for int fields this clears the
            // isset bit and zeroes the value.
            setFieldValue(f, null);
        }
    }

    @Override
    public T deepCopy() {
        T copy;
        try {
            // Needs a no-arg constructor on the concrete class; any reflection failure is rethrown
            // unchecked.
            copy = (T) getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (F f : fields()) {
            // Only set fields are copied, so the copy ends up with the same presence as this
            // struct.
            if (isSet(f)) {
                copy.setFieldValue(f, copyValue(getFieldValue(f)));
            }
        }
        return copy;
    }

    /**
     * Recursively copies nested structs, binary buffers, maps and lists into new HashMap and
     * ArrayList instances. Other values, such as strings and boxed ints, are returned as they are.
     */
    private static Object copyValue(Object value) {
        if (value instanceof TBase) {
            return ((TBase) value).deepCopy();
        }
        if (value instanceof ByteBuffer) {
            return TBaseHelper.copyBinary((ByteBuffer) value);
        }
        if (value instanceof Map) {
            HashMap map = new HashMap();
            for (Map.Entry e : ((Map<?, ?>) value).entrySet()) {
                map.put(e.getKey(), copyValue(e.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            ArrayList list = new ArrayList();
            for (Object o : (List) value) {
                list.add(copyValue(o));
            }
            return list;
        }
        return value;
    }

    // Unset fields sort first; set fields compare by value, in field order.
    @Override
    public int compareTo(T other) {
        for (F f : fields()) {
            // Boolean.compare(false, true) is -1, so a struct missing a field sorts before one
            // that has it, whatever the later fields hold.
            int c = Boolean.compare(isSet(f), other.isSet(f));
            if (c == 0 && isSet(f)) {
                c = TBaseHelper.compareTo(getFieldValue(f), other.getFieldValue(f));
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        T other = (T) o;
        for (F f : fields()) {
            // Each field must be set in both with equal values, or unset in both; values of unset
            // fields are never compared.
            if (isSet(f) != other.isSet(f) || (isSet(f) && !Objects.equals(getFieldValue(f), other.getFieldValue(f)))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 1;
        for (F f : fields()) {
            // An unset field adds 0 to the 31-based sum, which keeps hashCode consistent with
            // equals ignoring unset values.
            h = 31 * h + (isSet(f) ? Objects.hashCode(getFieldValue(f)) : 0);
        }
        return h;
    }

    // Set fields only, by wire name: "Name(a:1, b:x)".
    @Override
    public String toString() {
        // Example: with only version "1" and length 3 set, a ReportPacket prints as
        // ReportPacket(version:1, length:3).
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('(');
        String sep = "";
        for (F f : fields()) {
            if (isSet(f)) {
                sb.append(sep).append(f.getFieldName()).append(':').append(getFieldValue(f));
                sep = ", ";
            }
        }
        return sb.append(')').toString();
    }
}
