package com.mellebex.xiaomi.entity.PhotoBookBean;

import java.io.Serializable;

/**
 * 色纸框（colorbox_list 的元素），不带字段。
 */
public class Color implements Serializable {
}
