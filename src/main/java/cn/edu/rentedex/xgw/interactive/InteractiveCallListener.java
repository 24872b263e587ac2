/*
 * Lets a menu tell its hosting activity which position and title were chosen.
 */
package cn.edu.rentedex.xgw.interactive;

/**
 * 侧滑菜单与Activity交互的回调接口
 */
public interface InteractiveCallListener {
	void ItemSelect(int position, String title);
}
