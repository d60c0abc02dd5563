package nativeload

import java.util.concurrent.atomic.AtomicReference

interface LoadObserver

object LoadObservers {
    @JvmField
    val observers = AtomicReference<Array<LoadObserver>?>(null)
}
