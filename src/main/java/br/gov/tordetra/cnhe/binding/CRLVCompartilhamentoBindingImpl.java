/*
 * Binds one CRLVCompartilhamento to a row of four text views: the alias initial, the formatted
 * CPF, the alias label and a description. Setters and invalidateAll record bits in dirtyFlags and
 * request a rebind. executeBindings copies and clears those bits under the lock and reads the
 * item's values once. It falls back to the label "Sem nome" when the alias is null or empty.
 */
package br.gov.tordetra.cnhe.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import br.gov.tordetra.cnhe.BR;
import br.gov.tordetra.cnhe.R;
import br.gov.tordetra.cnhe.entities.CRLVCompartilhamento;

import de.hdodenhof.circleimageview.CircleImageView;

public class CRLVCompartilhamentoBindingImpl extends CRLVCompartilhamentoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Views found by these IDs go to slots 5 to 8 of the nine-slot array; slots 0 to 4 hold
        // the root and the four bound text views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 5);
        sViewsWithIds.put(R.id.containerAvatar, 6);
        sViewsWithIds.put(R.id.fotoUsuarioImageView, 7);
        sViewsWithIds.put(R.id.containerDados, 8);
    }

    // views
    @NonNull
    private final LinearLayout rootLayout;

    // pending rebind flags
    private long dirtyFlags = -1;

    public CRLVCompartilhamentoBindingImpl(@Nullable final DataBindingComponent bindingComponent,
            @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding
                .mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private CRLVCompartilhamentoBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // The cast order must match the base constructor's parameters: slot 1 initial, 5
        // container, 6 avatar frame, 8 data container, 3 CPF, 7 photo, 2 alias and 4 description.
        super(bindingComponent, root, 0,
                (AppCompatTextView) bindings[1],
                (RelativeLayout) bindings[5],
                (FrameLayout) bindings[6],
                (LinearLayout) bindings[8],
                (AppCompatTextView) bindings[3],
                (CircleImageView) bindings[7],
                (AppCompatTextView) bindings[2],
                (TextView) bindings[4]);
        // views
        inicialView.setTag(null);
        cpfView.setTag(null);
        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        aliasView.setTag(null);
        descricaoTextView.setTag(null);
        // root tag
        setRootTag(root);
        // Replaces the starting -1 with 2 so the first pass fills all four views.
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
        // Only BR.item is handled and other ids return false; a value that is not a
        // CRLVCompartilhamento fails the cast.
        if (BR.item == variableId) {
            setCrlvCompartilhamento((CRLVCompartilhamento) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setCrlvCompartilhamento(@Nullable final CRLVCompartilhamento crlvCompartilhamento) {
        // Stored before the flag is raised so the scheduled pass sees this item; null is allowed
        // and blanks the texts.
        this.crlvCompartilhamento = crlvCompartilhamento;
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
            // Copying and zeroing in one locked step means a setter running during this pass
            // raises a fresh bit and requests another pass instead of having its bit cleared
            // unseen.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String descricao = null;
        String aliasRotulo = null;
        String cpf = null;
        String aliasOriginal = null;
        String inicial = null;
        final boolean aliasVazio;
        final CRLVCompartilhamento crlvCompartilhamento = this.crlvCompartilhamento;
        if ((dirtyFlags & 0x3L) != 0) {
            if (crlvCompartilhamento != null) {
                // read crlvCompartilhamento.alias
                aliasOriginal = crlvCompartilhamento.getAlias();
                // read crlvCompartilhamento.primeiraLetraAlias()
                inicial = crlvCompartilhamento.primeiraLetraAlias();
                // read crlvCompartilhamento.cpfFormatado()
                cpf = crlvCompartilhamento.cpfFormatado();
                // read crlvCompartilhamento.descricao()
                descricao = crlvCompartilhamento.descricao();
            }
            // isEmpty treats null as empty, so a missing item also counts as an empty alias.
            aliasVazio = TextUtils.isEmpty(aliasOriginal);
            if ((dirtyFlags & 0x3L) != 0) {
                if (aliasVazio) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
        } else {
            aliasVazio = false;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: alias "" or null gives "Sem nome", and alias "Moto" gives "Moto". The
            // initial comes from primeiraLetraAlias on the item, not from this label.
            aliasRotulo = aliasVazio ? "Sem nome" : aliasOriginal;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.inicialView.setText(inicial);
            this.cpfView.setText(cpf);
            this.aliasView.setText(aliasRotulo);
            this.descricaoTextView.setText(descricao);
        }
    }

}
