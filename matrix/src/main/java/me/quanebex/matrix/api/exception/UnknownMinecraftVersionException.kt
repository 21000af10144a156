/*
 * Open unchecked exception, built with no message or with a nullable one.
 */
package me.quanebex.matrix.api.exception

open class UnknownMinecraftVersionException : RuntimeException {
    constructor() : super()
    constructor(message: String?) : super(message)
}
