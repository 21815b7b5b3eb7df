/*
 * Reads and writes seven Thrift struct types field by field, chosen by the constructor's kind: 0
 * ReportPacket, 1 Node, 2 Chunk, 3 IdSnapshot, 4 IdTracking, 5 Section, and any other value
 * ImprintValue. read() loops over field headers until the stop type 0, stores a field only when
 * both its id and wire type match, skips the rest with skipField, and then checks required fields
 * through each struct's issetBitfield or a null check. write() emits required primitives
 * unconditionally and optional fields only when non-null or flagged, and closes each struct with a
 * stop marker. Nested maps and lists of structs are handled by taking a SerializerFactory from the
 * element type's metaDataMap and running the scheme it creates. Static helpers read a system
 * property, build an SDK version map, report an event by reflection and close resources without
 * throwing.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import org.apache.thrift.protocol.TProtocol;
import app.identity.Chunk;
import app.identity.IdSnapshot;
import app.identity.IdTracking;
import app.identity.ImprintField;
import app.identity.ImprintValue;
import app.identity.Node;
import app.identity.Section;
import app.sdk.SdkVersions;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.scheme.IScheme;

import java.io.Closeable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class StructSerializer implements IScheme {
    /**
     * Chooses the branch in read and write; 0 to 5 each pick one struct type and every other value
     * falls to the ImprintValue branch.
     */
    public final int kind;

    /**
     * Calls android.os.SystemProperties.get(String) by reflection, looking the class and method up
     * by name at run time.
     */
    public static String getSystemProperty(String property) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class).invoke(null, new Object[]{property});
        } catch (Throwable unused) {
            // Any Throwable, such as a missing class or method or a failed invoke, is turned into
            // an empty string, so callers never see an exception.
            return "";
        }
    }

    /**
     * Builds the version map: i_ver is always present with a fixed value, and each other *_ver key
     * is added only when its SdkVersions field is neither null nor empty. If every field is empty,
     * the map has exactly one entry.
     */
    public static HashMap buildVersionMap() {
        HashMap hashMap = new HashMap();
        hashMap.put("i_ver", "1.2.0");
        if (!TextUtils.isEmpty(SdkVersions.aVersion)) {
            hashMap.put("a_ver", SdkVersions.aVersion);
        }
        if (!TextUtils.isEmpty(SdkVersions.gVersion)) {
            hashMap.put("g_ver", SdkVersions.gVersion);
        }
        if (!TextUtils.isEmpty(SdkVersions.pVersion)) {
            hashMap.put("p_ver", SdkVersions.pVersion);
        }
        if (!TextUtils.isEmpty(SdkVersions.sVersion)) {
            hashMap.put("s_ver", SdkVersions.sVersion);
        }
        if (!TextUtils.isEmpty(SdkVersions.cVersion)) {
            hashMap.put("c_ver", SdkVersions.cVersion);
        }
        if (!TextUtils.isEmpty(SdkVersions.nVersion)) {
            hashMap.put("n_ver", SdkVersions.nVersion);
        }
        if (!TextUtils.isEmpty(SdkVersions.mVersion)) {
            hashMap.put("m_ver", SdkVersions.mVersion);
        }
        if (!TextUtils.isEmpty(SdkVersions.uVersion)) {
            hashMap.put("u_ver", SdkVersions.uVersion);
        }
        if (!TextUtils.isEmpty(SdkVersions.vVersion)) {
            hashMap.put("v_ver", SdkVersions.vVersion);
        }
        if (!TextUtils.isEmpty(SdkVersions.zVersion)) {
            hashMap.put("z_ver", SdkVersions.zVersion);
        }
        if (!TextUtils.isEmpty(SdkVersions.lVersion)) {
            hashMap.put("l_ver", SdkVersions.lVersion);
        }
        if (!TextUtils.isEmpty(SdkVersions.tVersion)) {
            hashMap.put("t_ver", SdkVersions.tVersion);
        }
        if (!TextUtils.isEmpty(SdkVersions.rVersion)) {
            hashMap.put("r_ver", SdkVersions.rVersion);
        }
        return hashMap;
    }

    /**
     * Skips one value of wire type b with the depth budget starting at Integer.MAX_VALUE, so in
     * practice only the wire data limits the nesting.
     */
    public static void skipField(TProtocol encoder, byte b) throws TException {
        skipFieldWithDepth(encoder, b, Integer.MAX_VALUE);
    }

    /**
     * Consumes one value of Thrift type b without storing it, using the standard type codes: 2
     * bool, 3 byte, 4 double, 6 i16, 8 i32, 10 i64, 11 string or binary, 12 struct, 13 map, 14
     * set, 15 list. i is the remaining depth, and each nested value recurses with i - 1. For
     * example, skipping a struct with i = 1 throws as soon as it meets any field, because that
     * field is skipped with i = 0.
     */
    public static void skipFieldWithDepth(TProtocol encoder, byte b, int i) throws TException {
        // One counter serves the map, set and list loops, since each call runs only one of those
        // branches.
        int i2 = 0;
        if (i > 0) {
            switch (b) {
                case 2:
                    encoder.readBool();
                    return;
                case 3:
                    encoder.readByte();
                    return;
                case 4:
                    encoder.readDouble();
                    return;
                case 6:
                    encoder.readI16();
                    return;
                case 8:
                    encoder.readI32();
                    return;
                case 10:
                    encoder.readI64();
                    return;
                case 11:
                    // Strings and binaries share type 11, so readBinary consumes either one.
                    encoder.readBinary();
                    return;
                case 12:
                    encoder.readStructBegin();
                    while (true) {
                        // Type 0 is the stop marker that ends the struct's field list; any other
                        // field is skipped one level deeper.
                        byte fieldType = encoder.readFieldBegin().type;
                        if (fieldType != 0) {
                            skipFieldWithDepth(encoder, fieldType, i - 1);
                        } else {
                            encoder.readStructEnd();
                            return;
                        }
                    }
                case 13:
                    TMap mapHeader = encoder.readMapBegin();
                    // Each map entry is a key followed by a value, each skipped by its own header
                    // type; a header of size 3 therefore means six recursive skips.
                    while (i2 < mapHeader.size) {
                        skipFieldWithDepth(encoder, mapHeader.keyType, i - 1);
                        skipFieldWithDepth(encoder, mapHeader.valueType, i - 1);
                        i2++;
                    }
                    return;
                case 14:
                    TSet setHeader = encoder.readSetBegin();
                    // Sets and lists carry one element type in their header, and every element is
                    // skipped with that type.
                    while (i2 < setHeader.size) {
                        skipFieldWithDepth(encoder, setHeader.elemType, i - 1);
                        i2++;
                    }
                    return;
                case 15:
                    TList listHeader = encoder.readListBegin();
                    while (i2 < listHeader.size) {
                        skipFieldWithDepth(encoder, listHeader.elemType, i - 1);
                        i2++;
                    }
                    return;
                default:
                    return;
            }
        } else {
            // Reached when nesting exceeds the starting budget, and also on a first call with i <=
            // 0.
            throw new TException("Maximum skip depth exceeded");
        }
    }

    /**
     * Looks up a class by its fully qualified name and invokes processEvent(Context, String) on
     * it. The Class object is passed as the receiver, so the call can only succeed when the method
     * is static.
     */
    public static void reportEvent(Context context, String str) {
        try {
            Class cls = Class.forName("com.uyumao.sdk.UYMManager");
            Method declaredMethod = cls.getDeclaredMethod("processEvent", new Class[]{Context.class, String.class});
            if (declaredMethod != null) {
                declaredMethod.invoke(cls, new Object[]{context, str});
            }
        } catch (Throwable unused) {
        }
    }

    /**
     * Closes a non-null closeable and swallows any Throwable from close(), so it can run in a
     * finally block without replacing an earlier exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable unused) {
            }
        }
    }

    public StructSerializer(int i) {
        this.kind = i;
    }

    @Override
    public final void read(TProtocol encoder, TBase struct) throws TException {
        switch (this.kind) {
            case 0: {
                // ReportPacket layout: ids 1-3, 8 and 9 are strings; 4-6 and 10 are i32 values
                // tracked in bits 0-3; 7 is binary.
                ReportPacket reportPacket = (ReportPacket) struct;
                encoder.readStructBegin();
                while (true) {
                    // Each pass reads one field header; the loop leaves only through the stop
                    // branch below or an exception.
                    TField field = encoder.readFieldBegin();
                    byte type = field.type;
                    if (type != 0) {
                        switch (field.id) {
                            case 1:
                                if (type == 11) {
                                    reportPacket.version = encoder.readString();
                                    break;
                                } else {
                                    skipField(encoder, type);
                                    break;
                                }
                            case 2:
                                if (type == 11) {
                                    reportPacket.address = encoder.readString();
                                    break;
                                } else {
                                    skipField(encoder, type);
                                    break;
                                }
                            case 3:
                                if (type == 11) {
                                    reportPacket.signature = encoder.readString();
                                    break;
                                } else {
                                    skipField(encoder, type);
                                    break;
                                }
                            case 4:
                                if (type == 8) {
                                    reportPacket.serialNum = encoder.readI32();
                                    // Primitives cannot be null, so setting bit 0 is the only
                                    // record that serial_num arrived, and it is checked after the
                                    // loop.
                                    reportPacket.issetBitfield = EncodingUtils.setBit(reportPacket.issetBitfield, 0, true);
                                    break;
                                } else {
                                    skipField(encoder, type);
                                    break;
                                }
                            case 5:
                                if (type == 8) {
                                    reportPacket.tsSecs = encoder.readI32();
                                    reportPacket.issetBitfield = EncodingUtils.setBit(reportPacket.issetBitfield, 1, true);
                                    break;
                                } else {
                                    skipField(encoder, type);
                                    break;
                                }
                            case 6:
                                if (type == 8) {
                                    reportPacket.length = encoder.readI32();
                                    reportPacket.issetBitfield = EncodingUtils.setBit(reportPacket.issetBitfield, 2, true);
                                    break;
                                } else {
                                    skipField(encoder, type);
                                    break;
                                }
                            case 7:
                                if (type == 11) {
                                    reportPacket.entity = encoder.readBinary();
                                    break;
                                } else {
                                    skipField(encoder, type);
                                    break;
                                }
                            case 8:
                                if (type == 11) {
                                    reportPacket.guid = encoder.readString();
                                    break;
                                } else {
                                    skipField(encoder, type);
                                    break;
                                }
                            case 9:
                                if (type == 11) {
                                    reportPacket.checksum = encoder.readString();
                                    break;
                                } else {
                                    skipField(encoder, type);
                                    break;
                                }
                            case 10:
                                if (type == 8) {
                                    reportPacket.codex = encoder.readI32();
                                    // codex uses bit 3 but is not required after the loop; write()
                                    // sends it back only when this bit is set.
                                    reportPacket.issetBitfield = EncodingUtils.setBit(reportPacket.issetBitfield, 3, true);
                                    break;
                                } else {
                                    skipField(encoder, type);
                                    break;
                                }
                            default:
                                // Unknown ids are skipped, so data from a newer layout with extra
                                // fields still reads.
                                skipField(encoder, type);
                                break;
                        }
                    } else {
                        // The stop marker was reached; required fields are checked in the order
                        // serial_num, ts_secs, length, so when several are missing the exception
                        // names the first one.
                        encoder.readStructEnd();
                        if (!EncodingUtils.testBit(reportPacket.issetBitfield, 0)) {
                            throw new TProtocolException("Required field 'serial_num' was not found in serialized data! Struct: ".concat(reportPacket.toString()));
                        } else if (!EncodingUtils.testBit(reportPacket.issetBitfield, 1)) {
                            throw new TProtocolException("Required field 'ts_secs' was not found in serialized data! Struct: ".concat(reportPacket.toString()));
                        } else if (EncodingUtils.testBit(reportPacket.issetBitfield, 2)) {
                            // validate() runs only after all three required bits are confirmed
                            // set.
                            reportPacket.validate();
                            return;
                        } else {
                            throw new TProtocolException("Required field 'length' was not found in serialized data! Struct: ".concat(reportPacket.toString()));
                        }
                    }
                }
            }
            case 1: {
                // Node layout: id 1 resp_code i32 (bit 0, required), id 2 message string, id 3
                // section struct.
                Node node = (Node) struct;
                encoder.readStructBegin();
                while (true) {
                    TField field = encoder.readFieldBegin();
                    byte type = field.type;
                    if (type != 0) {
                        short id = field.id;
                        if (id != 1) {
                            if (id != 2) {
                                if (id != 3) {
                                    skipField(encoder, type);
                                } else if (type == 12) {
                                    Section section = new Section();
                                    node.section = section;
                                    // The nested Section is consumed from the same encoder, up to
                                    // and including its own stop marker, before the outer loop
                                    // reads Node's next field header.
                                    section.read(encoder);
                                } else {
                                    skipField(encoder, type);
                                }
                            } else if (type == 11) {
                                node.message = encoder.readString();
                            } else {
                                skipField(encoder, type);
                            }
                        } else if (type == 8) {
                            node.respCode = encoder.readI32();
                            node.issetBitfield = EncodingUtils.setBit(node.issetBitfield, 0, true);
                        } else {
                            skipField(encoder, type);
                        }
                    } else {
                        // Only resp_code is required; message may stay null, and section is
                        // validated only when present.
                        encoder.readStructEnd();
                        if (!EncodingUtils.testBit(node.issetBitfield, 0)) {
                            throw new TProtocolException("Required field 'resp_code' was not found in serialized data! Struct: ".concat(node.toString()));
                        } else if (node.section != null) {
                            node.section.validate();
                            return;
                        } else {
                            return;
                        }
                    }
                }
            }
            case 2: {
                // Chunk layout: ids 1-3 are the domain, old id and new id strings, and id 4 is ts
                // as i64, tracked in bit 0 and required.
                Chunk chunk = (Chunk) struct;
                encoder.readStructBegin();
                while (true) {
                    TField field = encoder.readFieldBegin();
                    byte type = field.type;
                    if (type != 0) {
                        short id = field.id;
                        if (id != 1) {
                            if (id != 2) {
                                if (id != 3) {
                                    if (id != 4) {
                                        skipField(encoder, type);
                                    } else if (type == 10) {
                                        chunk.ts = encoder.readI64();
                                        chunk.issetBitfield = EncodingUtils.setBit(chunk.issetBitfield, 0, true);
                                    } else {
                                        skipField(encoder, type);
                                    }
                                } else if (type == 11) {
                                    chunk.newId = encoder.readString();
                                } else {
                                    skipField(encoder, type);
                                }
                            } else if (type == 11) {
                                chunk.oldId = encoder.readString();
                            } else {
                                skipField(encoder, type);
                            }
                        } else if (type == 11) {
                            chunk.domain = encoder.readString();
                        } else {
                            skipField(encoder, type);
                        }
                    } else {
                        encoder.readStructEnd();
                        // Chunk's string fields may be absent; only a missing ts makes the read
                        // fail, and otherwise validate() runs.
                        if (EncodingUtils.testBit(chunk.issetBitfield, 0)) {
                            chunk.validate();
                            return;
                        }
                        throw new TProtocolException("Required field 'ts' was not found in serialized data! Struct: ".concat(chunk.toString()));
                    }
                }
            }
            case 3: {
                // IdSnapshot layout: id 1 identity string, id 2 ts i64 (bit 0), id 3 version i32
                // (bit 1).
                IdSnapshot idSnapshot = (IdSnapshot) struct;
                encoder.readStructBegin();
                while (true) {
                    TField field = encoder.readFieldBegin();
                    byte type = field.type;
                    if (type != 0) {
                        short id = field.id;
                        if (id != 1) {
                            if (id != 2) {
                                if (id != 3) {
                                    skipField(encoder, type);
                                } else if (type == 8) {
                                    idSnapshot.version = encoder.readI32();
                                    idSnapshot.issetBitfield = EncodingUtils.setBit(idSnapshot.issetBitfield, 1, true);
                                } else {
                                    skipField(encoder, type);
                                }
                            } else if (type == 10) {
                                idSnapshot.ts = encoder.readI64();
                                idSnapshot.issetBitfield = EncodingUtils.setBit(idSnapshot.issetBitfield, 0, true);
                            } else {
                                skipField(encoder, type);
                            }
                        } else if (type == 11) {
                            idSnapshot.identity = encoder.readString();
                        } else {
                            skipField(encoder, type);
                        }
                    } else {
                        encoder.readStructEnd();
                        // All three fields are required. The two primitives are checked through
                        // their bits, identity has no bit and is checked for null, and no
                        // validate() call follows.
                        if (!EncodingUtils.testBit(idSnapshot.issetBitfield, 0)) {
                            throw new TProtocolException("Required field 'ts' was not found in serialized data! Struct: ".concat(idSnapshot.toString()));
                        } else if (!EncodingUtils.testBit(idSnapshot.issetBitfield, 1)) {
                            throw new TProtocolException("Required field 'version' was not found in serialized data! Struct: ".concat(idSnapshot.toString()));
                        } else if (idSnapshot.identity != null) {
                            return;
                        } else {
                            throw new TProtocolException("Required field 'identity' was not present! Struct: " + idSnapshot.toString());
                        }
                    }
                }
            }
            case 4: {
                // IdTracking layout: id 1 snapshots map of string to IdSnapshot, id 2 journals
                // list of Chunk, id 3 checksum string.
                IdTracking idTracking = (IdTracking) struct;
                encoder.readStructBegin();
                while (true) {
                    TField field = encoder.readFieldBegin();
                    byte type = field.type;
                    // Element counter for whichever collection this field holds; it restarts at 0
                    // for every field header.
                    int i = 0;
                    if (type != 0) {
                        short id = field.id;
                        if (id != 1) {
                            if (id != 2) {
                                if (id != 3) {
                                    skipField(encoder, type);
                                } else if (type == 11) {
                                    idTracking.checksum = encoder.readString();
                                } else {
                                    skipField(encoder, type);
                                }
                            } else if (type == 15) {
                                // The list header gives the element count; each element is a new
                                // Chunk read by a scheme created from the factory stored in
                                // Chunk.metaDataMap.
                                int size = encoder.readListBegin().size;
                                // Sizing the list to the announced count avoids regrowth; a count
                                // of 0 leaves an empty, non-null list.
                                idTracking.journals = new ArrayList(size);
                                while (i < size) {
                                    Chunk chunk2 = new Chunk();
                                    ((SerializerFactory) Chunk.metaDataMap.get(StructSerializer.class)).create().read(encoder, chunk2);
                                    idTracking.journals.add(chunk2);
                                    i++;
                                }
                            } else {
                                skipField(encoder, type);
                            }
                        } else if (type == 13) {
                            int size = encoder.readMapBegin().size;
                            // Capacity size * 2 keeps the map under HashMap's default 0.75 load
                            // factor while it fills; for example, 6 entries request 12, which
                            // rounds up to 16 with a threshold of 12.
                            idTracking.snapshots = new HashMap(size * 2);
                            while (i < size) {
                                // Each entry is a string key followed directly by an IdSnapshot
                                // struct; a repeated key replaces the earlier snapshot.
                                String key = encoder.readString();
                                IdSnapshot idSnapshot2 = new IdSnapshot();
                                ((SerializerFactory) IdSnapshot.metaDataMap.get(StructSerializer.class)).create().read(encoder, idSnapshot2);
                                idTracking.snapshots.put(key, idSnapshot2);
                                i++;
                            }
                        } else {
                            skipField(encoder, type);
                        }
                    } else {
                        // The stop marker was reached; the nested snapshots and journals were
                        // already checked by their own schemes as they were read.
                        encoder.readStructEnd();
                        // snapshots is the only required field. journals and checksum stay null when
                        // absent, but an empty map still satisfies this check.
                        if (idTracking.snapshots == null) {
                            throw new TProtocolException("Required field 'snapshots' was not present! Struct: " + idTracking.toString());
                        }
                        return;
                    }
                }
            }
            case 5: {
                // Section layout: id 1 properties map of string to ImprintValue, id 2 version i32
                // (bit 0, required), id 3 checksum string.
                Section section2 = (Section) struct;
                encoder.readStructBegin();
                while (true) {
                    TField field = encoder.readFieldBegin();
                    byte type = field.type;
                    if (type != 0) {
                        short id = field.id;
                        if (id != 1) {
                            if (id != 2) {
                                if (id != 3) {
                                    skipField(encoder, type);
                                } else if (type == 11) {
                                    section2.checksum = encoder.readString();
                                } else {
                                    skipField(encoder, type);
                                }
                            } else if (type == 8) {
                                section2.version = encoder.readI32();
                                section2.issetBitfield = EncodingUtils.setBit(section2.issetBitfield, 0, true);
                            } else {
                                skipField(encoder, type);
                            }
                        } else if (type == 13) {
                            TMap mapHeader = encoder.readMapBegin();
                            // Same sizing as the IdTracking snapshots map, so filling it does not
                            // trigger a rehash.
                            section2.properties = new HashMap(mapHeader.size * 2);
                            for (int i4 = 0; i4 < mapHeader.size; i4++) {
                                String key = encoder.readString();
                                ImprintValue imprintValue = new ImprintValue();
                                // Each value starts with a cleared bitfield, so its ts bit
                                // reflects only what this read finds.
                                imprintValue.issetBitfield = 0;
                                ImprintField optionalField = ImprintField.VALUE;
                                ((SerializerFactory) ImprintValue.metaDataMap.get(StructSerializer.class)).create().read(encoder, imprintValue);
                                // A duplicate key overwrites the earlier ImprintValue.
                                section2.properties.put(key, imprintValue);
                            }
                        } else {
                            skipField(encoder, type);
                        }
                    } else {
                        encoder.readStructEnd();
                        // Only version is required; properties and checksum may be absent, and
                        // validate() runs once the version bit passes.
                        if (EncodingUtils.testBit(section2.issetBitfield, 0)) {
                            section2.validate();
                            return;
                        }
                        throw new TProtocolException("Required field 'version' was not found in serialized data! Struct: ".concat(section2.toString()));
                    }
                }
            }
            default: {
                // ImprintValue layout: id 1 value string, id 2 ts i64 (bit 0), id 3 guid string;
                // every kind outside 0-5 reads this type.
                ImprintValue imprintValue2 = (ImprintValue) struct;
                encoder.readStructBegin();
                while (true) {
                    TField field = encoder.readFieldBegin();
                    byte type = field.type;
                    if (type != 0) {
                        short id = field.id;
                        if (id != 1) {
                            if (id != 2) {
                                if (id != 3) {
                                    skipField(encoder, type);
                                } else if (type == 11) {
                                    imprintValue2.guid = encoder.readString();
                                } else {
                                    skipField(encoder, type);
                                }
                            } else if (type == 10) {
                                imprintValue2.ts = encoder.readI64();
                                imprintValue2.issetBitfield = EncodingUtils.setBit(imprintValue2.issetBitfield, 0, true);
                            } else {
                                skipField(encoder, type);
                            }
                        } else if (type == 11) {
                            imprintValue2.value = encoder.readString();
                        } else {
                            skipField(encoder, type);
                        }
                    } else {
                        // No ImprintValue field is required, so the struct is accepted as soon as
                        // its stop marker is read, even when nothing was set.
                        encoder.readStructEnd();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final void write(TProtocol encoder, TBase struct) throws TException {
        switch (this.kind) {
            case 0: {
                ReportPacket reportPacket = (ReportPacket) struct;
                // Validation runs before writeStructBegin, so if it throws, nothing has reached
                // the encoder.
                reportPacket.validate();
                encoder.writeStructBegin(ReportPacket.STRUCT_DESC);
                if (reportPacket.version != null) {
                    encoder.writeFieldBegin(ReportPacket.VERSION_FIELD);
                    encoder.writeString(reportPacket.version);
                }
                if (reportPacket.address != null) {
                    encoder.writeFieldBegin(ReportPacket.ADDRESS_FIELD);
                    encoder.writeString(reportPacket.address);
                }
                if (reportPacket.signature != null) {
                    encoder.writeFieldBegin(ReportPacket.SIGNATURE_FIELD);
                    encoder.writeString(reportPacket.signature);
                }
                // serial_num, ts_secs and length are required and written unconditionally, so a
                // packet whose bits were never set still sends their current values.
                encoder.writeFieldBegin(ReportPacket.SERIAL_NUM_FIELD);
                encoder.writeI32(reportPacket.serialNum);
                encoder.writeFieldBegin(ReportPacket.TS_SECS_FIELD);
                encoder.writeI32(reportPacket.tsSecs);
                encoder.writeFieldBegin(ReportPacket.LENGTH_FIELD);
                encoder.writeI32(reportPacket.length);
                if (reportPacket.entity != null) {
                    encoder.writeFieldBegin(ReportPacket.ENTITY_FIELD);
                    encoder.writeBinary(reportPacket.entity);
                }
                if (reportPacket.guid != null) {
                    encoder.writeFieldBegin(ReportPacket.GUID_FIELD);
                    encoder.writeString(reportPacket.guid);
                }
                if (reportPacket.checksum != null) {
                    encoder.writeFieldBegin(ReportPacket.CHECKSUM_FIELD);
                    encoder.writeString(reportPacket.checksum);
                }
                // codex is written only when bit 3 is set, matching how read() marks it; a codex
                // assigned without setting the bit is not sent.
                if (EncodingUtils.testBit(reportPacket.issetBitfield, 3)) {
                    encoder.writeFieldBegin(ReportPacket.CODEX_FIELD);
                    encoder.writeI32(reportPacket.codex);
                }
                // The stop marker ends read()'s field loop; without it, the reader would treat the
                // following bytes as more field headers.
                encoder.writeFieldStop();
                encoder.writeStructEnd();
                return;
            }
            case 1: {
                Node node = (Node) struct;
                // Only the nested section is validated here; resp_code is written whether or not
                // its bit is set.
                if (node.section != null) {
                    node.section.validate();
                }
                encoder.writeStructBegin(Node.STRUCT_DESC);
                encoder.writeFieldBegin(Node.RESP_CODE_FIELD);
                encoder.writeI32(node.respCode);
                if (!(node.message == null || node.message == null)) {
                    encoder.writeFieldBegin(Node.MESSAGE_FIELD);
                    encoder.writeString(node.message);
                }
                if (!(node.section == null || node.section == null)) {
                    encoder.writeFieldBegin(Node.SECTION_FIELD);
                    // The nested Section writes its own fields and stop marker directly after this
                    // field header.
                    node.section.write(encoder);
                }
                encoder.writeFieldStop();
                encoder.writeStructEnd();
                return;
            }
            case 2: {
                Chunk chunk = (Chunk) struct;
                // Chunk is validated first; domain, oldId and newId are optional strings skipped
                // when null, while ts is always written.
                chunk.validate();
                encoder.writeStructBegin(Chunk.STRUCT_DESC);
                if (chunk.domain != null) {
                    encoder.writeFieldBegin(Chunk.DOMAIN_FIELD);
                    encoder.writeString(chunk.domain);
                }
                if (!(chunk.oldId == null || chunk.oldId == null)) {
                    encoder.writeFieldBegin(Chunk.OLD_ID_FIELD);
                    encoder.writeString(chunk.oldId);
                }
                if (chunk.newId != null) {
                    encoder.writeFieldBegin(Chunk.NEW_ID_FIELD);
                    encoder.writeString(chunk.newId);
                }
                encoder.writeFieldBegin(Chunk.TS_FIELD);
                encoder.writeI64(chunk.ts);
                encoder.writeFieldStop();
                encoder.writeStructEnd();
                return;
            }
            case 3: {
                IdSnapshot idSnapshot = (IdSnapshot) struct;
                // identity is required, so a null identity throws before writeStructBegin and
                // nothing is emitted.
                if (idSnapshot.identity != null) {
                    encoder.writeStructBegin(IdSnapshot.STRUCT_DESC);
                    if (idSnapshot.identity != null) {
                        encoder.writeFieldBegin(IdSnapshot.IDENTITY_FIELD_DESC);
                        encoder.writeString(idSnapshot.identity);
                    }
                    // ts and version are written without checking their bits, so unset primitives
                    // go out as their current values.
                    encoder.writeFieldBegin(IdSnapshot.TS_FIELD_DESC);
                    encoder.writeI64(idSnapshot.ts);
                    encoder.writeFieldBegin(IdSnapshot.VERSION_FIELD_DESC);
                    encoder.writeI32(idSnapshot.version);
                    encoder.writeFieldStop();
                    encoder.writeStructEnd();
                    return;
                }
                throw new TProtocolException("Required field 'identity' was not present! Struct: " + idSnapshot.toString());
            }
            case 4: {
                IdTracking idTracking = (IdTracking) struct;
                // snapshots is required: a null map throws before any output, while an empty map
                // writes a header with size 0.
                if (idTracking.snapshots != null) {
                    encoder.writeStructBegin(IdTracking.STRUCT_DESC);
                    if (idTracking.snapshots != null) {
                        encoder.writeFieldBegin(IdTracking.SNAPSHOTS_FIELD_DESC);
                        // The map header declares string keys (type 11), struct values (type 12)
                        // and the entry count, which must match the number of pairs that follow
                        // for read() to stay aligned.
                        encoder.writeMapBegin(new TMap((byte) 11, (byte) 12, idTracking.snapshots.size()));
                        // Each entry writes its key and then the IdSnapshot through a scheme from
                        // IdSnapshot.metaDataMap; entries go out in the map's own iteration order.
                        for (Map.Entry entry : (Set<Map.Entry>) idTracking.snapshots.entrySet()) {
                            encoder.writeString((String) entry.getKey());
                            IdSnapshot idSnapshot2 = (IdSnapshot) entry.getValue();
                            ((SerializerFactory) IdSnapshot.metaDataMap.get(StructSerializer.class)).create().write(encoder, idSnapshot2);
                        }
                    }
                    // journals and checksum are optional and omitted when null.
                    if (!(idTracking.journals == null || idTracking.journals == null)) {
                        encoder.writeFieldBegin(IdTracking.JOURNALS_FIELD_DESC);
                        // The list header declares struct elements (type 12) and the list size;
                        // each Chunk is then written by a scheme from Chunk.metaDataMap.
                        encoder.writeListBegin(new TList((byte) 12, idTracking.journals.size()));
                        Iterator it = idTracking.journals.iterator();
                        while (it.hasNext()) {
                            ((SerializerFactory) Chunk.metaDataMap.get(StructSerializer.class)).create().write(encoder, (Chunk) it.next());
                        }
                    }
                    if (!(idTracking.checksum == null || idTracking.checksum == null)) {
                        encoder.writeFieldBegin(IdTracking.CHECKSUM_FIELD_DESC);
                        encoder.writeString(idTracking.checksum);
                    }
                    encoder.writeFieldStop();
                    encoder.writeStructEnd();
                    return;
                }
                throw new TProtocolException("Required field 'snapshots' was not present! Struct: " + idTracking.toString());
            }
            case 5: {
                Section section = (Section) struct;
                // Section is validated before writing; properties and checksum are optional, and
                // version is always written.
                section.validate();
                encoder.writeStructBegin(Section.STRUCT_DESC);
                if (section.properties != null) {
                    encoder.writeFieldBegin(Section.PROPERTIES_FIELD);
                    // Same layout read() expects: string keys and ImprintValue struct values,
                    // preceded by the entry count.
                    encoder.writeMapBegin(new TMap((byte) 11, (byte) 12, section.properties.size()));
                    for (Map.Entry entry2 : (Set<Map.Entry>) section.properties.entrySet()) {
                        encoder.writeString((String) entry2.getKey());
                        ImprintValue imprintValue = (ImprintValue) entry2.getValue();
                        ((SerializerFactory) ImprintValue.metaDataMap.get(StructSerializer.class)).create().write(encoder, imprintValue);
                    }
                }
                // version is written without checking bit 0; read() will reject the data only if
                // this field header is missing, never because of the value written.
                encoder.writeFieldBegin(Section.VERSION_FIELD);
                encoder.writeI32(section.version);
                if (section.checksum != null) {
                    encoder.writeFieldBegin(Section.CHECKSUM_FIELD);
                    encoder.writeString(section.checksum);
                }
                encoder.writeFieldStop();
                encoder.writeStructEnd();
                return;
            }
            default: {
                ImprintValue imprintValue2 = (ImprintValue) struct;
                // ImprintValue has no required field, so an instance with nothing set writes only
                // the struct begin, the stop marker and the struct end.
                encoder.writeStructBegin(ImprintValue.STRUCT_DESC);
                // value is written only when it is non-null and hasValue() also returns true.
                if (!(imprintValue2.value == null || !imprintValue2.hasValue())) {
                    encoder.writeFieldBegin(ImprintValue.VALUE_FIELD_DESC);
                    encoder.writeString(imprintValue2.value);
                }
                // ts is written only when bit 0 is set, as read() sets it, so a ts assigned
                // without the bit is left out.
                if (EncodingUtils.testBit(imprintValue2.issetBitfield, 0)) {
                    encoder.writeFieldBegin(ImprintValue.TS_FIELD_DESC);
                    encoder.writeI64(imprintValue2.ts);
                }
                if (!(imprintValue2.guid == null || imprintValue2.guid == null)) {
                    encoder.writeFieldBegin(ImprintValue.GUID_FIELD_DESC);
                    encoder.writeString(imprintValue2.guid);
                }
                // Closes ImprintValue the same way as every other branch, so each scheme created
                // for a map entry leaves the encoder positioned for the next key.
                encoder.writeFieldStop();
                encoder.writeStructEnd();
                return;
            }
        }
    }
}
