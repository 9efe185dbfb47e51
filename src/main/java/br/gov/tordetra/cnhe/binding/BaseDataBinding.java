/*
 * Abstract ViewDataBinding base whose constructor hands its three arguments to ViewDataBinding
 * unchanged.
 */
package br.gov.tordetra.cnhe.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class BaseDataBinding extends ViewDataBinding {

    protected BaseDataBinding(Object component, View root, int localFieldCount) {
        super(component, root, localFieldCount);
    }

}
