/*
 * Binds one Bloqueio to a row of two text views, the indicator and the description. The setter and
 * invalidateAll raise bits in dirtyFlags and ask for a rebind. executeBindings later copies and
 * clears those bits under the object lock. If bit 0x1 or 2 was set, it writes getIndicador and
 * getDescricao into the views, and a null item writes null to both.
 */
package br.gov.tordetra.cnhe.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import br.gov.tordetra.cnhe.BR;
import br.gov.tordetra.cnhe.entities.Bloqueio;

public class BloqueioBindingImpl extends BloqueioBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final LinearLayout containerLayout;
    @NonNull
    private final AppCompatTextView descricaoView;

    // pending rebind flags
    private long dirtyFlags = -1;

    public BloqueioBindingImpl(@Nullable final DataBindingComponent bindingComponent,
            @NonNull final View root) {
        // mapBindings fills a three-slot array with the layout's views: slot 0 is the root
        // LinearLayout, 1 the indicator and 2 the description, as the private constructor casts
        // them.
        this(bindingComponent, root, ViewDataBinding
                .mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private BloqueioBindingImpl(final DataBindingComponent bindingComponent, final View root,
            final Object[] bindings) {
        super(bindingComponent, root, 0, (AppCompatTextView) bindings[1]);
        // views
        indicadorTextView.setTag(null);
        containerLayout = (LinearLayout) bindings[0];
        containerLayout.setTag(null);
        descricaoView = (AppCompatTextView) bindings[2];
        descricaoView.setTag(null);
        // root tag
        setRootTag(root);
        // dirtyFlags starts at -1 with every bit pending; this call replaces it with 2 and
        // schedules the first pass, so the views show the current item, which is null until a
        // setter runs.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        // Only the BR.item id is accepted and any other id returns false; a value that is not a
        // Bloqueio fails the cast with ClassCastException.
        if (BR.item == variableId) {
            setBloqueio((Bloqueio) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setBloqueio(@Nullable final Bloqueio bloqueio) {
        // The field is written before the flag so the pass started by requestRebind reads the new
        // item.
        this.bloqueio = bloqueio;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final Bloqueio bloqueio = this.bloqueio;
        // Mask 0x3 covers the setter bit 0x1 and the full-refresh bit 2; for example flags 0x1
        // give 0x1 & 0x3 = 1, so both texts are rewritten, while flags 0 leave the views
        // untouched.
        final String indicadorBloqueioCondutor = (dirtyFlags & 0x3L) != 0 && bloqueio != null
                ? bloqueio.getIndicador()
                : null;
        final String descricaoBloqueioCondutor = (dirtyFlags & 0x3L) != 0 && bloqueio != null
                ? bloqueio.getDescricao()
                : null;
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(indicadorTextView, indicadorBloqueioCondutor);
            TextViewBindingAdapter.setText(descricaoView, descricaoBloqueioCondutor);
        }
    }

}
