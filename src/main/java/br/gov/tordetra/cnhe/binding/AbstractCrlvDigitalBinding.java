/*
 * Abstract data-binding base for a CRLV digital card. It keeps final references to five of the
 * card's views and a protected CRLVDigital item, which CrlvDigitalCardBinding builds, passes to
 * the constructor and assigns through setCrlvDigital.
 */
package br.gov.tordetra.cnhe.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractCrlvDigitalBinding extends ViewDataBinding {
	// views
	public final android.widget.ImageView statusImageView;
	public final androidx.cardview.widget.CardView cardView;
	public final androidx.appcompat.widget.AppCompatTextView placaTextView;
	public final android.widget.ImageView atualizadoImageView;
	public final androidx.appcompat.widget.AppCompatTextView veiculoTextView;
	// variables
	protected br.gov.tordetra.cnhe.entities.CRLVDigital crlvDigital;


	/**
	 * Passes the component, root and field count to ViewDataBinding before anything else, then
	 * stores the five views that this class exposes and that later bindings update.
	 */
	protected AbstractCrlvDigitalBinding(Object bindingComponent, View root, int localFieldCount
		, android.widget.ImageView statusImageView
		, androidx.cardview.widget.CardView cardView
		, android.widget.ImageView compartilhadoImageView
		, android.widget.LinearLayout container
		, androidx.appcompat.widget.AppCompatTextView placaTextView
		, android.widget.ImageView atualizadoImageView
		, androidx.appcompat.widget.AppCompatTextView veiculoTextView
	) {
		super(bindingComponent, root, localFieldCount);
		this.statusImageView = statusImageView;
		this.cardView = cardView;
		this.placaTextView = placaTextView;
		this.atualizadoImageView = atualizadoImageView;
		this.veiculoTextView = veiculoTextView;
	}

	/**
	 * Returns the item last assigned by a subclass, or null before any assignment.
	 */
	public br.gov.tordetra.cnhe.entities.CRLVDigital getCrlvDigital() {
		return crlvDigital;
	}
}
