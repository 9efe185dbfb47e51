/*
 * Abstract data-binding base for one infraction row. It exposes the row's date, time, place, plate
 * and status text views and holds the Infracao item that a subclass such as
 * InfracaoListItemBinding assigns and then writes into those views.
 */
package br.gov.tordetra.cnhe.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractInfracaoBinding extends ViewDataBinding {
	// views
	public final androidx.appcompat.widget.AppCompatTextView dataTextView;
	public final androidx.appcompat.widget.AppCompatTextView horaTextView;
	public final androidx.appcompat.widget.AppCompatTextView localTextView;
	public final androidx.appcompat.widget.AppCompatTextView placaTextView;
	public final androidx.appcompat.widget.AppCompatTextView situacaoTextView;
	// variables
	protected br.gov.tordetra.cnhe.entities.Infracao infracao;


	/**
	 * Receives the row's image views alongside its text views, forwards the first three arguments
	 * to ViewDataBinding and keeps the five text views as public final fields.
	 */
	protected AbstractInfracaoBinding(Object bindingComponent, View root, int localFieldCount
		, android.widget.ImageView dataImageView
		, androidx.appcompat.widget.AppCompatTextView dataTextView
		, android.widget.ImageView horaImageView
		, androidx.appcompat.widget.AppCompatTextView horaTextView
		, android.widget.ImageView localImageView
		, androidx.appcompat.widget.AppCompatTextView localTextView
		, androidx.appcompat.widget.AppCompatTextView placaTextView
		, android.widget.ImageView setaImageView
		, android.widget.ImageView situacaoPagamentoImageView
		, androidx.appcompat.widget.AppCompatTextView situacaoTextView
	) {
		super(bindingComponent, root, localFieldCount);
		this.dataTextView = dataTextView;
		this.horaTextView = horaTextView;
		this.localTextView = localTextView;
		this.placaTextView = placaTextView;
		this.situacaoTextView = situacaoTextView;
	}

	public br.gov.tordetra.cnhe.entities.Infracao getInfracao() {
		return infracao;
	}
}
