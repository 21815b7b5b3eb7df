/*
 * Lists ten Thrift field ids with their names, plus a name-to-constant map that is filled when the
 * enum loads.
 */
package app.analytics;

import java.util.EnumSet;
import java.util.HashMap;

import org.apache.thrift.TFieldIdEnum;

public enum FieldKey implements TFieldIdEnum {
    VERSION("version"),
    ADDRESS("address"),
    SIGNATURE("signature"),
    SERIAL_NUM("serial_num"),
    TS_SECS("ts_secs"),
    LENGTH("length"),
    ENTITY("entity"),
    GUID("guid"),
    CHECKSUM("checksum"),
    CODEX("codex");

    /**
     * The static block fills this map from every constant, and a lookup by an unknown name returns
     * null, as HashMap does.
     */
    public static final HashMap<String, FieldKey> byKey =
            new HashMap<>();

    public final String key;

    static {
        for (FieldKey k : EnumSet.allOf(FieldKey.class)) {
            byKey.put(k.key, k);
        }
    }

    FieldKey(String key) {
        this.key = key;
    }

    // Field ids are 1..n in declaration order.
    public short getThriftFieldId() {
        // For example, VERSION is 1 and CODEX is 10, so reordering the constants changes the ids.
        return (short) (ordinal() + 1);
    }

    public String getFieldName() {
        return key;
    }
}
