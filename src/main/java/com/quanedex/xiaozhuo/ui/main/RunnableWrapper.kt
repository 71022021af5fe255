/*
 * Adapts a Kotlin function to Runnable for APIs that accept only a Runnable.
 */
package com.quanedex.xiaozhuo.ui.main

internal class RunnableWrapper(private val function: () -> Unit) : Runnable {

    override fun run() {
        function.invoke()
    }

}
