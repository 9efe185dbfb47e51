/*
 * Nothing is added to LinearBinding. The constructor passes the optional binding component and the
 * required root through unchanged, and the class exists only so this layout has its own binding
 * type.
 */
package br.gov.tordetra.cnhe.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds meus_documentos_item_crlv_terceiro, the header row above the CRLVs shared with the user. Like
 * LinearBinding: a root LinearLayout and no variables.
 */
public class MeusDocumentosItemCrlvTerceiroBinding extends LinearBinding {

    public MeusDocumentosItemCrlvTerceiroBinding(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        super(bindingComponent, root);
    }
}
