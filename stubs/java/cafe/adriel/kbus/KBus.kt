/*
 * Stand-in for KBus (not served here): a small event bus over RxJava2. Each subscriber's subscriptions
 * are kept together so that unsubscribe disposes them all.
 */
package cafe.adriel.kbus

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

object KBus {

    val publishSubject: PublishSubject<Any> = PublishSubject.create()

    val disposables = mutableMapOf<Any, CompositeDisposable>()

    fun post(event: Any) {
        publishSubject.onNext(event)
    }

    inline fun <reified T : Any> subscribe(subscriber: Any, noinline callback: (T) -> Unit) {
        val disposable = publishSubject.ofType(T::class.java).subscribe { callback(it) }
        disposables.getOrPut(subscriber) { CompositeDisposable() }.add(disposable)
    }

    fun unsubscribe(subscriber: Any) {
        disposables.remove(subscriber)?.dispose()
    }
}
