/*
 * Base binding for one HistoricoCnhResponse row. It keeps dataEmissaoView and numeroFormularioView
 * as public fields and holds the item in a protected field that a subclass sets and the getter
 * returns.
 */
package br.gov.tordetra.cnhe.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import br.gov.tordetra.cnhe.entities.HistoricoCnhResponse;

public abstract class HistoricoCnhBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatTextView dataEmissaoView;
    @NonNull
    public final AppCompatTextView numeroFormularioView;

    protected HistoricoCnhResponse historicoCnhResponse;

    /**
     * The label views and setaImageView arrive as arguments, but only the two value views are
     * stored.
     */
    protected HistoricoCnhBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatTextView dataEmissaoLabelView, AppCompatTextView dataEmissaoView,
            AppCompatTextView numeroFormularioLabelView, AppCompatTextView numeroFormularioView,
            ImageView setaImageView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dataEmissaoView = dataEmissaoView;
        this.numeroFormularioView = numeroFormularioView;
    }

    @Nullable
    public HistoricoCnhResponse getHistoricoCnhResponse() {
        return (historicoCnhResponse);
    }

}
