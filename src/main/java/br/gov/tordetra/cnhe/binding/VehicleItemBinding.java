/*
 * Binds one VeiculosResponse to a list item layout. setVehicle, or setVariable with BR.item,
 * stores the vehicle, sets a dirty bit and requests a rebind. executeBindings later copies
 * marcaModelo, placa and codigoRenavam into the text views and shows or hides docBaixadoLayout.
 * Dirty bit 0x1 means the vehicle changed and 0x2 means invalidateAll was called; either one makes
 * executeBindings refresh every view. The flags are read and cleared under this object's monitor,
 * so a change that arrives during a pass schedules another.
 */
package br.gov.tordetra.cnhe.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import br.gov.tordetra.cnhe.BR;
import br.gov.tordetra.cnhe.R;

public class VehicleItemBinding extends VehicleBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views without a binding tag are found by id. Their indexes 5 to 7 follow the tagged
        // views at 0 to 4, giving eight slots in all.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 5);
        sViewsWithIds.put(R.id.setaImageView, 6);
        sViewsWithIds.put(R.id.bottom_separator, 7);
    }
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final LinearLayout docBaixadoLayout;

    // status bit flags
    private long mDirtyFlags = -1L;
    
    public VehicleItemBinding(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Eight slots: the root at 0, the three text views at 1 to 3, docBaixadoLayout at 4, and
        // the id-mapped views at 5 to 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private VehicleItemBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.view.View) bindings[7]
                , (android.widget.LinearLayout) bindings[5]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
                , (android.widget.ImageView) bindings[6]
        );
        // Clears the binding tags that mapBindings used to find the tagged views.
        this.textMarcaModelo.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.docBaixadoLayout = (LinearLayout) bindings[4];
        this.docBaixadoLayout.setTag(null);
        this.textPlaca.setTag(null);
        this.textRenavam.setTag(null);
        setRootTag(root);
        // Requests the first pass, so the views are filled even if no vehicle is ever set.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Does the actual work to bind the UI components to the data model.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes a snapshot of the flags and clears them in one step. Bits that a concurrent
            // setVehicle sets afterwards are not lost and trigger a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final br.gov.tordetra.cnhe.service.VeiculosResponse vehicle = mVehicle;
        final java.lang.String vehicleCodigoRenavam;
        java.lang.Boolean vehicleIsDocBaixado;
        final int docBaixadoVisibility;
        final java.lang.String vehicleMarcaModelo;
        final java.lang.String vehiclePlaca;

        // Both 0x1 and 0x2 lead here. With neither bit set, the views are left as they are.
        if ((dirtyFlags & 0x3L) != 0) {



                if (vehicle != null) {
                    // read vehicle.codigoRenavam
                    vehicleCodigoRenavam = vehicle.getCodigoRenavam();
                    // read vehicle.isDocBaixado()
                    vehicleIsDocBaixado = vehicle.isDocBaixado();
                    // read vehicle.marcaModelo
                    vehicleMarcaModelo = vehicle.getMarcaModelo();
                    // read vehicle.placa
                    vehiclePlaca = vehicle.getPlaca();
                }
                else {
                    // A null vehicle clears all three texts.
                    vehicleCodigoRenavam = null;
                    vehicleIsDocBaixado = null;
                    vehicleMarcaModelo = null;
                    vehiclePlaca = null;
                }
            // read ViewDataBinding.safeUnbox(vehicle.isDocBaixado())
            final boolean vehicleIsDocBaixadoUnboxed = ViewDataBinding.safeUnbox(vehicleIsDocBaixado);


            // Records the chosen visibility branch in the local copy only: 0x8 for true, 0x4 for
            // false.
            if((dirtyFlags & 0x3L) != 0) {
                if(vehicleIsDocBaixadoUnboxed) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            // safeUnbox turned a null Boolean into false. So true gives VISIBLE, while false, null
            // or a null vehicle gives GONE, which also removes the layout's space.
            docBaixadoVisibility = vehicleIsDocBaixadoUnboxed
            ? View.VISIBLE
            : View.GONE;

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textMarcaModelo, vehicleMarcaModelo);
                this.docBaixadoLayout.setVisibility(docBaixadoVisibility);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textPlaca, vehiclePlaca);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textRenavam, vehicleCodigoRenavam);
        }
    }
    /**
     * Sets the given variable to the given value.
     *
     * @param variableId The variable identifier to set.
     * @param variable The variable value to set.
     *
     * @return {@code true} if the variable value was set.  This will be {@code false} if there was no
     * variable with the given name in the {@link DataBindingComponent} bound with this Binding.
     * A value of {@code false} does not indicate that this Binding uses a variable with the given
     * {@code variableId}.
     */
    @Override
    public boolean setVariable(final int variableId , @Nullable final Object variable)  {
        boolean variableSet = true;
        // Only BR.item is recognised; a value of another type throws ClassCastException at this
        // cast.
        if (BR.item == variableId) {
            setVehicle((br.gov.tordetra.cnhe.service.VeiculosResponse) variable);
        }
        else {
            // Other ids return false, so the caller knows this binding has no such variable.
            variableSet = false;
        }
            return variableSet;
    }


    public void setVehicle(@Nullable final br.gov.tordetra.cnhe.service.VeiculosResponse vehicle) {
        this.mVehicle = vehicle;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that item changed, before the views are rebuilt.
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    /**
     * Lets you know if there are bindings pending, such as within data bindings or a nested fragment.
     *
     * @return True if the bindings will execute immediately on a call to {@link #executeBindings()}.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Immediate request for all the bindings to be executed.
     */
    public void invalidateAll() {
        synchronized(this) {
            // mDirtyFlags starts at -1. This overwrite to 0x2 drops a pending 0x1, which 0x2
            // already covers because either bit refreshes every view.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
