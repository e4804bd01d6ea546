/*
 * An OkHttp Dns that caches answers per host. A live cache entry is returned at once. Otherwise
 * the resolvers are asked in order and the first non-empty answer wins, with Dns.SYSTEM as the
 * last resort. Whichever answer is used is cached.
 */
package com.privetia.app.utils

import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

/**
 * 依次询问多个 DNS-over-HTTPS 解析器，结果缓存 [ttlMs]，都失败时退回系统解析。
 * 私有地址与 localhost 不走 DoH（DnsOverHttps 拒绝解析），同样退回系统解析。
 */
class MultiDnsOverHttpsWithCache(
    bootstrapClient: OkHttpClient,
    private val ttlMs: Long = 10 * 60 * 1000L
) : Dns {
    private val resolvers = listOf(
        "https://dns.google/dns-query",
        "https://cloudflare-dns.com/dns-query",
        "https://dns.alidns.com/dns-query"
    ).map { DnsOverHttps.Builder().client(bootstrapClient).url(it.toHttpUrl()).build() }

    private val cache = ConcurrentHashMap<String, Pair<Long, List<InetAddress>>>()

    override fun lookup(hostname: String): List<InetAddress> {
        // Each entry holds its expiry time. The default ttlMs is 600000 ms, ten minutes.
        cache[hostname]?.takeIf { it.first > System.currentTimeMillis() }?.let { return it.second }
        val addresses = resolvers.firstNotNullOfOrNull { resolver ->
            runCatching { resolver.lookup(hostname) }.getOrNull()?.takeIf { it.isNotEmpty() }
        } ?: Dns.SYSTEM.lookup(hostname)
        cache[hostname] = System.currentTimeMillis() + ttlMs to addresses
        return addresses
    }
}
