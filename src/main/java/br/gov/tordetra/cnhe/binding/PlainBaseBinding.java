/*
 * Abstract ViewDataBinding base with no views or variables of its own; its constructor only
 * forwards to the superclass.
 */
package br.gov.tordetra.cnhe.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class PlainBaseBinding extends ViewDataBinding {

	protected PlainBaseBinding(Object bindingComponent, View root, int localFieldCount) {
		super(bindingComponent, root, localFieldCount);
	}
}
