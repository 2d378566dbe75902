/*
 * Implemented by the pager activities to jump to a fragment's page and set the title.
 */
package kr.co.selderia.moontideskkj;

import kr.co.selderia.moontideskkj.fragments.WebWeatherFragment;

public interface WebWeatherInterface {
	public void changeContent(WebWeatherFragment aFragment);
	public void setContentTitle(String aTitle);
}
