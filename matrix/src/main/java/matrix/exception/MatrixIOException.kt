/*
 * IOException subtype whose cause-taking constructors attach the cause through initCause; without
 * a message, the message stays null.
 */
package matrix.exception

import java.io.IOException

class MatrixIOException : IOException {
    constructor() : super()
    constructor(message: String?) : super(message)
    constructor(cause: Throwable?) : super() {
        initCause(cause)
    }

    constructor(message: String?, cause: Throwable?) : super(message) {
        initCause(cause)
    }

    companion object {
        private val serialVersionUID = -5596590843227115865L
    }
}
