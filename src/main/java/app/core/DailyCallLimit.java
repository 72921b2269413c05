/*
 * Limits calls per calendar day by keeping a "yyyyMMdd|count" string in the "AMSKLG_CFG"
 * SharedPreferences under this rule's key. addCount adds to today's total and starts the count
 * over when the stored day differs; isAvailable reads the same entry back. When AppInfo.getMode
 * returns 1, counting is skipped, the rule always reports available, and its own limit is
 * Integer.MAX_VALUE. getLimit also checks any chained next rule.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Vector;

/**
 * 每日调用次数限制
 *
 */
public final class DailyCallLimit extends RateLimitRule {
	public final String key;
	public final int limit;
	public final Context context;
	public final boolean enabled;

	public DailyCallLimit(int n, String key, boolean enabled, Context context) {
		this.context = context;
		this.enabled = enabled;
		this.limit = n;
		this.key = key;
	}
	
	/**
	 * 获取次数
	 */
	@Override
	public int getLimit() {
		// Mode 1 or a limit of zero or less means unlimited.
		int limit = Integer.MAX_VALUE;
		if (AppInfo.getMode(context) != 1 && this.limit > 0)
			limit = this.limit;
		// With a chained rule the larger limit wins, e.g. 100 here and 500 next gives 500.
		return next != null ? Math.max(limit, next.getLimit()) : limit;
	}


	/**
	 * 增加调用次数
	 * @param count 增加的次数
	 */
	@Override
	public void addCount(int count) {
		if (AppInfo.getMode(context) != 1) {
			String today = CodecUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd");
			Vector entries = ConfigCache.entries;
			String value = context.getSharedPreferences("AMSKLG_CFG", 0).getString(this.key, "");
			if (!TextUtils.isEmpty(value)) {
				/* 由于字符串格式可能出现异常 */
				String[] values = value.split("\\|");
				// A stored value without "|" splits into one element; the entry is removed and
				// today's entry is then written from the passed count alone.
				if (values == null || values.length < 2) {
					/* 重置为0 */
					SharedPreferences.Editor editor = context.getSharedPreferences("AMSKLG_CFG", 0).edit();
					editor.remove(key);
					editor.apply();
				} else {
					// For an earlier day the old count is dropped, so the total starts again at
					// count; stored "<today>|7" plus count 3 writes "<today>|10".
					if (today.equals(values[0])) {
						/* 日期相同，更新次数 */
						count += Integer.parseInt(values[1]);
					}
				}
			}
			String vt = today + "|" + count;
			/* 写入到sp */
			SharedPreferences.Editor editor = context.getSharedPreferences("AMSKLG_CFG", 0).edit();
			editor.putString(this.key, vt);
			editor.apply();
		}
	}

	/**
	 * 是否可用
	 */
	@Override
	public boolean isAvailable() {
		if (AppInfo.getMode(context) == 1)
			return true;
		// A disabled rule is unavailable whatever the stored count, unless mode 1 has already
		// returned true.
		if (!this.enabled)
			return false;
		Vector entries = ConfigCache.entries;
		String value = context.getSharedPreferences("AMSKLG_CFG", 0).getString(this.key, "");
		if (TextUtils.isEmpty(value)) {
			return true;
		}
		/* 由于字符串格式可能出现异常 */
		String[] values = value.split("\\|");
		if (values == null || values.length < 2) {
			/* 重置为0 */
			SharedPreferences.Editor editor = context.getSharedPreferences("AMSKLG_CFG", 0).edit();
			editor.remove(key);
			editor.apply();
			// A malformed entry is cleared and treated as no calls made yet.
			return true;
		}
		String today = CodecUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd");
		// An entry from an earlier day never blocks; it is only replaced on the next addCount.
		if (today.equals(values[0])) {
			// The cutoff is the constant 20480, not the limit field.
			if (Integer.parseInt(values[1]) >= 20480) {
				/* 超过限制，不可用 */
				return false;
			}
		}
		return true;
	}
	
}
