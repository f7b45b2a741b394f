/*
 * Wraps a Socket.IO client in RxJava observables and forwards its lifecycle and traffic to
 * abstract hooks that a subclass implements. connect builds the socket and sends every lifecycle
 * event through handleSocketEvent, which updates the timing and error state, and then through
 * reportEvent. createRequest and createTypedRequest register a one-shot response handler per
 * action, start a timeout timer, and either emit at once or park the payload in queue while
 * isConnecting is true; callQueueRequest sends the parked payloads later. The timers and queue
 * maps are keyed by action name, and on and the emit methods act only after connect has set the
 * socket.
 */
package com.mivitra.lib.library

import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import org.json.JSONObject
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

abstract class QUpSocket {
    /**
     * Tag passed to onEvent: SENT after an emit, RECEIVED when a response arrives, TIMEOUT when a
     * non-WOE timer fires, ON for events delivered to listeners registered with on.
     */
    protected enum class SocketType {
        SENT,
        RECEIVED,
        TIMEOUT,
        ON
    }

    /**
     * Chooses how a request ends: WOO registers no response handler and completes once emitted,
     * WOOL times out after 120000 ms instead of 30000, and WOE times out without signalling an
     * error.
     */
    protected enum class Mode {
        ON,
        WOO,
        WOOL,
        WOE
    }

    private var socket: Socket? = null
    /**
     * Zero means this socket has not connected yet; handleSocketEvent uses a nonzero value to call
     * onReconnect instead of onConnect.
     */
    private var lastConnectTime: Long = 0
    private var lastDisconnectTime: Long = 0
    private var lastErrorTime: Long = 0
    /**
     * Counts debounced errors since the last connect; once it passes 100, reportEvent stops
     * forwarding lifecycle reports.
     */
    private var errorCount: Int = 0
    private var gson: Gson? = null
    /**
     * True from a reconnecting event until the next accepted connect; while it is true, requests
     * go to queue instead of being emitted.
     */
    private var connecting: Boolean = false
    /**
     * Holds one entry per action, so a later request on the same action replaces the earlier
     * request's entry.
     */
    private val timers: MutableMap<String, Disposable> = HashMap()
    /**
     * One payload per action: a second queued request on the same action overwrites the first
     * payload.
     */
    private val queue: MutableMap<String, Any?> = HashMap()

    var isConnecting: Boolean
        get() = connecting
        set(status) {
            connecting = status
        }

    fun connect(url: String, gson: Gson, options: IO.Options) {
        this.gson = gson
        if (socket != null) {
            socket?.disconnect()
            // The reset makes the new socket's first connect call onConnect rather than
            // onReconnect.
            lastConnectTime = 0
            socket = null
        }

        socket = IO.socket(url, options)
        // Listeners are attached before connect() so that the first lifecycle event reaches them;
        // EVENT_RECONNECT is mapped to "connect", so if it arrives within a second of
        // EVENT_CONNECT, the debounce passes only the first one.
        socket!!
            .on(Socket.EVENT_CONNECT) { args ->
                handleSocketEvent("connect", args)
                reportEvent("SocketEvent", "socket connected", args)
            }
            .on(Socket.EVENT_CONNECTING) { args -> reportEvent("SocketEvent", "socket connecting", args) }
            .on(Socket.EVENT_CONNECT_ERROR) { args ->
                handleSocketEvent("error", args)
                reportEvent("SocketEvent", "socket connect error", args)
            }
            .on(Socket.EVENT_ERROR) { args ->
                handleSocketEvent("error", args)
                reportEvent("SocketEvent", "socket error", args)
            }
            .on(Socket.EVENT_DISCONNECT) { args ->
                handleSocketEvent("disconnect", args)
                reportEvent("SocketEvent", "socket disconnect", args)
            }
            .on(Socket.EVENT_RECONNECT) { args ->
                handleSocketEvent("connect", args)
                reportEvent("SocketEvent", "socket reconnect", args)
            }
            .on(Socket.EVENT_RECONNECTING) { args ->
                handleSocketEvent("reconnecting", args)
                reportEvent("SocketEvent", "socket reconnecting", args)
            }
            .on(Socket.EVENT_RECONNECT_ERROR) { args ->
                handleSocketEvent("error", args)
                reportEvent("SocketEvent", "socket reconnect error", args)
            }
        socket?.connect()
    }

