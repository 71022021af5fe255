/*
 * Declares an empty class with no members, constructor parameters or behavior.
 */
package com.quanedex.xiaozhuo.ui.im.chatservice

class ReceiveHiFive
