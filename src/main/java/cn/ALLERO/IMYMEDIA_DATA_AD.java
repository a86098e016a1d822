/*
 * Ad URLs and position and type values; URLs start null and the integers start at 1.
 */
package cn.ALLERO;

public class IMYMEDIA_DATA_AD {
	public    String        m_PlayLookUrl = null;   /*点播时，用户在别人刚看过的地方对其进行的播放请求*/
	public    String        m_PlayADUrl = null;     /*点播时，用户点开广告*/
	public    String        m_OpenAddUrl = null;    /*!<用户打开一个广告的URL. */
	public    int           m_nAdPos = 1;
	public    int           m_nAdMonPos = 1;
	public    int           m_nLookTypeType = 1;
}
