/*
 * Holds one shared ListBuffer created with argument 3, with each of its three lists set to a new
 * empty ArrayList.
 */
package app.analytics;

import app.window.ListBuffer;
import java.util.ArrayList;

public abstract class ListHolder {

    public static final ListBuffer lists;

    static {
        ListBuffer b = new ListBuffer(3);
        b.first = new ArrayList<>();
        b.second = new ArrayList<>();
        b.third = new ArrayList<>();
        lists = b;
    }
}
