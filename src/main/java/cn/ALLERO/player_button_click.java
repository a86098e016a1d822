/*
 * Single-method callback interface that receives two integers, a type code and a parameter.
 */
package cn.ALLERO;

interface player_button_click {
	void OnClickPlayerButton(int Type, int Param);
}
