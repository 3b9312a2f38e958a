/*
 * Handles each accepted SOCKS client on Netty. initChannel puts the version-detecting
 * SocksPortUnificationServerHandler in front of a SocksServerHandler, which answers the handshake
 * messages the decoders produce. For SOCKS5, each answer adds the decoder for the client's next
 * message at the head of the pipeline, so messages arrive as initial request, then password login
 * if one is needed, then command. On CONNECT the handler opens an outbound channel on the client's
 * event loop and sends the reply. It then removes itself and joins the two channels with a pair of
 * RelayHandlers, with the shared ActivityTracker on the client side.
 */
package com.daldalix.everyproxy.proxy.socks

import io.netty.bootstrap.Bootstrap
import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import io.netty.channel.ChannelInitializer
import io.netty.channel.ChannelOption
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioSocketChannel
import io.netty.handler.codec.socksx.SocksMessage
import io.netty.handler.codec.socksx.SocksPortUnificationServerHandler
import io.netty.handler.codec.socksx.v4.DefaultSocks4CommandResponse
import io.netty.handler.codec.socksx.v4.Socks4CommandRequest
import io.netty.handler.codec.socksx.v4.Socks4CommandStatus
import io.netty.handler.codec.socksx.v4.Socks4CommandType
import io.netty.handler.codec.socksx.v5.DefaultSocks5CommandResponse
import io.netty.handler.codec.socksx.v5.DefaultSocks5InitialResponse
import io.netty.handler.codec.socksx.v5.DefaultSocks5PasswordAuthResponse
import io.netty.handler.codec.socksx.v5.Socks5AddressType
import io.netty.handler.codec.socksx.v5.Socks5AuthMethod
import io.netty.handler.codec.socksx.v5.Socks5CommandRequest
import io.netty.handler.codec.socksx.v5.Socks5CommandRequestDecoder
import io.netty.handler.codec.socksx.v5.Socks5CommandStatus
import io.netty.handler.codec.socksx.v5.Socks5CommandType
import io.netty.handler.codec.socksx.v5.Socks5InitialRequest
import io.netty.handler.codec.socksx.v5.Socks5PasswordAuthRequest
import io.netty.handler.codec.socksx.v5.Socks5PasswordAuthRequestDecoder
import io.netty.handler.codec.socksx.v5.Socks5PasswordAuthStatus

/**
 * Sets up each accepted SOCKS client: version detection (SOCKS4, 4a and 5), then
 * [SocksServerHandler]. With a username, SOCKS5 clients must log in with username and password;
 * SOCKS4 clients can send only a user id, which must equal the username, and with moreSecure they
 * are refused altogether.
 */
class SocksServerInitializer(
    private val username: String?,
    private val password: String?,
    private val moreSecure: Boolean
) : ChannelInitializer<SocketChannel>() {
    /**
     * Both handlers are new for each channel, because SocksServerHandler changes its own client's
     * pipeline as the handshake goes on.
     */
    override fun initChannel(ch: SocketChannel) {
        ch.pipeline().addLast(SocksPortUnificationServerHandler(), SocksServerHandler(username, password, moreSecure))
    }
}

/**
 * Answers one client's handshake and, on CONNECT, hands the channel to a relay.
 */
