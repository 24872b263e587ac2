/*
 * Declares two shadows with no methods of their own; the TabHost one extends ShadowViewGroup, so
 * the ViewGroup behaviour TabHost inherits keeps its Robolectric shadow.
 */
package cn.edu.rentedex.xgw;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric自带的TabHost影子不建真正的标签；这个两个空影子让TabHost和TabSpec的真实代码运行
 * (robolectric.properties里登记)
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
