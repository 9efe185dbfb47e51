/*
 * Binds a CRLVDigital item into a vehicle card: placa and veiculo text, a status label with its
 * own background, the card background, and two status images whose visibility comes from the
 * item's atualizavel, removido and baixado flags. setCrlvDigital sets dirty bit 0x1 and
 * invalidateAll sets 0x2. executeBindings takes the bits under the lock, reads the item once and
 * updates every bound view when either bit is present. The derived bits 0x4 to 0x200 exist only in
 * the local copy during one pass and decide which extra getters are read.
 */
package br.gov.tordetra.cnhe.binding;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import br.gov.tordetra.cnhe.BR;
import br.gov.tordetra.cnhe.R;

public class CrlvDigitalCardBinding extends AbstractCrlvDigitalBinding  {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // container and compartilhadoImageView are located by id into slots 7 and 8. They carry no
        // binding tag, so the constructor clears none on them.
        sViewsWithIds.put(R.id.container, 7);
        sViewsWithIds.put(R.id.compartilhadoImageView, 8);
    }

    // views
    private final android.widget.LinearLayout cardLayout;
    private final androidx.appcompat.widget.AppCompatTextView statusTextView;

    // dirty flag
    private  long mDirtyFlags = -1;

    public CrlvDigitalCardBinding(DataBindingComponent bindingComponent, View root) {
        // Nine slots: 0 card view, 1 card layout, 2 veiculo text, 3 atualizado image, 4 status
        // image, 5 placa text, 6 status text, 7 container, 8 compartilhado image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
	@Override
	public boolean setVariable(int variableId, Object variable)  {
        // Returns true only for BR.item. A non-CRLVDigital value throws ClassCastException in the
        // cast, while null is passed through.
        boolean variableSet = true;
        if (BR.item == variableId) {
            setCrlvDigital((br.gov.tordetra.cnhe.entities.CRLVDigital) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public boolean hasPendingBindings() {
        // Any bit not yet cleared by executeBindings counts as pending work.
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
            // Overwrites the flags with 0x2, which every 0x3 check below accepts, so the next pass
            // rebinds all views.
            mDirtyFlags = 0x2L;
        }
	requestRebind();
    }

	private CrlvDigitalCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
	    super(bindingComponent, root, 0
		, (android.widget.ImageView) bindings[4]
		, (androidx.cardview.widget.CardView) bindings[0]
		, (android.widget.ImageView) bindings[8]
		, (android.widget.LinearLayout) bindings[7]
		, (androidx.appcompat.widget.AppCompatTextView) bindings[5]
		, (android.widget.ImageView) bindings[3]
		, (androidx.appcompat.widget.AppCompatTextView) bindings[2]
		);
		
		// Clear the tags on the seven views found by tag. cardLayout and statusTextView, slots 1
		// and 6, are reachable only through this class's private fields.
		this.statusImageView.setTag(null);
		this.cardView.setTag(null);
		this.cardLayout = (android.widget.LinearLayout) bindings[1];
		this.cardLayout.setTag(null);
		this.statusTextView = (androidx.appcompat.widget.AppCompatTextView) bindings[6];
		this.statusTextView.setTag(null);
		this.placaTextView.setTag(null);
		this.atualizadoImageView.setTag(null);
		this.veiculoTextView.setTag(null);
		// Registers this binding on the root view, then forces the first full bind.
		setRootTag(root);
		invalidateAll();
    }
    public void setCrlvDigital(br.gov.tordetra.cnhe.entities.CRLVDigital crlvDigital) {
        // Store, mark 0x1, notify observers of BR.item, then schedule executeBindings. The field
        // is written first so the rebind sees the new item.
        this.crlvDigital = crlvDigital;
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
			// The copy-and-clear shares the lock with the setters, so a change made meanwhile
			// keeps its bit for the next pass.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
            // localize variables for thread safety
	        // crlvDigital
	        br.gov.tordetra.cnhe.entities.CRLVDigital crlvDigital = this.crlvDigital;
			// crlvDigital.background()
		int crlvDigitalBackground = 0;
			// crlvDigital.placa
		java.lang.String crlvDigitalPlaca = null;
		Drawable crlvDigitalBackgroundAndroidDrawableStatusContainerBackground = null;
			// crlvDigital.atualizavel
		boolean crlvDigitalAtualizavel = false;
			// crlvDigital.removido, later also true when crlvDigital.baixado
		boolean crlvDigitalRemovido = false;
			// crlvDigital.textStatus()
		java.lang.CharSequence crlvDigitalTextStatus = null;
			// crlvDigital.textColor()
		int crlvDigitalTextColor = 0;
			// crlvDigital.backgroundStatus()
		int crlvDigitalBackgroundStatus = 0;
			// crlvDigital.veiculo
		java.lang.String crlvDigitalVeiculo = null;
		int crlvDigitalTextColorInt = 0;
		ColorDrawable crlvDigitalBackgroundAndroidDrawableBackgroundStatus = null;
			// crlvDigital.baixado
		boolean crlvDigitalBaixado = false;
		int atualizadoImageViewVisibility = 0;
		int removidoOuBaixadoVisibility = 0;

		if ((dirtyFlags & 0x3L) != 0) {
						
				// A null item leaves every id at 0, every string null and all three booleans
				// false, and those defaults still go through ContextCompat below.
				if (crlvDigital != null) {
					// read crlvDigital.background()
					crlvDigitalBackground = crlvDigital.background();
					// read crlvDigital.placa
					crlvDigitalPlaca = crlvDigital.getPlaca();
					// read crlvDigital.atualizavel
					crlvDigitalAtualizavel = crlvDigital.getAtualizavel();
					// read crlvDigital.removido
					crlvDigitalRemovido = crlvDigital.getRemovido();
					// read crlvDigital.textStatus()
					crlvDigitalTextStatus = crlvDigital.textStatus();
					// read crlvDigital.textColor()
					crlvDigitalTextColor = crlvDigital.textColor();
					// read crlvDigital.backgroundStatus()
					crlvDigitalBackgroundStatus = crlvDigital.backgroundStatus();
					// read crlvDigital.veiculo
					crlvDigitalVeiculo = crlvDigital.getVeiculo();
				}
				// Local bits record atualizavel: 0x200 when true, 0x100 when false. The baixado
				// read further down runs only on 0x100.
				if((dirtyFlags & 0x3L) != 0) {
					if(crlvDigitalAtualizavel) {
							dirtyFlags |= 0x200L;
					}
					else {
							dirtyFlags |= 0x100L;
					}
				}
			// Local bits record removido: 0x80 when true, 0x40 when false.
			if((dirtyFlags & 0x3L) != 0) {
				if(crlvDigitalRemovido) {
						dirtyFlags |= 0x80L;
				}
				else {
						dirtyFlags |= 0x40L;
				}
			}
			// read ContextCompat.getDrawable(root.getContext(), crlvDigital.background())
			crlvDigitalBackgroundAndroidDrawableStatusContainerBackground = ContextCompat.getDrawable(getRoot().getContext(), crlvDigitalBackground);
			// Computed from removido alone, before baixado is merged in below, so a CRLV that is
			// baixado but not removido leaves atualizadoImageView GONE.
			atualizadoImageViewVisibility = crlvDigitalRemovido ? View.VISIBLE : View.GONE;
			// read ContextCompat.getColor(root.getContext(), crlvDigital.textColor())
			crlvDigitalTextColorInt = ContextCompat.getColor(getRoot().getContext(), crlvDigitalTextColor);
			// read ContextCompat.getColor(root.getContext(), crlvDigital.backgroundStatus()) as a drawable
			crlvDigitalBackgroundAndroidDrawableBackgroundStatus = Converters.convertColorToDrawable(ContextCompat.getColor(getRoot().getContext(), crlvDigitalBackgroundStatus));
			}

		// baixado is only read when the CRLV is not atualizavel
		if ((dirtyFlags & 0x100L) != 0) {

				if (crlvDigital != null) {
					// read crlvDigital.baixado
					crlvDigitalBaixado = crlvDigital.getBaixado();
				}
			// baixado sets 0x8 and otherwise 0x4. On 0x4 the next block reads removido from the
			// item again.
			if((dirtyFlags & 0x100L) != 0) {
				if(crlvDigitalBaixado) {
						dirtyFlags |= 0x8L;
				}
				else {
						dirtyFlags |= 0x4L;
				}
			}
		}
		if ((dirtyFlags & 0x4L) != 0) {

				if (crlvDigital != null) {
					// read crlvDigital.removido
					crlvDigitalRemovido = crlvDigital.getRemovido();
				}
			if((dirtyFlags & 0x3L) != 0) {
				if(crlvDigitalRemovido) {
						dirtyFlags |= 0x80L;
				}
				else {
						dirtyFlags |= 0x40L;
				}
			}
		}
		// Worked example for statusImageView: with atualizavel true it is VISIBLE whatever else
		// holds. With atualizavel false, removido false and baixado true, removido becomes true
		// here, 0x20 is set and the result is GONE. With all three false, 0x10 is set and the
		// result is VISIBLE.
		if ((dirtyFlags & 0x100L) != 0) {

				if (crlvDigitalBaixado) {
					crlvDigitalRemovido = true;
				}
			if((dirtyFlags & 0x100L) != 0) {
				if(crlvDigitalRemovido) {
						dirtyFlags |= 0x20L;
				}
				else {
						dirtyFlags |= 0x10L;
				}
			}
			removidoOuBaixadoVisibility = crlvDigitalRemovido ? View.GONE : View.VISIBLE;
		}
		if ((dirtyFlags & 0x3L) != 0) {
			// When atualizavel is true, removidoOuBaixadoVisibility is never computed and stays 0,
			// but the VISIBLE branch is taken anyway.
			int statusImageViewVisibility = crlvDigitalAtualizavel ? View.VISIBLE : removidoOuBaixadoVisibility;
			this.statusImageView.setVisibility(statusImageViewVisibility);
			// The status, placa and veiculo texts all share one resolved textColor, while the
			// status label and card get separate backgrounds.
			ViewBindingAdapter.setBackground(this.cardLayout, crlvDigitalBackgroundAndroidDrawableStatusContainerBackground);
			ViewBindingAdapter.setBackground(this.statusTextView, crlvDigitalBackgroundAndroidDrawableBackgroundStatus);
			TextViewBindingAdapter.setText(this.statusTextView, crlvDigitalTextStatus);
			this.statusTextView.setTextColor(crlvDigitalTextColorInt);
			TextViewBindingAdapter.setText(this.placaTextView, crlvDigitalPlaca);
			this.placaTextView.setTextColor(crlvDigitalTextColorInt);
			this.atualizadoImageView.setVisibility(atualizadoImageViewVisibility);
			TextViewBindingAdapter.setText(this.veiculoTextView, crlvDigitalVeiculo);
			this.veiculoTextView.setTextColor(crlvDigitalTextColorInt);
		}

			}

}
