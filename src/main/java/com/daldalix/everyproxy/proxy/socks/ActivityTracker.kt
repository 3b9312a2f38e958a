package com.daldalix.everyproxy.proxy.socks

import io.netty.buffer.ByteBuf
import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelPromise
import java.util.concurrent.atomic.AtomicLong

/**
 * Counts the bytes relayed for every SOCKS client. It sits in each client channel once the
 * handshake is done: what the client sends goes on to the remote server (sent), what is written
 * back to the client came from it (received). The service's timer drains both counters.
 */
@ChannelHandler.Sharable
class ActivityTracker : ChannelDuplexHandler() {
    companion object {
        val INSTANCE = ActivityTracker()
    }

    val bytesSentCounter = AtomicLong()
    val bytesReceivedCounter = AtomicLong()

    override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
        if (msg is ByteBuf) {
            bytesSentCounter.addAndGet(msg.readableBytes().toLong())
        }
        ctx.fireChannelRead(msg)
    }

    override fun write(ctx: ChannelHandlerContext, msg: Any, promise: ChannelPromise) {
        if (msg is ByteBuf) {
            bytesReceivedCounter.addAndGet(msg.readableBytes().toLong())
        }
        ctx.write(msg, promise)
    }
}
