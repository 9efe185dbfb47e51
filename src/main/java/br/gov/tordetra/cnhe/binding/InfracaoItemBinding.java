/*
 * Binds an Infracao item into a detailed infraction view of eleven text fields, placa, renavam,
 * proprietario, situacaoPagamento, orgaoAutuador, codigoDescricao, autoInfracao, codigoRenainf,
 * dataHora, localInfracao and valorMulta. setInfracao sets dirty bit 0x1 and invalidateAll sets
 * 0x8. executeBindings copies and clears the bits under the lock and, when either is present (mask
 * 0x9), reads every value from the item once and writes all eleven views. Five identifier fields
 * show "-" when their value is null or empty, while the other six receive the item's value
 * unchanged.
 */
package br.gov.tordetra.cnhe.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import br.gov.tordetra.cnhe.BR;

public class InfracaoItemBinding extends InfracaoBinding  {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No included layouts and no views found by id, so all twelve slots come from binding tags.
     */
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final android.widget.LinearLayout rootLayout;
    /**
     * This class keeps its own private placaTextView, filled from slot 1 by the constructor below.
     */
    private final androidx.appcompat.widget.AppCompatTextView placaTextView;
	private final androidx.appcompat.widget.AppCompatTextView localInfracaoTextView;
	private final androidx.appcompat.widget.AppCompatTextView valorMultaTextView;
	private final androidx.appcompat.widget.AppCompatTextView renavamTextView;
	private final androidx.appcompat.widget.AppCompatTextView proprietarioTextView;
	private final androidx.appcompat.widget.AppCompatTextView situacaoPagamentoTextView;
	private final androidx.appcompat.widget.AppCompatTextView orgaoAutuadorTextView;
	private final androidx.appcompat.widget.AppCompatTextView codigoDescricaoTextView;
	private final androidx.appcompat.widget.AppCompatTextView autoInfracaoTextView;
	private final androidx.appcompat.widget.AppCompatTextView codigoRenainfTextView;
	private final androidx.appcompat.widget.AppCompatTextView dataHoraTextView;

    // dirty flag
    private  long mDirtyFlags = -1;

