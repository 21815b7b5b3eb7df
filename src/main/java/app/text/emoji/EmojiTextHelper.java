/*
 * Keeps a TextView's transformation method and input filters in line with mEnabled. When enabled,
 * it wraps the transformation in EmojiTransformationMethod and appends this helper's EmojiFilter.
 * When disabled, it unwraps the transformation and removes EmojiFilters. setEnabled applies both,
 * and onAllCapsChanged reapplies the transformation when all caps turns on.
 */
package app.text.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import viewhelper.UpdateHelper;

public final class EmojiTextHelper extends UpdateHelper {
    public final TextView mTextView;
    public boolean mEnabled;
    public final EmojiFilter mEmojiInputFilter;

    public EmojiTextHelper (final TextView mTextView) {
        this.mTextView = mTextView;
        this.mEnabled = true;
        this.mEmojiInputFilter = new EmojiFilter(mTextView);
    }

    @Override
    public final void onAllCapsChanged (final boolean b) {
        if (b) {
            this.updateTransformation();
        }
    }

    @Override
    public final void setEnabled (final boolean mEnabled) {
        this.mEnabled = mEnabled;
        this.updateTransformation();
        final TextView mTextView = this.mTextView;
        mTextView.setFilters(this.filterInputs(mTextView.getFilters()));
    }

    public final void updateTransformation () {
        TransformationMethod transformation = this.mTextView.getTransformationMethod();
        if (this.mEnabled) {
            // Password transformations are left alone, and an existing emoji wrapper is not
            // wrapped again.
            if (!(transformation instanceof EmojiTransformationMethod) && !(transformation instanceof PasswordTransformationMethod)) {
                transformation = new EmojiTransformationMethod(transformation);
            }
        }
        else if (transformation instanceof EmojiTransformationMethod) {
            // Unwraps one level and restores the inner transformation, which may be null.
            transformation = ((EmojiTransformationMethod)transformation).mTransformationMethod;
        }
        this.mTextView.setTransformationMethod(transformation);
    }

    @Override
    public final InputFilter[] filterInputs (final InputFilter[] array) {
        // The disabled path removes every EmojiFilter, not only this helper's. It records their
        // indexes first, then copies the rest. For example, [A, EmojiFilter, B] becomes [A, B],
        // and an array with no EmojiFilter is returned as is.
        if (!this.mEnabled) {
            final SparseArray sparseArray = new SparseArray(1);
            for (int i = 0; i < array.length; ++i) {
                final InputFilter inputFilter = array[i];
                if (inputFilter instanceof EmojiFilter) {
                    sparseArray.put(i, (Object)inputFilter);
                }
            }
            if (sparseArray.size() == 0) {
                return array;
            }
            final int length = array.length;
            final InputFilter[] array2 = new InputFilter[array.length - sparseArray.size()];
            int n = 0;
            for (int j = 0; j < length; ++j) {
                if (sparseArray.indexOfKey(j) < 0) {
                    array2[n] = array[j];
                    ++n;
                }
            }
            return array2;
        }
        else {
            final int length2 = array.length;
            for (int k = 0; k < length2; ++k) {
                // An identity check, so repeated calls do not append the filter twice. For
                // example, [A] becomes [A, mEmojiInputFilter].
                if (array[k] == this.mEmojiInputFilter) {
                    return array;
                }
            }
            final InputFilter[] array3 = new InputFilter[array.length + 1];
            System.arraycopy(array, 0, array3, 0, length2);
            array3[length2] = this.mEmojiInputFilter;
            return array3;
        }
    }
}