    private fun handleSocketEvent(action: String, args: Array<Any>) {
        when (action) {
            "connect" -> {
                System.currentTimeMillis().also { now ->
                    val previousConnectTime = lastConnectTime
                    // Debounce: with lastConnectTime 4500 and now 5000 the gap is 500 ms, so the
                    // event is dropped with no state change and no hook call.
                    if (now - previousConnectTime < 1000) {
                        return
                    }
                    connecting = false
                    lastConnectTime = now
                    lastErrorTime = 0
                    errorCount = 0
                    lastDisconnectTime = 0

                    // A previous connection means this is a reconnect
                    if (previousConnectTime > 0) {
                        onReconnect(*args)
                    } else {
                        onConnect(*args)
                    }
                }
            }

            "error" -> {
                System.currentTimeMillis().also { now ->
                    if (now - lastErrorTime < 1000) {
                        return
                    }
                    lastErrorTime = now
                    errorCount++
                    onError(args[0] as? Exception, errorCount)
                }
            }

            "reconnecting" -> {
                connecting = true
                // Example: a disconnect at 100000 and the last error at 130000 give 30000, which
                // is above 25000, so onReconnecting is called; after a connect both values are 0,
                // so the hook is skipped.
                if (lastErrorTime - lastDisconnectTime > disconnectThresholdMs)
                    onReconnecting(args[0] as Int)
            }

            "disconnect" -> {
                lastDisconnectTime = System.currentTimeMillis()
                onDisconnect()
            }
        }
    }

    private fun dispatch(type: SocketType, action: String, data: Any?) {
        onEvent(type, action, data)
    }

    /**
     * Forwards only the first argument, or the empty array itself when there are none.
     */
    private fun reportEvent(action: String, message: String, args: Array<Any>) {
        // Skip reporting once there have been more than 100 errors
        if (errorCount > 100) {
            return
        }
        onSocketEvent(action, message, if (args.isNotEmpty()) args[0] else args)
    }

    /**
     * If the last argument is an Ack, it is called with the action name; a missing or null payload
     * becomes an empty JSONObject. This returns this for chaining, and nothing is registered when
     * connect has not run.
     */
    fun on(action: String, listener: Emitter.Listener): QUpSocket {
        // Listen for the server's action event.
        socket?.on(action) { args ->
            var ack: Ack? = null
            if (args.size > 1 && args[args.size - 1] is Ack) {
                ack = args[args.size - 1] as Ack
                ack.call(action)
            }

            val data = if (args.isNotEmpty() && args[0] != null) args[0] else JSONObject()
            listener.call(data)
            dispatch(SocketType.ON, action, data)
        }
        return this
    }

    /**
     * Converts the payload through its toString into type with gson, which exists only after
     * connect; onEvent still receives the raw payload.
     */
    fun <S> on(action: String, listener: Emitter.Listener, type: Type): QUpSocket {
        // Listen for the server's action event.
        socket?.on(action) { args ->
            var ack: Ack? = null
            if (args.size > 1 && args[args.size - 1] is Ack) {
                ack = args[args.size - 1] as Ack
                ack.call(action)
            }

            val data = if (args.isNotEmpty() && args[0] != null) args[0] else JSONObject()
            listener.call(gson!!.fromJson(data.toString(), type))
            dispatch(SocketType.ON, action, data)
        }
        return this
    }

