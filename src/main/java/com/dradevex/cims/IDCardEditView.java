/*
 * Edit field for resident ID numbers, limited by its filters to 18 characters of allowed input.
 * When typing brings the text to 17 characters, onTextChanged computes the check character with
 * checkDigit and appends it. validate checks the length, the region code against the lazily built
 * regionNames table, the birth date by pattern and, for 18 characters, the final check character,
 * and returns one entry of errorMessages. Losing focus after an edit notifies the Refreshable set
 * through setCallback.
 */
package com.dradevex.cims;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ui2.AllowedCharFilter;
import app.ui2.Refreshable;

//	居民身份证号码输入，支持15位、18位身份证合法性校验
public class IDCardEditView extends EditTextEx implements TextWatcher, View.OnFocusChangeListener
{
	public Refreshable callback3;
	public HashMap regionNames; //行政区划名
	//支持X
	public final List	validChars				= Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "X");
	/**
	 * validate returns one of these: index 0, the empty string, means no error was found, and
	 * indexes 1 to 4 report length, date, check character and region failures.
	 */
	public final String[] errorMessages		= { "", "身份证号码位数不对!", "身份证号码出生日期超出范围或含有非法字符!", "身份证号码校验错误!", "身份证地区非法!" };

	//构造器
	public IDCardEditView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		final AllowedCharFilter acceptor =	new AllowedCharFilter(this,0) ;
		setInputType(InputType.TYPE_CLASS_NUMBER);
		//本视图专用于身份证的输入
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(18), acceptor });
		addTextChangedListener(this);
		this.setOnFocusChangeListener(this);
	}

	//设置回调器
	public void setCallback(final Refreshable callback)
	{ callback3 = callback; }

	//Callback functions
	@Override
	public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after){ }

	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count)
	{
		super.onTextChanged(s, start, before, count);
		// start + count - before is where the changed text ends; typing the 17th character at the
		// end gives 16 + 1 - 0 = 17.
		if ((start - before + count) == 17) {
			//生成校验位
			final String chk = checkDigit(s);
			// The check character is appended to the whole text and the cursor is moved to its
			// end, index 18.
			final CharSequence cs = s + chk;
			setText(cs);
			setSelection(18);
		}
	}
	@Override
	public final void onFocusChange(final View v, final boolean hasFocus)
	{
		super.onFocusChange(v, hasFocus);
		// edited is an inherited flag; the callback runs only when focus leaves after that flag is
		// set and a callback has been given.
		if(hasFocus==false && edited){
			if(callback3!=null) callback3.onRefresh() ;
		}
	}

	// 校验符号生成，参数 t 是一个17位长的字符串（前17位数字）
	public static String checkDigit(final CharSequence t)
	{
	  // Each of the first 17 characters, taken as its digit value, is multiplied by its weight in
	  // b; the sum mod 11, from 0 to 10, indexes a. Example: a sum of 134 gives 134 mod 11 = 2, so
	  // the check character is X. The caller must pass at least 17 characters or charAt throws.
	  final String[] a = "1 0 X 9 8 7 6 5 4 3 2".split(" ");
	  final int[] b = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	  int c = 0;
	  for (int i = 0; i < 17; i++)
	  {
		c += (t.charAt(i) - '0') * b[i];
	  }
	  c = c % 11;
	  return a[c];
	}

	/**
	 * 验证身份证号码的合法性
	 */
	public final String validate()
	{
		// Starts as no error; lengths 0 and 13 leave it unchanged, and any length other than 0,
		// 13, 15 or 18 gives the length message.
		String errmsg = errorMessages[0];
		final String idCardNo = getText().toString();
		int length = idCardNo.length();
		switch (length)
		{
		case 0:
		case 13:
		  break;
		case 15:{
		  initRegionNames(); //省份
		  // regionNames keys are Integer, so the parsed first two characters match through boxing;
		  // a non-digit there makes parseInt throw NumberFormatException out of validate.
		  if (regionNames.containsKey(Integer.parseInt(idCardNo.substring(0, 2)))){
				// A 15-character number holds a two-digit year at positions 6 and 7, read as 19xx;
				// a year divisible by 4 selects the pattern that accepts February 29.
				int year = Integer.parseInt(idCardNo.substring(6, 8)) + 1900;
				String reg;
				if (year % 4 == 0 || (year % 100 == 0 && year % 4 == 0))
				  reg = "^[1-9][0-9]{5}[0-9]{2}((01|03|05|07|08|10|12)(0[1-9]|[1-2][0-9]|3[0-1])|(04|06|09|11)(0[1-9]|[1-2][0-9]|30)|02(0[1-9]|[1-2][0-9]))[0-9]{3}$";
				else
				  reg = "^[1-9][0-9]{5}[0-9]{2}((01|03|05|07|08|10|12)(0[1-9]|[1-2][0-9]|3[0-1])|(04|06|09|11)(0[1-9]|[1-2][0-9]|30)|02(0[1-9]|1[0-9]|2[0-8]))[0-9]{3}$";
				Pattern pattern = Pattern.compile(reg);
				Matcher matcher = pattern.matcher(idCardNo);
				boolean matched = matcher.matches(); //是否符合出生日期的验证条件
				if (matched == false)
				{
				  errmsg = errorMessages[2];
				}
				else
				{
				  errmsg = errorMessages[0];
				}
		  }
		  else
		  {
			errmsg = errorMessages[4];
		  }
		  break;
		}
		case 18:{
		  initRegionNames(); //省份
		  if (regionNames.containsKey(Integer.parseInt(idCardNo.substring(0, 2)))){
				String reg;
				// An 18-character number holds a four-digit year at positions 6 to 9; the pattern
				// also requires that year to start with 19 or 20 and the last character to be a
				// digit, X or x.
				int year = Integer.parseInt(idCardNo.substring(6, 10));
				if (year % 4 == 0 || (year % 100 == 0 && year % 4 == 0))
				  reg = "^[1-9][0-9]{5}(19|20)[0-9]{2}((01|03|05|07|08|10|12)(0[1-9]|[1-2][0-9]|3[0-1])|(04|06|09|11)(0[1-9]|[1-2][0-9]|30)|02(0[1-9]|[1-2][0-9]))[0-9]{3}[0-9Xx]$";
				else
				  reg = "^[1-9][0-9]{5}(19|20)[0-9]{2}((01|03|05|07|08|10|12)(0[1-9]|[1-2][0-9]|3[0-1])|(04|06|09|11)(0[1-9]|[1-2][0-9]|30)|02(0[1-9]|1[0-9]|2[0-8]))[0-9]{3}[0-9Xx]$";
				Pattern pattern = Pattern.compile(reg);
				Matcher matcher = pattern.matcher(idCardNo);
				boolean matched = matcher.matches(); //是否符合出生日期的验证条件
				if (matched == false)
				{
				  errmsg = errorMessages[2];
				} else //检测末位校验位
				{
					final String[] vcArr = "1 0 X 9 8 7 6 5 4 3 2".split(" ");
					final int[] wi = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

					// 校验逻辑
					int sum = 0;
					// Recomputes the check character the same way checkDigit does and compares it
					// with the last character; a mismatch gives errorMessages[3].
					for (int i = 0; i < 17; i++)
					{
					  sum += ((int) idCardNo.charAt(i) - (int) '0') * wi[i];
					}
					int idx = sum % 11;
					String mychk = vcArr[idx];
					if (mychk.charAt(0) == idCardNo.charAt(17))
					{
						errmsg = errorMessages[0];
					}
					else
					{
					  errmsg = errorMessages[3];
					}
				}
		  }
		  else
		  {
			errmsg = errorMessages[4];
		  }
		  break;
		}
		default:errmsg = errorMessages[1]; //IDNO大小有误
		}
		return errmsg;
	}

	//初始化地区代码表
	public final void initRegionNames()
	{
		// Built once, on the first validation of 15 or 18 characters, and then kept; keys are the
		// two-digit region codes.
		if (regionNames == null)
		{
			regionNames = new HashMap();
			regionNames.put(11, "北京");
			regionNames.put(12, "天津");
			regionNames.put(13, "河北");
			regionNames.put(14, "山西");
			regionNames.put(15, "内蒙古");
			regionNames.put(21, "辽宁");
			regionNames.put(22, "吉林");
			regionNames.put(23, "黑龙江");
			regionNames.put(31, "上海");
			regionNames.put(32, "江苏");
			regionNames.put(33, "浙江");
			regionNames.put(34, "安徽");
			regionNames.put(35, "福建");
			regionNames.put(36, "江西");
			regionNames.put(37, "山东");
			regionNames.put(41, "河南");
			regionNames.put(42, "湖北");
			regionNames.put(43, "湖南");
			regionNames.put(44, "广东");
			regionNames.put(45, "广西");
			regionNames.put(46, "海南");
			regionNames.put(50, "重庆");
			regionNames.put(51, "四川");
			regionNames.put(52, "贵州");
			regionNames.put(53, "云南");
			regionNames.put(54, "西藏");
			regionNames.put(61, "陕西");
			regionNames.put(62, "甘肃");
			regionNames.put(63, "青海");
			regionNames.put(64, "宁夏");
			regionNames.put(65, "新疆");
			regionNames.put(71, "台湾");
			regionNames.put(81, "香港");
			regionNames.put(82, "澳门");
			regionNames.put(91, "国外");
		}
	}
}
