/*
 * Declares a serializable type with no fields or methods of its own.
 */
package com.mellebex.xiaomi.commom.bean;

import java.io.Serializable;

public class ColorBox implements Serializable {
}
