package com.mellebex.xiaomi.entity.PhotoBookBean;

/**
 * 版脊：页面 JSON 中与普通页同形（PagesJson 以 Front 写出）。
 */
public class Spine extends Page {
}
