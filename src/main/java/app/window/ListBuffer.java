package app.window;

/**
 * A holder of three values: three lists (ListHolder, {@code (int)}) or the row, bar and value
 * text of one percentage row (BluetoothConnectDialog, which reads them as layout/bar/valueText).
 */
public final class ListBuffer {
    public final int kind;
    public Object first;
    public Object second;
    public Object third;
    public final Object layout;
    public final Object bar;
    public final Object valueText;

    public ListBuffer(int kind) {
        this.kind = kind;
        this.layout = null;
        this.bar = null;
        this.valueText = null;
    }

    public ListBuffer(Object layout, Object bar, Object valueText, int kind) {
        this.kind = kind;
        this.layout = layout;
        this.bar = bar;
        this.valueText = valueText;
    }
}
