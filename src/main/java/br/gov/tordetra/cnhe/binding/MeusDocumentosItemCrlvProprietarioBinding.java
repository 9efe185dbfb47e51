/*
 * All behaviour comes from LinearBinding. The constructor only forwards the nullable binding
 * component and the non-null root view, so this class adds nothing but a distinct type for its
 * layout.
 */
package br.gov.tordetra.cnhe.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds meus_documentos_item_crlv_proprietario, the header row above the own CRLVs. Like
 * LinearBinding: a root LinearLayout and no variables.
 */
public class MeusDocumentosItemCrlvProprietarioBinding extends LinearBinding {

    public MeusDocumentosItemCrlvProprietarioBinding(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        super(bindingComponent, root);
    }
}
