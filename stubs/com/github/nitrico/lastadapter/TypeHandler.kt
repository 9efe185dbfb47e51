// Stands in for LastAdapter's TypeHandler (com.github.nitrico.lastadapter, a list-adapter library
// that no registry here serves): picks the row type of each item.
package com.github.nitrico.lastadapter

interface TypeHandler {
    fun getItemType(item: Any, position: Int): AbsType<*>?
}
