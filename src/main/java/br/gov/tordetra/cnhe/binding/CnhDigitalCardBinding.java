/*
 * Binds a CNHDigital item into a card: the tarja text, colours and background, the formatted CPF,
 * the detail text colour and the card background. setCnhDigital sets bit 0x1 in mDirtyFlags and
 * asks for a rebind, while invalidateAll sets 0x2. executeBindings takes and clears those bits
 * under the object lock, reads each value from the item once and pushes it into the views. The
 * constructor maps six views, clears their tags and calls invalidateAll, so the first pass of
 * executeBindings rebinds every view.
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

public class CnhDigitalCardBinding extends AbstractCnhDigitalBinding  {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No views are looked up by id, so every one of the six slots is filled from its binding tag.
     */
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final android.widget.LinearLayout cardLayout;

    // dirty flag
    private  long mDirtyFlags = -1;

    public CnhDigitalCardBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a six-slot array read by the private constructor as: 0 card view, 1
        // card layout, 2 detail text, 3 tarja image, 4 CPF text, 5 tarja text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
	@Override
	public boolean setVariable(int variableId, Object variable)  {
        // Returns true only for BR.item. A value that is not a CNHDigital makes the cast throw
        // ClassCastException, while null is accepted and passed on.
        boolean variableSet = true;
        if (BR.item == variableId) {
            setCnhDigital((br.gov.tordetra.cnhe.entities.CNHDigital) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work while any bit set by setCnhDigital or invalidateAll has not yet
        // been cleared by executeBindings.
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
            // Replaces rather than ORs the flags, but 0x2 alone still passes every 0x3 check in
            // executeBindings and rebinds all views.
            mDirtyFlags = 0x2L;
        }
	requestRebind();
    }

	private CnhDigitalCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
	    super(bindingComponent, root, 0
		, (android.widget.ImageView) bindings[3]
		, (androidx.cardview.widget.CardView) bindings[0]
		, (androidx.appcompat.widget.AppCompatTextView) bindings[5]
		, (androidx.appcompat.widget.AppCompatTextView) bindings[4]
		, (androidx.appcompat.widget.AppCompatTextView) bindings[2]
		);
		
		// Clear the tags mapBindings read to find these views. Slot 1, the inner card layout, has
		// no public field and is kept privately here.
		this.tarjaImageView.setTag(null);
		this.cardView.setTag(null);
		this.tarjaTextView.setTag(null);
		this.cpfTextView.setTag(null);
		this.cardLayout = (android.widget.LinearLayout) bindings[1];
		this.cardLayout.setTag(null);
		this.detalheTextView.setTag(null);
		// Stores this binding on the root view so DataBindingUtil.getBinding can return it later.
		setRootTag(root);
		invalidateAll();
    }
    public void setCnhDigital(br.gov.tordetra.cnhe.entities.CNHDigital cnhDigital) {
        // The field is written before the flag so that the scheduled executeBindings reads the new
        // item.
        this.cnhDigital = cnhDigital;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of BR.item on this binding hear the change. requestRebind then schedules
        // executeBindings rather than running it inline.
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
		// Copy and clear under the same lock the setters use, so bits set during this pass are
		// kept for the next one instead of being lost.
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
            // localize variables for thread safety
	        // cnhDigital
	        br.gov.tordetra.cnhe.entities.CNHDigital cnhDigital = this.cnhDigital;
			// cnhDigital.background()
		int cnhDigitalBackground = 0;
			// cnhDigital.textColorStatus()
		int cnhDigitalTextColorStatus = 0;
			// cnhDigital.textColor()
		int cnhDigitalTextColor = 0;
			// cnhDigital.backgroundStatus()
		int cnhDigitalBackgroundStatus = 0;
			// cnhDigital.obterCpfFormatado()
		java.lang.String cnhDigitalObterCpfFormatado = null;
		Drawable cnhDigitalBackgroundAndroidDrawableCDigitalCardBackground = null;
		int tarjaTextColor = 0;
		int cnhDigitalTextColorInt = 0;
			// cnhDigital.baixada
		boolean cnhDigitalBaixada = false;
			// cnhDigital.removida
		boolean cnhDigitalRemovida = false;
		ColorDrawable cnhDigitalBackgroundAndroidDrawableBackgroundStatus = null;
			// cnhDigital.textoTarja
		java.lang.String cnhDigitalTextoTarja = null;
		int tarjaImageViewVisibility = 0;

		if ((dirtyFlags & 0x3L) != 0) {
						
				// With a null item every resource id stays 0, both strings stay null and removida
				// and baixada stay false, and these defaults still go through the ContextCompat
				// lookups below.
				if (cnhDigital != null) {
					// read cnhDigital.background()
					cnhDigitalBackground = cnhDigital.background();
					// read cnhDigital.textColorStatus()
					cnhDigitalTextColorStatus = cnhDigital.textColorStatus();
					// read cnhDigital.textColor()
					cnhDigitalTextColor = cnhDigital.textColor();
					// read cnhDigital.backgroundStatus()
					cnhDigitalBackgroundStatus = cnhDigital.backgroundStatus();
					// read cnhDigital.obterCpfFormatado()
					cnhDigitalObterCpfFormatado = cnhDigital.obterCpfFormatado();
					// read cnhDigital.textoTarja
					cnhDigitalTextoTarja = cnhDigital.getTextoTarja();
					// read cnhDigital.removida
					cnhDigitalRemovida = cnhDigital.getRemovida();
				}
				// Records the removida outcome in the local copy: 0x8 when removed, 0x4 otherwise.
				// The next block is keyed on 0x4.
				if((dirtyFlags & 0x3L) != 0) {
					if(cnhDigitalRemovida) {
							dirtyFlags |= 0x8L;
					}
					else {
							dirtyFlags |= 0x4L;
					}
				}
			// read ContextCompat.getDrawable(root.getContext(), cnhDigital.background())
			cnhDigitalBackgroundAndroidDrawableCDigitalCardBackground = ContextCompat.getDrawable(getRoot().getContext(), cnhDigitalBackground);
			// read ContextCompat.getColor(root.getContext(), cnhDigital.textColorStatus())
			tarjaTextColor = ContextCompat.getColor(getRoot().getContext(), cnhDigitalTextColorStatus);
			// read ContextCompat.getColor(root.getContext(), cnhDigital.textColor())
			cnhDigitalTextColorInt = ContextCompat.getColor(getRoot().getContext(), cnhDigitalTextColor);
			// read ContextCompat.getColor(root.getContext(), cnhDigital.backgroundStatus()) as a drawable
			cnhDigitalBackgroundAndroidDrawableBackgroundStatus = Converters.convertColorToDrawable(ContextCompat.getColor(getRoot().getContext(), cnhDigitalBackgroundStatus));
			}

		// baixada is only read when the CNH is not removida
		if ((dirtyFlags & 0x4L) != 0) {

				if (cnhDigital != null) {
					// read cnhDigital.baixada
					cnhDigitalBaixada = cnhDigital.getBaixada();
				}
			if((dirtyFlags & 0x4L) != 0) {
				if(cnhDigitalBaixada) {
						dirtyFlags |= 0x20L;
				}
				else {
						dirtyFlags |= 0x10L;
				}
			}
			// Worked example: removida false and baixada true sets 0x4, then 0x20, and gives GONE;
			// both false gives VISIBLE. With removida true the 0x4 block is skipped, and the check
			// below forces GONE.
			tarjaImageViewVisibility = cnhDigitalBaixada ? View.GONE : View.VISIBLE;
		}
		if ((dirtyFlags & 0x3L) != 0) {
			if (cnhDigitalRemovida) {
				tarjaImageViewVisibility = View.GONE;
			}
		}
		else {
			tarjaImageViewVisibility = View.VISIBLE;
		}
		// All view setters run together whenever bit 0x1 or 0x2 was set. The tarja uses the status
		// colours, while the CPF and detail texts share the resolved textColor.
		if ((dirtyFlags & 0x3L) != 0) {
			this.tarjaImageView.setVisibility(tarjaImageViewVisibility);
			// Converters.convertColorToDrawable wraps the resolved colour int in a ColorDrawable
			// so it can serve as a background.
			ViewBindingAdapter.setBackground(this.tarjaTextView, cnhDigitalBackgroundAndroidDrawableBackgroundStatus);
			TextViewBindingAdapter.setText(this.tarjaTextView, cnhDigitalTextoTarja);
			this.tarjaTextView.setTextColor(tarjaTextColor);
			this.cpfTextView.setTextColor(cnhDigitalTextColorInt);
			this.cpfTextView.setText(cnhDigitalObterCpfFormatado);
			ViewBindingAdapter.setBackground(this.cardLayout, cnhDigitalBackgroundAndroidDrawableCDigitalCardBackground);
			this.detalheTextView.setTextColor(cnhDigitalTextColorInt);
		}

			}

}