internal class SocksServerHandler(
    private val username: String?,
    private val password: String?,
    private val moreSecure: Boolean
) : SimpleChannelInboundHandler<SocksMessage>() {

    override fun channelRead0(ctx: ChannelHandlerContext, msg: SocksMessage) {
        when (msg) {
            is Socks4CommandRequest -> {
                // No username allows everyone. Otherwise SOCKS4 passes only when moreSecure is off
                // and userId equals username: for username "u", userId "u" passes unless
                // moreSecure is set.
                val allowed = username == null || (!moreSecure && msg.userId() == username)
                // Commands other than CONNECT are refused just like a failed login.
                if (!allowed || msg.type() != Socks4CommandType.CONNECT) {
                    closeAfter(ctx, DefaultSocks4CommandResponse(Socks4CommandStatus.REJECTED_OR_FAILED))
                    return
                }
                // The reply lambda is called once the outbound connect has succeeded or failed.
                connect(ctx, msg.dstAddr(), msg.dstPort()) { ok ->
                    DefaultSocks4CommandResponse(if (ok) Socks4CommandStatus.SUCCESS else Socks4CommandStatus.REJECTED_OR_FAILED)
                }
            }
            is Socks5InitialRequest -> {
                if (username == null) {
                    // Added at the head, so the client's next bytes are decoded as a command
                    // request before they reach this handler.
                    ctx.pipeline().addFirst(Socks5CommandRequestDecoder())
                    ctx.writeAndFlush(DefaultSocks5InitialResponse(Socks5AuthMethod.NO_AUTH))
                } else if (msg.authMethods().contains(Socks5AuthMethod.PASSWORD)) {
                    // Decoding the login comes next; its result arrives here as
                    // Socks5PasswordAuthRequest.
                    ctx.pipeline().addFirst(Socks5PasswordAuthRequestDecoder())
                    ctx.writeAndFlush(DefaultSocks5InitialResponse(Socks5AuthMethod.PASSWORD))
                } else {
                    // A username is set but the client offered no password method, so the reply is
                    // UNACCEPTED and the connection closes.
                    closeAfter(ctx, DefaultSocks5InitialResponse(Socks5AuthMethod.UNACCEPTED))
                }
            }
            is Socks5PasswordAuthRequest -> {
                if (msg.username() == username && msg.password() == password) {
                    ctx.pipeline().addFirst(Socks5CommandRequestDecoder())
                    ctx.writeAndFlush(DefaultSocks5PasswordAuthResponse(Socks5PasswordAuthStatus.SUCCESS))
                } else {
                    closeAfter(ctx, DefaultSocks5PasswordAuthResponse(Socks5PasswordAuthStatus.FAILURE))
                }
            }
            is Socks5CommandRequest -> {
                // BIND and UDP ASSOCIATE get COMMAND_UNSUPPORTED, echoing the request's address
                // type.
                if (msg.type() != Socks5CommandType.CONNECT) {
                    closeAfter(ctx, DefaultSocks5CommandResponse(Socks5CommandStatus.COMMAND_UNSUPPORTED, msg.dstAddrType()))
                    return
                }
                connect(ctx, msg.dstAddr(), msg.dstPort()) { ok ->
                    if (ok) DefaultSocks5CommandResponse(Socks5CommandStatus.SUCCESS, msg.dstAddrType(), msg.dstAddr(), msg.dstPort())
                    else DefaultSocks5CommandResponse(Socks5CommandStatus.FAILURE, Socks5AddressType.IPv4)
                }
            }
            else -> ctx.close()
        }
    }

    /**
     * Opens the outbound connection on the client's event loop; once it is up the client gets the
     * success reply, the SOCKS handlers leave its pipeline and bytes are relayed both ways.
     */
    private fun connect(ctx: ChannelHandlerContext, host: String, port: Int, reply: (Boolean) -> Any) {
        val inbound = ctx.channel()
        // No client bytes are read until the relay handlers are in place, so none arrive at a
        // pipeline that cannot forward them; reading resumes at the end of the success path.
        inbound.config().isAutoRead = false
        // Sharing the client's event loop makes every listener below run on the client channel's
        // thread.
        Bootstrap().group(inbound.eventLoop())
            .channel(NioSocketChannel::class.java)
            .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)
            .handler(object : ChannelInboundHandlerAdapter() {})
            .connect(host, port)
            .addListener(ChannelFutureListener { future ->
                val outbound = future.channel()
                if (!future.isSuccess) {
                    // A failed or timed-out connect (10 s) sends the failure reply, then closes
                    // the client.
                    closeAfter(ctx, reply(false))
                    return@ChannelFutureListener
                }
                // The reply is written while the SOCKS encoder is still in the client's pipeline,
                // so it goes out in SOCKS form.
                ctx.writeAndFlush(reply(true)).addListener(ChannelFutureListener {
                    if (!it.isSuccess) {
                        // The client did not get the success reply, so the new outbound connection
                        // is closed.
                        outbound.close()
                        return@ChannelFutureListener
                    }
                    ctx.pipeline().remove(this@SocksServerHandler)
                    outbound.pipeline().addLast(RelayHandler(inbound))
                    // Writes to the client pass through the tracker's write as received bytes, and
                    // client reads pass through its channelRead before RelayHandler forwards them.
                    // The single instance is shared by all clients.
                    inbound.pipeline().addLast(ActivityTracker.INSTANCE, RelayHandler(outbound))
                    inbound.config().isAutoRead = true
                })
            })
    }

    private fun closeAfter(ctx: ChannelHandlerContext, response: Any) {
        // CLOSE closes the channel once the write completes, whether or not it succeeded.
        ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
        // Once the relay is in place, closing here leads RelayHandler.channelInactive to close the
        // other side.
        ctx.close()
    }
}

/**
 * Writes what one side reads to the other, and closes the other side when this one closes.
 */
internal class RelayHandler(private val relayTo: Channel) : ChannelInboundHandlerAdapter() {
    override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
        // The message is handed on unchanged; the write on the other channel takes over releasing
        // it.
        relayTo.writeAndFlush(msg)
    }

    override fun channelInactive(ctx: ChannelHandlerContext) {
        // Flushing an empty buffer before CLOSE lets writes already queued on the other side go
        // out first.
        if (relayTo.isActive) relayTo.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
        // Closing this side makes channelInactive close the side it relays to.
        ctx.close()
    }
}
