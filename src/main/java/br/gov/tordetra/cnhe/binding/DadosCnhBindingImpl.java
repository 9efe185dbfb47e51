/*
 * Binds one DadosCnh to a card of eleven text views. Setters and invalidateAll raise bits in
 * dirtyFlags and request a rebind. executeBindings copies and clears those bits under the lock,
 * reads every field of the item once, applies display rules and writes all eleven views. Empty ACC
 * and permission values show "-", and the parentage line joins the mother's and father's names
 * with " / ", dropping the parts that are empty. A null item writes null to the plain fields.
 */
package br.gov.tordetra.cnhe.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import br.gov.tordetra.cnhe.BR;
import br.gov.tordetra.cnhe.service.DadosCnh;

public class DadosCnhBindingImpl extends DadosCnhBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final CardView rootCardView;

    // pending rebind flags
    private long dirtyFlags = -1;

    public DadosCnhBindingImpl(@Nullable final DataBindingComponent bindingComponent,
            @NonNull final View root) {
        // Twelve slots: slot 0 is the root CardView, and slots 1 to 11 are the bound text views
        // passed to the base constructor in the order shown.
        this(bindingComponent, root, ViewDataBinding
                .mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private DadosCnhBindingImpl(final DataBindingComponent bindingComponent, final View root,
            final Object[] bindings) {
        super(bindingComponent, root, 0,
                (AppCompatTextView) bindings[7],
                (AppCompatTextView) bindings[8],
                (AppCompatTextView) bindings[3],
                (AppCompatTextView) bindings[4],
                (AppCompatTextView) bindings[2],
                (AppCompatTextView) bindings[5],
                (AppCompatTextView) bindings[1],
                (AppCompatTextView) bindings[9],
                (AppCompatTextView) bindings[6],
                (AppCompatTextView) bindings[11],
                (AppCompatTextView) bindings[10]);
        // views
        accTextView.setTag(null);
        categoriaTextView.setTag(null);
        cpfTextView.setTag(null);
        dataNascimentoTextView.setTag(null);
        documentoIdentidadeTextView.setTag(null);
        filiacaoTextView.setTag(null);
        rootCardView = (CardView) bindings[0];
        rootCardView.setTag(null);
        nomeCondutorTextView.setTag(null);
        numeroRegistroTextView.setTag(null);
        permissaoTextView.setTag(null);
        dataPrimeiraHabilitacaoTextView.setTag(null);
        dataValidadeTextView.setTag(null);
        // root tag
        setRootTag(root);
        // dirtyFlags starts at -1 with every bit set; this call replaces it with 2 and schedules
        // the first full pass so every view is filled once.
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
            // Overwrites rather than ORs, so a pending 0x1 bit is dropped, but 2 still passes the
            // 0x3 mask and the pass rewrites everything anyway.
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        // Only BR.item is accepted and other ids return false; a value of another type fails the
        // cast with ClassCastException.
        if (BR.item == variableId) {
            setDadosCnh((DadosCnh) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setDadosCnh(@Nullable final DadosCnh dadosCnh) {
        // Field first, flag second, so the pass triggered by requestRebind sees this item.
        this.dadosCnh = dadosCnh;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, since the local field count passed up is 0, so no
        // field change triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and zeroing the flags in one locked step means bits raised by a setter during
            // this pass stay for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String documentoIdentidadeCondutor = null;
        String permissaoCondutor = null;
        String dataPrimeiraHabilitacaoCondutor = null;
        String nomePaiCondutor = null;
        String nomeCondutor = null;
        String accCondutor = null;
        String categoriaCondutor = null;
        String numeroRegistro = null;
        String nomeMaeCondutor = null;
        String dataNascimentoCondutor = null;
        final boolean nomePaiCondutorVazio;
        String dataValidadeCondutor = null;
        final boolean nomeMaeCondutorVazio;
        final boolean permissaoCondutorVazia;
        final boolean accCondutorVazia;
        String cpfCondutor = null;
        final DadosCnh dadosCnh = this.dadosCnh;
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null item every string stays null; the checks below then treat the father's
            // name, mother's name, ACC and permission values as empty.
            if (dadosCnh != null) {
                // read dadosCnhBindingImpl.dadosCnh.getDocumentoIdentidade()
                documentoIdentidadeCondutor = dadosCnh.getDocumentoIdentidade();
                // read dadosCnhBindingImpl.dadosCnh.getDataPrimeiraHabilitacao()
                dataPrimeiraHabilitacaoCondutor = dadosCnh.getDataPrimeiraHabilitacao();
                // read dadosCnhBindingImpl.dadosCnh.getNomePai()
                nomePaiCondutor = dadosCnh.getNomePai();
                // read dadosCnhBindingImpl.dadosCnh.getCpf()
                cpfCondutor = dadosCnh.getCpf();
                // read dadosCnhBindingImpl.dadosCnh.getAcc()
                accCondutor = dadosCnh.getAcc();
                // read dadosCnhBindingImpl.dadosCnh.getNomeMae()
                nomeMaeCondutor = dadosCnh.getNomeMae();
                // read dadosCnhBindingImpl.dadosCnh.getNumeroRegistro()
                numeroRegistro = dadosCnh.getNumeroRegistro();
                // read dadosCnhBindingImpl.dadosCnh.getDataValidade()
                dataValidadeCondutor = dadosCnh.getDataValidade();
                // read dadosCnhBindingImpl.dadosCnh.getPermissao()
                permissaoCondutor = dadosCnh.getPermissao();
                // read dadosCnhBindingImpl.dadosCnh.getNomeCondutor()
                nomeCondutor = dadosCnh.getNomeCondutor();
                // read dadosCnhBindingImpl.dadosCnh.getCategoria()
                categoriaCondutor = dadosCnh.getCategoria();
                // read dadosCnhBindingImpl.dadosCnh.getDataNascimento()
                dataNascimentoCondutor = dadosCnh.getDataNascimento();
            }
            // TextUtils.isEmpty is true for null and for "", and these four flags drive the
            // placeholder choices below.
            nomePaiCondutorVazio = TextUtils.isEmpty(nomePaiCondutor);
            accCondutorVazia = TextUtils.isEmpty(accCondutor);
            nomeMaeCondutorVazio = TextUtils.isEmpty(nomeMaeCondutor);
            permissaoCondutorVazia = TextUtils.isEmpty(permissaoCondutor);
            // Each empty check also records its outcome as a bit in the local snapshot; bit 0x4
            // marks a non-empty father's name and gates building the suffix.
            if ((dirtyFlags & 0x3L) != 0) {
                if (nomePaiCondutorVazio) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (accCondutorVazia) {
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (nomeMaeCondutorVazio) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (permissaoCondutorVazia) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
        } else {
            // Without bit 0x1 or 2 nothing is read or written; these defaults exist only so the
            // final locals are assigned.
            nomePaiCondutorVazio = false;
            accCondutorVazia = false;
            nomeMaeCondutorVazio = false;
            permissaoCondutorVazia = false;
        }
        String sufixoNomePai = null;
        // The suffix is used only when the father's name is non-empty, the same case that sets
        // 0x4, so its null start value never reaches the text.
        if ((dirtyFlags & 0x4L) != 0) {
            sufixoNomePai = new StringBuilder()
                    .append(" / ")
                    .append(nomePaiCondutor).toString();
        }
        String accCondutorExibida = null;
        String nomeMaeCondutorExibido = null;
        String permissaoCondutorExibida = null;
        final String filiacao;
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: acc null or "" shows "-", and acc "X" shows "X". Permission follows the
            // same rule.
            accCondutorExibida = accCondutorVazia ? "-" : accCondutor;
            // Mapping an empty mother's name to "" rather than leaving it null keeps the
            // concatenation below from producing the text "null".
            nomeMaeCondutorExibido = nomeMaeCondutorVazio ? "" : nomeMaeCondutor;
            permissaoCondutorExibida = permissaoCondutorVazia ? "-" : permissaoCondutor;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Examples: mother "X" and father "Y" give "X / Y"; an empty mother and father "Y"
            // give " / Y"; mother "X" and an empty father give "X"; both empty give "".
            filiacao =
                    nomeMaeCondutorExibido + (nomePaiCondutorVazio ? "" : sufixoNomePai);
        } else {
            filiacao = null;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // All eleven views are rewritten in one block whenever bit 0x1 or 2 was set. The other
            // eight values go through unchanged, null included.
            TextViewBindingAdapter.setText(this.accTextView, accCondutorExibida);
            TextViewBindingAdapter.setText(this.categoriaTextView, categoriaCondutor);
            TextViewBindingAdapter
                    .setText(this.cpfTextView, cpfCondutor);
            TextViewBindingAdapter.setText(this.dataNascimentoTextView, dataNascimentoCondutor);
            TextViewBindingAdapter.setText(this.documentoIdentidadeTextView, documentoIdentidadeCondutor);
            TextViewBindingAdapter.setText(this.filiacaoTextView, filiacao);
            TextViewBindingAdapter.setText(this.nomeCondutorTextView, nomeCondutor);
            TextViewBindingAdapter.setText(this.numeroRegistroTextView, numeroRegistro);
            TextViewBindingAdapter.setText(this.permissaoTextView, permissaoCondutorExibida);
            TextViewBindingAdapter.setText(this.dataPrimeiraHabilitacaoTextView, dataPrimeiraHabilitacaoCondutor);
            TextViewBindingAdapter.setText(this.dataValidadeTextView, dataValidadeCondutor);
        }
    }

}
