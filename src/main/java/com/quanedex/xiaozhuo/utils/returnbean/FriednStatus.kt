/*
 * Declares an empty singleton object with no members or state.
 */
package com.quanedex.xiaozhuo.utils.returnbean

object FriednStatus {

}
