/*
 * Maps an integer kind to a new Thrift scheme on each create() call. Even kinds build a
 * StructSerializer with kind / 2 and odd kinds build a FieldCodec with (kind - 1) / 2.
 */
package app.analytics;

import org.apache.thrift.scheme.IScheme;

public final class SerializerFactory {
    public final int kind;

    public SerializerFactory(int i) {
        this.kind = i;
    }

    public final IScheme create() {
        switch (this.kind) {
            case 0:
                return new StructSerializer(0);
            case 1:
                return new FieldCodec(0);
            case 2:
                return new StructSerializer(1);
            case 3:
                return new FieldCodec(1);
            case 4:
                return new StructSerializer(2);
            case 5:
                return new FieldCodec(2);
            case 6:
                return new StructSerializer(3);
            case 7:
                return new FieldCodec(3);
            case 8:
                return new StructSerializer(4);
            case 9:
                return new FieldCodec(4);
            case 10:
                return new StructSerializer(5);
            case 11:
                return new FieldCodec(5);
            case 12:
                return new StructSerializer(6);
            // Every unlisted kind lands here, including 13, larger values and negatives, and
            // yields FieldCodec(6); kind 12 above gives StructSerializer(6), which
            // StructSerializer handles in its default branch.
            default:
                return new FieldCodec(6);
        }
    }
}