    public InfracaoItemBinding(DataBindingComponent bindingComponent, View root) {
        // Twelve slots: 0 root layout, 1 placa, 2 renavam, 3 proprietario, 4 situacaoPagamento, 5
        // orgaoAutuador, 6 codigoDescricao, 7 autoInfracao, 8 codigoRenainf, 9 dataHora, 10
        // localInfracao, 11 valorMulta.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
	@Override
	public boolean setVariable(int variableId, Object variable)  {
        // Returns true for the item, texto and selecionado ids and false for any other. Each cast
        // throws ClassCastException on a value of the wrong type, while null passes through.
        boolean variableSet = true;
        if (BR.item == variableId) {
            setInfracao((br.gov.tordetra.cnhe.entities.Infracao) variable);
        }
        else if (BR.texto == variableId) {
            setTexto((java.lang.String) variable);
        }
        else if (BR.selecionado == variableId) {
            setSelecionado((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending while any bit from setInfracao or invalidateAll is still uncleared.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Uses 0x8 rather than 0x2, the bit the 0x9 mask in executeBindings tests beside 0x1.
            // Example: after the constructor the flags are 0x8, and 0x8 & 0x9 = 0x8, so the first
            // pass binds everything.
            mDirtyFlags = 0x8L;
        }
	requestRebind();
    }

	private InfracaoItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
	    // The superclass receives no view arguments, so this constructor casts and stores each
	    // view itself.
	    super(bindingComponent, root, 0
		);
		
		// Each view is taken from its slot and its binding tag cleared, since the tag was only
		// needed by mapBindings.
		this.rootLayout = (android.widget.LinearLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.placaTextView = (androidx.appcompat.widget.AppCompatTextView) bindings[1];
		this.placaTextView.setTag(null);
		this.localInfracaoTextView = (androidx.appcompat.widget.AppCompatTextView) bindings[10];
		this.localInfracaoTextView.setTag(null);
		this.valorMultaTextView = (androidx.appcompat.widget.AppCompatTextView) bindings[11];
		this.valorMultaTextView.setTag(null);
		this.renavamTextView = (androidx.appcompat.widget.AppCompatTextView) bindings[2];
		this.renavamTextView.setTag(null);
		this.proprietarioTextView = (androidx.appcompat.widget.AppCompatTextView) bindings[3];
		this.proprietarioTextView.setTag(null);
		this.situacaoPagamentoTextView = (androidx.appcompat.widget.AppCompatTextView) bindings[4];
		this.situacaoPagamentoTextView.setTag(null);
		this.orgaoAutuadorTextView = (androidx.appcompat.widget.AppCompatTextView) bindings[5];
		this.orgaoAutuadorTextView.setTag(null);
		this.codigoDescricaoTextView = (androidx.appcompat.widget.AppCompatTextView) bindings[6];
		this.codigoDescricaoTextView.setTag(null);
		this.autoInfracaoTextView = (androidx.appcompat.widget.AppCompatTextView) bindings[7];
		this.autoInfracaoTextView.setTag(null);
		this.codigoRenainfTextView = (androidx.appcompat.widget.AppCompatTextView) bindings[8];
		this.codigoRenainfTextView.setTag(null);
		this.dataHoraTextView = (androidx.appcompat.widget.AppCompatTextView) bindings[9];
		this.dataHoraTextView.setTag(null);
		// Registers this binding on the root, then forces the first full bind through bit 0x8.
		setRootTag(root);
		invalidateAll();
    }
    @Override
    public void setInfracao(br.gov.tordetra.cnhe.entities.Infracao infracao) {
        // Stores the item, sets bit 0x1, notifies observers of BR.item and schedules
        // executeBindings. The field is written before the flag so the rebind reads it.
        this.infracao = infracao;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    public void setTexto(java.lang.String texto) {

    }

    public void setSelecionado(java.lang.Boolean selecionado) {

    }

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			// Copy and clear under the lock shared with setInfracao, so a concurrent change keeps
			// its bit for the next pass.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
            // localize variables for thread safety
	        // infracao
	        br.gov.tordetra.cnhe.entities.Infracao infracao = this.infracao;
			// infracao.placa
		java.lang.String infracaoPlaca = null;
			// infracao.numeroIdentificacaoProprietario
		java.lang.String infracaoNumeroIdentificacaoProprietario = null;
			// infracao.numeroAutoInfracao
		java.lang.String infracaoNumeroAutoInfracao = null;
			// infracao.valorMulta
		java.lang.String infracaoValorMulta = null;
			// infracao.situacaoPagamentoComData()
		java.lang.String infracaoSituacaoPagamentoComData = null;
			// infracao.dataHoraInfracao()
		java.lang.String infracaoDataHoraInfracao = null;
			// infracao.codigoDescricaoInfracao()
		java.lang.String infracaoCodigoDescricaoInfracao = null;
			// infracao.localInfracaoCompleto()
		java.lang.String infracaoLocalInfracaoCompleto = null;
			// infracao.renavam
		java.lang.String infracaoRenavam = null;
			// infracao.codigoRenainf
		java.lang.String infracaoCodigoRenainf = null;
			// infracao.codigoDescricaoOrgaoAutuador()
		java.lang.String infracaoCodigoDescricaoOrgaoAutuador = null;
			// infracao.placa.empty
		boolean infracaoPlacaEmpty = false;
			// infracao.numeroIdentificacaoProprietario.empty
		boolean infracaoNumeroIdentificacaoProprietarioEmpty = false;
			// infracao.numeroAutoInfracao.empty
		boolean infracaoNumeroAutoInfracaoEmpty = false;
			// infracao.renavam.empty
		boolean infracaoRenavamEmpty = false;
			// infracao.codigoRenainf.empty
		boolean infracaoCodigoRenainfEmpty = false;

		if ((dirtyFlags & 0x9L) != 0) {
						
				// A null item leaves all eleven strings null, and the empty checks below then
				// treat all five identifiers as empty.
				if (infracao != null) {
					// read infracao.placa
					infracaoPlaca = infracao.getPlaca();
					// read infracao.numeroIdentificacaoProprietario
					infracaoNumeroIdentificacaoProprietario = infracao.getNumeroIdentificacaoProprietario();
					// read infracao.numeroAutoInfracao
					infracaoNumeroAutoInfracao = infracao.getNumeroAutoInfracao();
					// read infracao.valorMulta
					infracaoValorMulta = infracao.getValorMulta();
					// read infracao.situacaoPagamentoComData()
					infracaoSituacaoPagamentoComData = infracao.situacaoPagamentoComData();
					// read infracao.dataHoraInfracao()
					infracaoDataHoraInfracao = infracao.dataHoraInfracao();
					// read infracao.codigoDescricaoInfracao()
					infracaoCodigoDescricaoInfracao = infracao.codigoDescricaoInfracao();
					// read infracao.localInfracaoCompleto()
					infracaoLocalInfracaoCompleto = infracao.localInfracaoCompleto();
					// read infracao.renavam
					infracaoRenavam = infracao.getRenavam();
					// read infracao.codigoRenainf
					infracaoCodigoRenainf = infracao.getCodigoRenainf();
					// read infracao.codigoDescricaoOrgaoAutuador()
					infracaoCodigoDescricaoOrgaoAutuador = infracao.codigoDescricaoOrgaoAutuador();
				}
			// read TextUtils.isEmpty(infracao.placa)
			infracaoPlacaEmpty = TextUtils.isEmpty(infracaoPlaca);
			// read TextUtils.isEmpty(infracao.numeroIdentificacaoProprietario)
			infracaoNumeroIdentificacaoProprietarioEmpty = TextUtils.isEmpty(infracaoNumeroIdentificacaoProprietario);
			// read TextUtils.isEmpty(infracao.numeroAutoInfracao)
			infracaoNumeroAutoInfracaoEmpty = TextUtils.isEmpty(infracaoNumeroAutoInfracao);
			// read TextUtils.isEmpty(infracao.renavam)
			infracaoRenavamEmpty = TextUtils.isEmpty(infracaoRenavam);
			// read TextUtils.isEmpty(infracao.codigoRenainf)
			infracaoCodigoRenainfEmpty = TextUtils.isEmpty(infracaoCodigoRenainf);
            // TextUtils.isEmpty is true for null and for "". Each of the five checks records its
            // outcome as a local bit pair, higher bit meaning empty: placa 0x80/0x40, proprietario
            // 0x200/0x100, numeroAutoInfracao 0x2000/0x1000, renavam 0x20/0x10, codigoRenainf
            // 0x800/0x400.
            if((dirtyFlags & 0x9L) != 0) {
			if(infracaoPlacaEmpty) {
					dirtyFlags |= 0x80L;
				}
			else {
					dirtyFlags |= 0x40L;
			}
		}
            if((dirtyFlags & 0x9L) != 0) {
			if(infracaoNumeroIdentificacaoProprietarioEmpty) {
					dirtyFlags |= 0x200L;
				}
			else {
					dirtyFlags |= 0x100L;
			}
		}
            if((dirtyFlags & 0x9L) != 0) {
			if(infracaoNumeroAutoInfracaoEmpty) {
					dirtyFlags |= 0x2000L;
				}
			else {
					dirtyFlags |= 0x1000L;
			}
		}
            if((dirtyFlags & 0x9L) != 0) {
			if(infracaoRenavamEmpty) {
					dirtyFlags |= 0x20L;
				}
			else {
					dirtyFlags |= 0x10L;
			}
		}
            if((dirtyFlags & 0x9L) != 0) {
			if(infracaoCodigoRenainfEmpty) {
					dirtyFlags |= 0x800L;
				}
			else {
					dirtyFlags |= 0x400L;
			}
		}
			}
		// Worked example: placa "" and renavam "123" show "-" and "123". With a null item, placa,
		// renavam, proprietario, autoInfracao and codigoRenainf show "-", while the six others get
		// null.
		if ((dirtyFlags & 0x9L) != 0) {
			// empty values are shown as "-"
			TextViewBindingAdapter.setText(this.placaTextView, infracaoPlacaEmpty ? "-" : infracaoPlaca);
				// localInfracao, valorMulta, situacaoPagamento, orgaoAutuador, codigoDescricao and
				// dataHora have no "-" fallback and show whatever the item returns.
				TextViewBindingAdapter.setText(this.localInfracaoTextView, infracaoLocalInfracaoCompleto);
			TextViewBindingAdapter.setText(this.valorMultaTextView, infracaoValorMulta);
				TextViewBindingAdapter.setText(this.renavamTextView, infracaoRenavamEmpty ? "-" : infracaoRenavam);
				TextViewBindingAdapter.setText(this.proprietarioTextView, infracaoNumeroIdentificacaoProprietarioEmpty ? "-" : infracaoNumeroIdentificacaoProprietario);
				TextViewBindingAdapter.setText(this.situacaoPagamentoTextView, infracaoSituacaoPagamentoComData);
				TextViewBindingAdapter.setText(this.orgaoAutuadorTextView, infracaoCodigoDescricaoOrgaoAutuador);
		        TextViewBindingAdapter.setText(this.codigoDescricaoTextView, infracaoCodigoDescricaoInfracao);
                TextViewBindingAdapter.setText(this.autoInfracaoTextView, infracaoNumeroAutoInfracaoEmpty ? "-" : infracaoNumeroAutoInfracao);
                TextViewBindingAdapter.setText(this.codigoRenainfTextView, infracaoCodigoRenainfEmpty ? "-" : infracaoCodigoRenainf);
                TextViewBindingAdapter.setText(this.dataHoraTextView, infracaoDataHoraInfracao);

        }

			}

}
