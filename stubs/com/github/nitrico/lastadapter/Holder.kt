// Stands in for LastAdapter's Holder (com.github.nitrico.lastadapter, a list-adapter library that
// no registry here serves): a row's view holder, giving access to its binding.
package com.github.nitrico.lastadapter

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class Holder<B : ViewDataBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)
