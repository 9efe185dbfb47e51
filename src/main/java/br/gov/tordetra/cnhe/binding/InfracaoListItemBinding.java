/*
 * Binds an Infracao item into a compact list row: data, hora, local, placa and situacao text, with
 * the situacao text styled according to situacaoPagamentoAguardando(). setInfracao sets dirty bit
 * 0x1 and invalidateAll sets 0x2. executeBindings takes both under the lock and rewrites all five
 * texts and the style when either is set. The row's five image views get no values here; they are
 * found by id and only handed to AbstractInfracaoBinding.
 */
package br.gov.tordetra.cnhe.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import br.gov.tordetra.cnhe.BR;
import br.gov.tordetra.cnhe.R;
import br.gov.tordetra.cnhe.extensions.TextViewExtensionsKt;

public class InfracaoListItemBinding extends AbstractInfracaoBinding  {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The five image views are located by id into slots 6 to 10. The constructor passes them to
     * the superclass but clears no tag on them.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.dataImageView, 6);
        sViewsWithIds.put(R.id.horaImageView, 7);
        sViewsWithIds.put(R.id.localImageView, 8);
        sViewsWithIds.put(R.id.situacaoPagamentoImageView, 9);
        sViewsWithIds.put(R.id.setaImageView, 10);
    }

    // views
    private final android.widget.RelativeLayout rootLayout;

    // dirty flag
    private  long mDirtyFlags = -1;

    public InfracaoListItemBinding(DataBindingComponent bindingComponent, View root) {
        // Eleven slots: 0 root layout, 1 placa, 2 data, 3 hora, 4 local, 5 situacao, 6 data image,
        // 7 hora image, 8 local image, 9 situacaoPagamento image, 10 seta image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
	@Override
	public boolean setVariable(int variableId, Object variable)  {
        // Returns true only for BR.item. A non-Infracao value throws ClassCastException, while
        // null is passed on.
        boolean variableSet = true;
        if (BR.item == variableId) {
            setInfracao((br.gov.tordetra.cnhe.entities.Infracao) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending until executeBindings clears the bits set by the setter or invalidateAll.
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
            // Overwrites the flags with 0x2, which the 0x3 checks accept, so every text and the
            // style are rebound.
            mDirtyFlags = 0x2L;
        }
	requestRebind();
    }

	private InfracaoListItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
	    super(bindingComponent, root, 0
		, (android.widget.ImageView) bindings[6]
		, (androidx.appcompat.widget.AppCompatTextView) bindings[2]
		, (android.widget.ImageView) bindings[7]
		, (androidx.appcompat.widget.AppCompatTextView) bindings[3]
		, (android.widget.ImageView) bindings[8]
		, (androidx.appcompat.widget.AppCompatTextView) bindings[4]
		, (androidx.appcompat.widget.AppCompatTextView) bindings[1]
		, (android.widget.ImageView) bindings[10]
		, (android.widget.ImageView) bindings[9]
		, (androidx.appcompat.widget.AppCompatTextView) bindings[5]
		);
		
		// Clear the binding tags on the views found by tag. The root RelativeLayout is kept in a
		// private field.
		this.dataTextView.setTag(null);
		this.horaTextView.setTag(null);
		this.localTextView.setTag(null);
		this.rootLayout = (android.widget.RelativeLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.placaTextView.setTag(null);
		this.situacaoTextView.setTag(null);
		// Registers this binding on the root view, then forces the first full bind.
		setRootTag(root);
		invalidateAll();
    }
    public void setInfracao(br.gov.tordetra.cnhe.entities.Infracao infracao) {
        // Stores the item before setting bit 0x1, then notifies observers of BR.item and schedules
        // executeBindings.
        this.infracao = infracao;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			// Copy and clear share the lock with setInfracao, so a change during this pass keeps
			// its bit for the next one.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
            // localize variables for thread safety
	        // infracao
	        br.gov.tordetra.cnhe.entities.Infracao infracao = this.infracao;
			// infracao.situacaoPagamento()
		java.lang.String infracaoSituacaoPagamento = null;
			// infracao.placa
		java.lang.String infracaoPlaca = null;
			// infracao.dataInfracaoFormatada()
		java.lang.String infracaoDataInfracaoFormatada = null;
			// infracao.horaInfracao
		java.lang.String infracaoHoraInfracao = null;
			// infracao.localOcorrenciaInfracao
		java.lang.String infracaoLocalOcorrenciaInfracao = null;
			// infracao.situacaoPagamentoAguardando()
		boolean infracaoSituacaoPagamentoAguardando = false;
			// infracao.situacaoPagamentoAguardando() ? "bold|italic" : "normal"
		java.lang.String infracaoSituacaoPagamentoAguardandoBold = null;

		if ((dirtyFlags & 0x3L) != 0) {
						
				// A null item leaves all texts null and situacaoPagamentoAguardando false, so the
				// style below becomes "normal".
				if (infracao != null) {
					// read infracao.situacaoPagamento()
					infracaoSituacaoPagamento = infracao.situacaoPagamento();
					// read infracao.placa
					infracaoPlaca = infracao.getPlaca();
					// read infracao.situacaoPagamentoAguardando()
					infracaoSituacaoPagamentoAguardando = infracao.situacaoPagamentoAguardando();
					// read infracao.dataInfracaoFormatada()
					infracaoDataInfracaoFormatada = infracao.dataInfracaoFormatada();
					// read infracao.horaInfracao
					infracaoHoraInfracao = infracao.getHoraInfracao();
					// read infracao.localOcorrenciaInfracao
					infracaoLocalOcorrenciaInfracao = infracao.getLocalOcorrenciaInfracao();
				}
				// Local bits record the awaiting outcome: 0x8 when true, 0x4 when false.
				if((dirtyFlags & 0x3L) != 0) {
					if(infracaoSituacaoPagamentoAguardando) {
							dirtyFlags |= 0x8L;
					}
					else {
							dirtyFlags |= 0x4L;
					}
				}
		// read infracao.situacaoPagamentoAguardando() ? "bold|italic" : "normal"
		infracaoSituacaoPagamentoAguardandoBold = infracaoSituacaoPagamentoAguardando ? "bold|italic" : "normal";
			}
		if ((dirtyFlags & 0x3L) != 0) {
			TextViewBindingAdapter.setText(this.dataTextView, infracaoDataInfracaoFormatada);
			TextViewBindingAdapter.setText(this.horaTextView, infracaoHoraInfracao);
			TextViewBindingAdapter.setText(this.localTextView, infracaoLocalOcorrenciaInfracao);
			TextViewBindingAdapter.setText(this.placaTextView, infracaoPlaca);
			TextViewBindingAdapter.setText(this.situacaoTextView, infracaoSituacaoPagamento);
			// The style string goes to TextViewExtensionsKt.setTextStyle after the text is set.
			// Example: situacaoPagamentoAguardando() true gives "bold|italic".
			TextViewExtensionsKt.setTextStyle(this.situacaoTextView, infracaoSituacaoPagamentoAguardandoBold);
		}

			}

}
