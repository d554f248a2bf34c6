package com.evrotia.rge;

/**
 * 解锁接口
 * 
 */
public interface RGE$UnlockListener {
	public void unlock();
}