    protected open fun createRequest(action: String, data: Any, mode: Mode): Observable<Any?> {
        // Observable.create runs this block for each subscriber, so every subscription adds its
        // own handler and timer and emits again.
        return Observable.create { subscriber ->
            // Listen for the server's response, called its callback function.
            if (mode != Mode.WOO) {
                // Each call adds a handler on this action name; the first response removes them all
                // via off and completes every overlapping request on the action.
                socket?.on(action) { args ->
                    socket?.off(action)
                    cancelTimer(action)

                    val socketResponse = if (args.isNotEmpty() && args[0] != null) args[0] else JSONObject()
                    if (!subscriber.isDisposed) {
                        subscriber.onNext(socketResponse)
                        subscriber.onComplete()
                    }
                    
                    // Add X-Request-ID
                    if (data is JSONObject && data.has("x-request-id") && socketResponse is JSONObject) {
                        // Copies the request's id onto the response so that the RECEIVED report
                        // carries it.
                        socketResponse.put("x-request-id", data.get("x-request-id"))
                    }
                    dispatch(SocketType.RECEIVED, action, socketResponse)
                }
            }

            // Set up a timeout
            startTimer(subscriber, action, if (mode == Mode.WOOL) 120000 else 30000, mode, data)

            // Send the action to server unless the socket is reconnecting
            if (!isConnecting) {
                // This is skipped while isConnecting is true; the timer still runs, so onTimeout
                // removes the queued payload if callQueueRequest has not sent it by then.
                socket?.emit(action, arrayOf(data)) {}
                dispatch(SocketType.SENT, action, data)
                // WOO waits for no response, so it completes once sent, which ends its timer.
                if (mode == Mode.WOO) subscriber.onComplete()
            } else {
                // Save data to queue, waiting for socket reconnecting
                queue[action] = data
            }
        }
    }

    /**
     * Follows the same flow as createRequest, except that the response is parsed by gson into
     * clazz and a timer starts only when timeout is true.
     */
    protected open fun <S> createTypedRequest(action: String, data: Any, mode: Mode, clazz: Type, timeout: Boolean): Observable<S> {
        return Observable.create { subscriber ->
            // Listen for the server's response, called its callback function.
            if (mode != Mode.WOO) {
                socket?.on(action) { args ->
                    socket?.off(action)
                    cancelTimer(action)

                    val socketResponse = if (args.isNotEmpty() && args[0] != null) args[0] else JSONObject()
                    if (!subscriber.isDisposed) {
                        subscriber.onNext(gson!!.fromJson(socketResponse.toString(), clazz))
                        subscriber.onComplete()
                    }

                    // Add X-Request-ID
                    if (data is JSONObject && data.has("x-request-id") && socketResponse is JSONObject) {
                        socketResponse.put("x-request-id", data.get("x-request-id"))
                    }
                    dispatch(SocketType.RECEIVED, action, socketResponse)
                }
            }

            // Set up a timeout
            if (timeout) {
                // With timeout false no timer exists, so the request ends only on a response or on
                // disposal.
                startTimer(subscriber, action, if (mode == Mode.WOOL) 120000 else 30000, mode, data)
            }

            // Send the action to server
            if (!isConnecting) {
                socket?.emit(action, arrayOf(data)) {}
                dispatch(SocketType.SENT, action, data)
                // WOO waits for no response, so it completes once sent, which ends its timer.
                if (mode == Mode.WOO) subscriber.onComplete()
            } else {
                // Save data to queue, waiting for socket reconnecting
                queue[action] = data
            }
        }
    }

    /**
     * The untyped wrappers differ only in mode: ON, WOE and WOO time out after 30000 ms, and WOOL
     * after 120000 ms.
     */
    fun emit(action: String, data: Any): Observable<Any?> {
        return createRequest(action, data, Mode.ON)
    }

    fun emitWOE(action: String, data: Any): Observable<Any?> {
        return createRequest(action, data, Mode.WOE)
    }

    fun emitWOO(action: String, data: Any): Observable<Any?> {
        return createRequest(action, data, Mode.WOO)
    }

    fun emitWOOL(action: String, data: Any): Observable<Any?> {
        return createRequest(action, data, Mode.WOOL)
    }

    /**
     * The typed wrappers pass timeout true, except emitWOE, which never starts a timer; the
     * four-argument emitWOO lets the caller choose.
     */
    fun <S> emit(action: String, data: Any, clazz: Type): Observable<S> {
        return createTypedRequest(action, data, Mode.ON, clazz, true)
    }

    fun <S> emitWOE(action: String, data: Any, clazz: Type): Observable<S> {
        return createTypedRequest(action, data, Mode.WOE, clazz, false)
    }

    fun <S> emitWOO(action: String, data: Any, clazz: Type): Observable<S> {
        return createTypedRequest(action, data, Mode.WOO, clazz, true)
    }

