// Stand-in for MPAndroidChart (2.2-style API): the names of the easing curves a chart animation
// may use. The charts here show their final state at once, so the curve is only named.
package com.github.mikephil.charting.animation;

public class Easing {

	/**
	 * Only this curve exists here, while the library offers many more.
	 */
	public enum EasingOption {
		EaseInOutQuad
	}
}
