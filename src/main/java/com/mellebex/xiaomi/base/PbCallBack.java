/*
 * Declares one callback, myClick, that hands two integers to its implementer.
 */
package com.mellebex.xiaomi.base;

public interface PbCallBack {
     void myClick(int i,int j);
}
