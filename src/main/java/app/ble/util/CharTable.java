package app.ble.util;

// Smallest stand-in for a library class under a short name (Nordic ble ParserUtils.HEX_ARRAY, which
// is protected): the real class is not public or hides these members, so only what
// app/ble/scan/PacketWriteCallback uses is declared.
public final class CharTable {
    public static final char[] CHARS = "0123456789ABCDEF".toCharArray();

    private CharTable() {}
}
