/*
 * Holds the views of a CNH digital card layout and the CNHDigital item shown in them, as an
 * abstract data-binding base. A concrete subclass finds the views, passes them up through the
 * constructor and writes cnhDigital when the item is set.
 */
package br.gov.tordetra.cnhe.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractCnhDigitalBinding extends ViewDataBinding {
	// views
	public final android.widget.ImageView tarjaImageView;
	public final androidx.cardview.widget.CardView cardView;
	public final androidx.appcompat.widget.AppCompatTextView tarjaTextView;
	public final androidx.appcompat.widget.AppCompatTextView cpfTextView;
	public final androidx.appcompat.widget.AppCompatTextView detalheTextView;
	// variables
	protected br.gov.tordetra.cnhe.entities.CNHDigital cnhDigital;


	/**
	 * Forwards the component, root view and observed-field count to ViewDataBinding first, then
	 * keeps each of the five views in a final field so callers reach them without looking them up
	 * again.
	 */
	protected AbstractCnhDigitalBinding(Object bindingComponent, View root, int localFieldCount
		, android.widget.ImageView tarjaImageView
		, androidx.cardview.widget.CardView cardView
		, androidx.appcompat.widget.AppCompatTextView tarjaTextView
		, androidx.appcompat.widget.AppCompatTextView cpfTextView
		, androidx.appcompat.widget.AppCompatTextView detalheTextView
	) {
		super(bindingComponent, root, localFieldCount);
		this.tarjaImageView = tarjaImageView;
		this.cardView = cardView;
		this.tarjaTextView = tarjaTextView;
		this.cpfTextView = cpfTextView;
		this.detalheTextView = detalheTextView;
	}

	/**
	 * Returns the item a subclass last stored; it is null until one is assigned.
	 */
	public br.gov.tordetra.cnhe.entities.CNHDigital getCnhDigital() {
		return cnhDigital;
	}
}
