/*
 * Base binding for one Infracao: it holds the item in a protected field and leaves assigning it to
 * subclasses.
 */
package br.gov.tordetra.cnhe.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import br.gov.tordetra.cnhe.entities.Infracao;

public abstract class InfracaoBinding extends ViewDataBinding {

    protected Infracao infracao;

    protected InfracaoBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * Subclasses store the item, which may be null, and refresh their views.
     */
    public abstract void setInfracao(@Nullable Infracao infracao);
}
