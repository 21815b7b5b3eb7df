/*
 * Iterates a view hierarchy depth-first, returning each view before its descendants. Entering a
 * non-empty group pushes the current iterator onto pendingStack and switches to the group's
 * children. When a level runs out, next pops back to the nearest level with views left. The
 * iterator is read-only.
 */
package app.window;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

import androidx.core.view.ViewGroupKt;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.markers.KMappedMarker;

public final class ViewTreeIterator implements Iterator, KMappedMarker {

    public Iterator currentIterator;
    /**
     * Stack of the parent-level iterators to resume once the current level is finished.
     */
    public final ArrayList pendingStack = new ArrayList();

    public ViewTreeIterator(Iterator viewTraversal) {
        this.currentIterator = viewTraversal;
    }

    @Override
    public final boolean hasNext() {
        // next never leaves the current iterator on an exhausted level while ancestor levels
        // remain, so checking this level alone is enough.
        return this.currentIterator.hasNext();
    }

    @Override
    public final Object next() {
        ViewGroup viewGroup;
        Iterator viewTraversal = null;
        // For example, starting from [A], where A holds B (containing C) and D, the views come out
        // in the order A, B, C, D.
        Object next = this.currentIterator.next();
        View view = (View) next;
        if (view instanceof ViewGroup) {
            viewGroup = (ViewGroup) view;
        } else {
            viewGroup = null;
        }
        if (viewGroup != null) {
            viewTraversal = ViewGroupKt.iterator(viewGroup);
        }
        ArrayList arrayList = this.pendingStack;
        // Descend into a non-empty group and remember where to resume
        if (viewTraversal != null && viewTraversal.hasNext()) {
            // The group itself is returned first, and its children follow on the next calls.
            arrayList.add(this.currentIterator);
            this.currentIterator = viewTraversal;
            return next;
        }
        // Climb back up past exhausted levels
        while (!this.currentIterator.hasNext() && !arrayList.isEmpty()) {
            if (arrayList.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            this.currentIterator = (Iterator) arrayList.get(CollectionsKt.getLastIndex(arrayList));
            if (arrayList.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            // The top iterator is popped only after it becomes current, so the stack and the
            // current level never hold the same iterator.
            arrayList.remove(CollectionsKt.getLastIndex(arrayList));
        }
        return next;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
