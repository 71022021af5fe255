/*
 * Declares an empty public class with no fields or methods.
 */
package com.quanedex.xiaozhuo;

public class DataBindingInfo {
}
