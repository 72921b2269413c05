package app.ui2;

/**
 * 可刷新界面接口
 */
public interface Refreshable {
	/**
	 * 刷新界面。
	 */
	void onRefresh();
}
