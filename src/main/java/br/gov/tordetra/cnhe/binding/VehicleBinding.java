/*
 * Abstract vehicle binding that keeps the textMarcaModelo, textPlaca and textRenavam views and a
 * VeiculosResponse that subclasses assign.
 */
package br.gov.tordetra.cnhe.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import br.gov.tordetra.cnhe.service.VeiculosResponse;

public abstract class VehicleBinding extends ViewDataBinding {

    /**
     * Written by subclasses and read by getVehicle; null until a vehicle is set.
     */
    protected VeiculosResponse mVehicle;

    public final AppCompatTextView textMarcaModelo;
    public final AppCompatTextView textPlaca;
    public final AppCompatTextView textRenavam;

    /**
     * The view arguments arrive already resolved from the subclass's mapped bindings array. The
     * text views must be non-null, because the subclass calls setTag on them.
     */
    protected VehicleBinding(final Object _bindingComponent, final View _root, final int _localFieldCount
            , final View bottomSeparator
            , final LinearLayout container
            , final AppCompatTextView textMarcaModelo
            , final AppCompatTextView textPlaca
            , final AppCompatTextView textRenavam
            , final ImageView setaImageView
    ) {
        super(_bindingComponent, _root, _localFieldCount
        );

        this.textMarcaModelo = textMarcaModelo;
        this.textPlaca = textPlaca;
        this.textRenavam = textRenavam;
    }
    public VeiculosResponse getVehicle() {
        return this.mVehicle;
    }


}
