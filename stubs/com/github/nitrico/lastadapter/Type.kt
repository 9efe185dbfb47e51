// Stands in for LastAdapter's AbsType and Type (com.github.nitrico.lastadapter, a list-adapter
// library that no registry here serves): a row type is a binding layout plus its click callback.
package com.github.nitrico.lastadapter

import androidx.databinding.ViewDataBinding

abstract class AbsType<B : ViewDataBinding>(val layout: Int) {
    internal var clickAction: ((Holder<B>) -> Unit)? = null
}

/**
 * Only a click callback is kept, whereas the library's Type also takes onCreate, onBind and
 * onRecycle callbacks.
 */
class Type<B : ViewDataBinding>(layout: Int) : AbsType<B>(layout) {

    fun onClick(action: (Holder<B>) -> Unit): Type<B> {
        clickAction = action
        return this
    }
}
