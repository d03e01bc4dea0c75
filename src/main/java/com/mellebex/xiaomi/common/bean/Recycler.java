/*
 * Serializable class with no members, used as the element type of a BookPages list.
 */
package com.mellebex.xiaomi.common.bean;

import java.io.Serializable;

public class Recycler implements Serializable{
}