    fun <S> emitWOO(action: String, data: Any, clazz: Type, timeout: Boolean): Observable<S> {
        return createTypedRequest(action, data, Mode.WOO, clazz, timeout)
    }

    fun <S> emitWOOL(action: String, data: Any, clazz: Type): Observable<S> {
        return createTypedRequest(action, data, Mode.WOOL, clazz, true)
    }

    /**
     * Removes every handler for the action, including the response handlers of pending requests,
     * which can then end only through their timers.
     */
    fun off(action: String) {
        socket?.off(action)
    }

    fun connected(): Boolean {
        return socket?.connected() ?: false
    }

    fun id(): String? {
        return socket?.id()
    }

    // Stop listening on client
    fun off() {
        // Removes all listeners, including the lifecycle ones attached in connect, so no hooks
        // fire until connect runs again.
        socket?.off()
    }

    // Close socket
    open fun disconnect() {
        // The socket object is kept, so a later connect disconnects it again before replacing it.
        socket?.disconnect()
    }

    // Methods to override
    protected abstract fun onConnect(vararg args: Any)
    protected abstract fun onReconnect(vararg args: Any)
    /**
     * attempt is the first event argument cast to Int.
     */
    protected abstract fun onReconnecting(attempt: Int)
    protected abstract fun onDisconnect()
    /**
     * count is the number of debounced errors since the last accepted connect; exception is null
     * when the first argument is not an Exception.
     */
    protected abstract fun onError(exception: Exception?, count: Int)
    protected abstract fun onEvent(type: SocketType, action: String, data: Any?)
    /**
     * data is the first event argument, or an empty array when the event had none.
     */
    protected abstract fun onSocketEvent(action: String, message: String?, data: Any?)

    // Timer controller
    @Synchronized
    private fun <S> startTimer(
        subscriber: ObservableEmitter<S>,
        action: String,
        timeoutMS: Long,
        mode: Mode,
        data: Any,
    ) {
        // Each request keeps its own timeout: the subscriber disposes its timer when it ends, so a
        // later request on the same action leaves an earlier one's timer running.
        val timer = Observable.timer(timeoutMS, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.newThread())
            .subscribe(
                { onTimeout(subscriber, action, mode, data) },
                { onTimeout(subscriber, action, mode, data) }
            )
        // The emitter disposes the timer when the request completes, errors or is disposed.
        subscriber.setDisposable(timer)
        // cancelTimer(action) can reach only the timer stored here most recently.
        timers[action] = timer
    }

    private fun<S> onTimeout(
        subscriber: ObservableEmitter<S>,
        action: String,
        mode: Mode,
        data: Any
    ) {
        // The queued payload is dropped so that a later callQueueRequest does not send it.
        queue.remove(action)
        if (mode != Mode.WOO) {
            // This also removes handlers on the action that belong to other pending requests and
            // to on.
            socket?.off(action)
        }
        // A WOE request gets no error and no TIMEOUT report, so its subscriber is left without a
        // terminal signal from the timeout.
        if (mode != Mode.WOE) {
            if (!subscriber.isDisposed) {
                subscriber.onError(TimeoutException("timeout"))
            }
            dispatch(SocketType.TIMEOUT, action, data)
        }
    }

    fun callQueueRequest() {
        // Iterating over a copy allows entries to be removed inside the loop; the response
        // handlers added when each request was queued are still registered, so the responses
        // complete those requests.
        for ((action, value) in queue.toList()) {
            socket?.emit(action, arrayOf(value)) {}
            dispatch(SocketType.SENT, action, value)
            queue.remove(action)
        }
    }

    /**
     * A null action disposes and clears every timer; an action with no entry does nothing.
     */
    fun cancelTimer(action: String?) {
        val disposable = action?.let { timers[it] }
        if (disposable != null) {
            try {
                disposable.dispose()
                timers.remove(action!!)
            } catch (ignored: Throwable) {
            }
        } else if (action == null) {
            // Dispose all timers
            for (timer: Disposable in timers.values) {
                timer.dispose()
            }
            timers.clear()
        }
    }

    companion object {
        /**
         * A reconnecting event calls onReconnecting only when the last error came more than this
         * many milliseconds after the last disconnect.
         */
        private const val disconnectThresholdMs = 25000L
    }
}
