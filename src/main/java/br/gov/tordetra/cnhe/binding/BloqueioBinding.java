/*
 * Base binding for one Bloqueio row. It exposes the indicator text view to callers and holds the
 * item in a protected field, which a subclass sets and copies into its views.
 */
package br.gov.tordetra.cnhe.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import br.gov.tordetra.cnhe.entities.Bloqueio;

public abstract class BloqueioBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatTextView indicadorTextView;

    protected Bloqueio bloqueio;

    protected BloqueioBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatTextView indicadorTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.indicadorTextView = indicadorTextView;
    }

}
