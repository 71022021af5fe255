/*
 * Holds one optional Boolean named b, which defaults to null.
 */
package com.quanedex.xiaozhuo.ui.dialog

class DismissDialogEvent(val b: Boolean? = null)
