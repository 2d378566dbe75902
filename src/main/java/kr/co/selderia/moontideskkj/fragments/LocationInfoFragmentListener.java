/*
 * Contract a host implements for LocationInfoFragment: attach and detach registration, the
 * location to show, and the background alpha for its panel.
 */
package kr.co.selderia.moontideskkj.fragments;

import kr.co.selderia.moontideskkj.data.TideLocation;

public interface LocationInfoFragmentListener {
	void onFragmentAttached(LocationInfoFragment fragment);
	void onFragmentDetached(LocationInfoFragment fragment);
	TideLocation prepareTideLocation();
	int prepareContentAlpha();
}
