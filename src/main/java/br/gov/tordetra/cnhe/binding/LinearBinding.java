/*
 * Data binding for a layout whose only mapped view is a root LinearLayout, with no variables and
 * no observed fields. The constructor maps the views, clears the root's binding tag and marks
 * everything dirty. executeBindings then only clears the dirty flags, because there is no view to
 * update. hasPendingBindings reports whether a rebind has been requested and has not run yet.
 */
package br.gov.tordetra.cnhe.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class LinearBinding extends PlainBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final LinearLayout rootLayout;

    // status bit flags
    private long mDirtyFlags = -1L;
    
    public LinearBinding(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // mapBindings is told there is one binding slot, and the root fills it at index 0.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private LinearBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Passes zero observed local fields, which is why onFieldChange always returns false.
        super(bindingComponent, root , 0);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Does the actual work to bind the UI components to the data model.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Lets you know if there are bindings pending, such as within data bindings or a nested fragment.
     *
     * @return True if the bindings will execute immediately on a call to {@link #executeBindings()}.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Immediate request for all the bindings to be executed.
     */
    public void invalidateAll() {
        synchronized(this) {
            // mDirtyFlags starts as -1, so hasPendingBindings is true before any pass. This sets
            // it to 0x1, and executeBindings resets it to 0, all under this object's monitor.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(final int variableId , @Nullable final Object variable)  {
        return true;
    }
}
