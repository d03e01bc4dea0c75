/*
 * Empty serializable class that declares no fields or methods.
 */
package com.mellebex.xiaomi.common.bean;

import java.io.Serializable;

public class ShadingBoxList implements Serializable {
}
