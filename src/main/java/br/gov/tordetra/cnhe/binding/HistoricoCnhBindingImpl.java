/*
 * Binds one HistoricoCnhResponse to a row showing its issue date and form number. It passes the
 * style name "bold" or "normal" for the date, depending on the item's ultimaCnh value. Setters and
 * invalidateAll raise bits in dirtyFlags and request a rebind. executeBindings copies and clears
 * those bits under the lock, reads the item once, and writes both texts and the style through
 * TextViewExtensionsKt.setTextStyle.
 */
package br.gov.tordetra.cnhe.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import br.gov.tordetra.cnhe.BR;
import br.gov.tordetra.cnhe.R;
import br.gov.tordetra.cnhe.entities.HistoricoCnhResponse;
import br.gov.tordetra.cnhe.extensions.TextViewExtensionsKt;

public class HistoricoCnhBindingImpl extends HistoricoCnhBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Six slots: 0 is the root RelativeLayout, 1 and 2 the bound text views, and 3 to 5 the
        // two labels and setaImageView, found by these IDs.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dataEmissaoLabelTextView, 3);
        sViewsWithIds.put(R.id.numeroFormularioLabelTextView, 4);
        sViewsWithIds.put(R.id.setaImageView, 5);
    }

    // views
    @NonNull
    private final RelativeLayout rootLayout;

    // pending rebind flags
    private long dirtyFlags = -1;

    public HistoricoCnhBindingImpl(@Nullable final DataBindingComponent bindingComponent,
            @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding
                .mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private HistoricoCnhBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Cast order matches the base constructor: date label at 3, date at 1, form label at 4,
        // form number at 2, image at 5.
        super(bindingComponent, root, 0,
                (AppCompatTextView) bindings[3],
                (AppCompatTextView) bindings[1],
                (AppCompatTextView) bindings[4],
                (AppCompatTextView) bindings[2],
                (ImageView) bindings[5]);
        // views
        dataEmissaoView.setTag(null);
        rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        numeroFormularioView.setTag(null);
        // root tag
        setRootTag(root);
        // Replaces the starting -1 with 2, so the first pass runs with the null item and the style
        // "normal".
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
        // Only BR.item is handled; any other id returns false, and a value of another type fails
        // the cast.
        if (BR.item == variableId) {
            setHistoricoCnhResponse((HistoricoCnhResponse) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setHistoricoCnhResponse(@Nullable final HistoricoCnhResponse historicoCnhResponse) {
        // Assigned before the flag so the requested pass reads this item.
        this.historicoCnhResponse = historicoCnhResponse;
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
            // Zeroed inside the lock so bits set by a concurrent setter wait for the next pass
            // instead of being cleared unseen.
            this.dirtyFlags = 0;
        }
        String numeroFormularioCnh = null;
        final HistoricoCnhResponse historicoCnhResponse = this.historicoCnhResponse;
        String dataEmissaoFormatada = null;
        String estiloDataEmissao = null;
        final boolean ultimaCnh;
        if ((dirtyFlags & 0x3L) != 0) {
            if (historicoCnhResponse != null) {
                // read historicoCnhResponse.dataEmissao
                dataEmissaoFormatada = historicoCnhResponse.getDataEmissao();
                // read historicoCnhResponse.numeroFormularioCNH
                numeroFormularioCnh = historicoCnhResponse.getNumeroFormularioCNH();
                // read historicoCnhResponse.ultimaCnh
                ultimaCnh = historicoCnhResponse.getUltimaCnh();
            } else {
                // A null item counts as not the latest, so the date gets the "normal" style and
                // both texts are set to null.
                ultimaCnh = false;
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (ultimaCnh) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
            // Example: ultimaCnh true gives "bold" and false gives "normal"; the string is handed
            // to setTextStyle in the block below.
            estiloDataEmissao = ultimaCnh ? "bold" : "normal";
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.dataEmissaoView, dataEmissaoFormatada);
            // The style is applied right after the date text in the same pass, so the two never
            // reflect different items.
            TextViewExtensionsKt.setTextStyle(dataEmissaoView, estiloDataEmissao);
            TextViewBindingAdapter.setText(this.numeroFormularioView, numeroFormularioCnh);
        }
    }

}
