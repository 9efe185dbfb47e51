// Stands in for LastAdapter (com.github.nitrico.lastadapter), a list-adapter library that no
// registry here serves: a small RecyclerView adapter that inflates each row's binding layout and
// sets the item into the binding variable.
package com.github.nitrico.lastadapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * List changes are not watched here, unlike the library's adapter, which listens to an
 * ObservableList and notifies itself, so with this stub a host must call the notify methods after
 * changing the list.
 */
class LastAdapter(private val list: List<Any>, private val variable: Int) : RecyclerView.Adapter<Holder<ViewDataBinding>>() {

    private var handler: TypeHandler? = null
    private val types = HashMap<Int, AbsType<*>>()

    fun handler(handler: TypeHandler): LastAdapter {
        this.handler = handler
        return this
    }

    fun into(recyclerView: RecyclerView): LastAdapter {
        recyclerView.adapter = this
        return this
    }

    override fun getItemCount(): Int = list.size

    override fun getItemViewType(position: Int): Int {
        val item = list[position]
        val type = handler?.getItemType(item, position)
            ?: throw RuntimeException("No type for ${item.javaClass.name} at position $position")
        types[type.layout] = type
        return type.layout
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder<ViewDataBinding> {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), viewType, parent, false)
        val holder = Holder(binding)
        @Suppress("UNCHECKED_CAST")
        val type = types[viewType] as AbsType<ViewDataBinding>
        type.clickAction?.let { action -> binding.root.setOnClickListener { action(holder) } }
        return holder
    }

    override fun onBindViewHolder(holder: Holder<ViewDataBinding>, position: Int) {
        holder.binding.setVariable(variable, list[position])
        holder.binding.executePendingBindings()
    }
}
