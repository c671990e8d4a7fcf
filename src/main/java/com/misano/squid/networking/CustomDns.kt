/*
 * Resolves hostnames for OkHttp on an RxJava I/O thread, giving up after six seconds and returning
 * an empty list instead of throwing when resolution fails or times out.
 */
package com.misano.squid.networking

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.Dns

class CustomDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        try {
            // A timeout or lookup error becomes an empty array, so blockingGet normally returns
            // rather than throws.
            return Single.fromCallable {
                InetAddress.getAllByName(hostname)
            }
                .timeout(6, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .onErrorReturnItem(emptyArray())
                .doOnError { }
                .blockingGet().toList()
        } catch (e: Exception) {
            return emptyList()
        }
    }
}
