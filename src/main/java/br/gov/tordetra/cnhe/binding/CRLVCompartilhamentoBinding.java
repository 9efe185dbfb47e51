/*
 * Base binding for one CRLVCompartilhamento row. The constructor receives eight views along with
 * the binding arguments and keeps the inicialView, cpfView, aliasView and descricaoTextView text
 * views as public fields. The item itself lives in a protected field that a subclass sets and
 * getCrlvCompartilhamento reads back.
 */
package br.gov.tordetra.cnhe.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import br.gov.tordetra.cnhe.entities.CRLVCompartilhamento;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class CRLVCompartilhamentoBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatTextView inicialView;
    @NonNull
    public final AppCompatTextView cpfView;
    @NonNull
    public final AppCompatTextView aliasView;
    @NonNull
    public final TextView descricaoTextView;

    /**
     * Null until a subclass setter assigns it; a null item leaves the bound texts empty.
     */
    protected CRLVCompartilhamento crlvCompartilhamento;

    protected CRLVCompartilhamentoBinding(Object _bindingComponent, View _root,
            int _localFieldCount, AppCompatTextView inicialView, RelativeLayout container,
            FrameLayout containerAvatar, LinearLayout containerDados, AppCompatTextView cpfView,
            CircleImageView fotoUsuarioImageView, AppCompatTextView aliasView,
            TextView descricaoTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.inicialView = inicialView;
        this.cpfView = cpfView;
        this.aliasView = aliasView;
        this.descricaoTextView = descricaoTextView;
    }

    /**
     * Returns the field as stored, null included, with no lock taken.
     */
    @Nullable
    public CRLVCompartilhamento getCrlvCompartilhamento() {
        return (crlvCompartilhamento);
    }

}
