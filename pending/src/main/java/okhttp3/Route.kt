/*
 * Holds one connection path, made of an address, a proxy and a resolved socket address, with
 * equality and hashing over all three fields.
 */
package okhttp3

import java.net.InetSocketAddress
import java.net.Proxy

class Route(
    val address: Address,
    val proxy: Proxy,
    val socketAddress: InetSocketAddress
) {

    /**
     * True only when the address has an sslSocketFactory and the proxy is of type HTTP; a SOCKS or
     * DIRECT proxy gives false.
     */
    fun requiresTunnel(): Boolean {
        return address.sslSocketFactory != null && proxy.type() == Proxy.Type.HTTP
    }

    override
    fun equals(other: Any?): Boolean {
        if (other is Route) {
            val route = other
            return (route.address == address
                    && route.proxy == proxy
                    && route.socketAddress == socketAddress)
        }
        return false
    }

    override
    fun hashCode(): Int {
        var result = 17
        result = 31 * result + address.hashCode()
        result = 31 * result + proxy.hashCode()
        result = 31 * result + socketAddress.hashCode()
        return result
    }

    override
    fun toString(): String {
        return "Route{$socketAddress}"
    }
}
