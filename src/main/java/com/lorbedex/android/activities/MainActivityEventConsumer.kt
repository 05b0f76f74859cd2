/*
 * Adapts a Kotlin function to RxJava's Consumer by forwarding each accepted item.
 */
package com.lorbedex.android.activities

import io.reactivex.functions.Consumer

class MainActivityEventConsumer(private val function: (Any?) -> Unit) : Consumer<Any> {
    override fun accept(o: Any) {
        function.invoke(o)
    }
}
