/*
 * Static helpers that pick round, evenly spaced value-axis ticks and format prices, volumes and
 * time strings through shared DecimalFormat instances.
 */
package com.taltaza.dreamChart;

import java.text.DecimalFormat;

// 图表相关静态方法
public class ChartUtil {
	
	// 价格标签格式
	public final static DecimalFormat fmtPrice = new DecimalFormat("###,###,###,##0.00");
	// 成交量标签格式
	public final static DecimalFormat fmtVolume = new DecimalFormat("###########0");
	// 成交量标签格式
	public final static DecimalFormat fmtVolume1 = new DecimalFormat("###########0.0");
	
	// *** 计算垂直坐标标签 ***
    // 【输入】fValue: 标签点
    // 【输入】iOrder: 小数位数
    // 【输出】double 标签出力
	private static double getAxisOptimizedValue (double fValue, int iOrder) {
		// Works in units of 10^-iOrder, shrinks the value below 100 while counting the factor, and
		// takes the first candidate strictly above it before scaling back. For example, 0.37 with
		// iOrder 2 becomes 37, then 40, then 0.40; 1234 with iOrder 0 becomes 12.34 times 100,
		// then 15, so 1500.
		double []fAxisCandidates = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
				15, 20, 25, 30, 35, 40, 45, 50, 60, 70, 80, 90, 100};
		double fMultiplier = 1;
		double fOptValue = 0;
		int i;
		
		for (i = 0; i < iOrder; i++)
			fValue *= 10;
		while (fValue >= 100) {
			fValue /= 10;
			fMultiplier *= 10;
		}
		for (i = 0; i < fAxisCandidates.length; i++) {
			if (fAxisCandidates[i]>fValue) {
				fOptValue = fAxisCandidates[i];
				break;
			}
		}
		fOptValue *= fMultiplier;
		for (i = 0; i < iOrder; i++)
			fOptValue /= 10;
		
		return fOptValue;
	}
    
	// *** 计算垂直坐标标点 ***
    // 【输入】fStartValue: 最小值
    // 【输入】fEndValue: 最大值
    // 【输入】iParts：等分数
    // 【输入】iOrder: 小数位数
    // 【输入】iMinus：未使用
    // 【输出】double [] 标点列表
	public static double [] getAxisOptimizedPoints (double fStartValue, 
			double fEndValue, int iParts, int iOrder, int iMinus) {
		// Lays iParts ticks from the step multiple at or below the start; if the last tick does
		// not pass the end, the step grows to the next candidate and the layout is retried. For
		// 10..19 with 5 parts and order 0: step 2 gives 10..18, which is too short; step 3 gives
		// 9..21, which is kept. iParts must be at least 1.
		double fInterval = getAxisOptimizedValue((fEndValue-fStartValue)/iParts,
				iOrder);
		double []fPoints = new double[iParts];
		
		while (true) {
			fPoints[0] = Math.floor(fStartValue/fInterval)*fInterval;
			for (int i = 1; i < iParts; i++)
				fPoints[i] = fPoints[i-1]+fInterval;
			
			if (fPoints[iParts-1] > fEndValue) {
				// When the third-from-last tick already passes the end and the first tick is
				// positive, the whole set shifts down one step.
				if (fPoints[0] > 0 && iParts > 2 && 
						fPoints[iParts-3] > fEndValue) {
					for (int i = 0; i < iParts; i++)
						fPoints[i] -= fInterval;
				}
				
				break;
			}
			
			fInterval = getAxisOptimizedValue(fInterval, iOrder);
		}
		
		return fPoints;
	}
    
	// 格式化价格数据
	public static String formatPrice (double price) {
		return fmtPrice.format(price);
	}
	
	// 格式化成交量数据
	public static String formatVolume(double volume) {
		long lVolume = (long) volume;
		// Thresholds are strict and test the truncated value: 123456 gives 12.3万, 50000 gives 5万,
		// and exactly 10000 prints as 10000.
		if (lVolume>100000000L ) {
			if (lVolume%100000000 == 0) {
				return fmtVolume.format(volume/100000000.0)+"亿";
			}else {
				return fmtVolume1.format(volume/100000000.0)+"亿";
			}
		} else if (lVolume>10000) {
			if (lVolume%10000 == 0)
				return fmtVolume.format(volume/10000)+"万";
			else {
				return fmtVolume1.format(volume/10000.0)+"万";
			}
		}else {
			return fmtVolume.format(volume);
		}
	}
	// 日期格式化
	public static String formatDate (String strDate, String strFormat) {
		// A 12-character string becomes characters 4-5, "/", 6-7, a space, 8-9, ":" and 10-11,
		// dropping the first four; any other input is returned as given.
		if (strDate.length() == 10 && strDate.substring(4, 5) == "/") {
			// *** 日，周，月日期格式 ***
			return strDate;
		} else if (strDate.length() == 12) {
			// *** 2，7日期格式 ***
			return strDate.substring(4, 6)+"/"+
					strDate.substring(6, 8)+" "+
					strDate.substring(8, 10)+":"+
					strDate.substring(10, 12);
		}
		
		return strDate;
	}

}
