/*
 * Callback that reports whether parsing succeeded and which frame index.
 */
package cn.ALLERO;

/**
 * GIF 解析回调接口
 */
public interface GifAction{
	public abstract void parseOk(boolean parseStatus, int frameIndex);
}
