/*
 * Base binding for the CNH data card. It keeps one final reference to each of the eleven text
 * views and a protected DadosCnh field that a subclass reads to fill them. The constructor hands
 * the binding component, root view and local field count to ViewDataBinding, then stores every
 * view, so all references are set before the object is used. DadosCnh has more fields than there
 * are views here, so some of its values have no view on this card.
 */
package br.gov.tordetra.cnhe.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import br.gov.tordetra.cnhe.service.DadosCnh;

/**
 * Holds the eleven text views of the CNH data card and the DadosCnh variable. The subclass fills
 * the views from that variable.
 */
public abstract class DadosCnhBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatTextView accTextView;
    @NonNull
    public final AppCompatTextView categoriaTextView;
    @NonNull
    public final AppCompatTextView cpfTextView;
    @NonNull
    public final AppCompatTextView dataNascimentoTextView;
    @NonNull
    public final AppCompatTextView documentoIdentidadeTextView;
    @NonNull
    public final AppCompatTextView filiacaoTextView;
    @NonNull
    public final AppCompatTextView nomeCondutorTextView;
    @NonNull
    public final AppCompatTextView numeroRegistroTextView;
    @NonNull
    public final AppCompatTextView permissaoTextView;
    @NonNull
    public final AppCompatTextView dataPrimeiraHabilitacaoTextView;
    @NonNull
    public final AppCompatTextView dataValidadeTextView;

    /**
     * Protected with no setter in this class, so only subclasses and classes of this package can
     * read or write it.
     */
    protected DadosCnh dadosCnh;

    /**
     * The views are taken by position and all share one type. Swapping two arguments still
     * compiles but puts each value in the wrong view, so callers must keep this order.
     */
    protected DadosCnhBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatTextView accTextView, AppCompatTextView categoriaTextView,
            AppCompatTextView cpfTextView, AppCompatTextView dataNascimentoTextView,
            AppCompatTextView documentoIdentidadeTextView, AppCompatTextView filiacaoTextView,
            AppCompatTextView nomeCondutorTextView, AppCompatTextView numeroRegistroTextView,
            AppCompatTextView permissaoTextView, AppCompatTextView dataPrimeiraHabilitacaoTextView,
            AppCompatTextView dataValidadeTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.accTextView = accTextView;
        this.categoriaTextView = categoriaTextView;
        this.cpfTextView = cpfTextView;
        this.dataNascimentoTextView = dataNascimentoTextView;
        this.documentoIdentidadeTextView = documentoIdentidadeTextView;
        this.filiacaoTextView = filiacaoTextView;
        this.nomeCondutorTextView = nomeCondutorTextView;
        this.numeroRegistroTextView = numeroRegistroTextView;
        this.permissaoTextView = permissaoTextView;
        this.dataPrimeiraHabilitacaoTextView = dataPrimeiraHabilitacaoTextView;
        this.dataValidadeTextView = dataValidadeTextView;
    }

}
