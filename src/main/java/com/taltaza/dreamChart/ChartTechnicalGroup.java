/*
 * Names a group of Technical instances kept in the order they were added; the list starts empty
 * and accepts duplicates.
 */
package com.taltaza.dreamChart;

import com.taltaza.dreamChart.technical.Technical;

import java.util.ArrayList;

// 技术分析分组
public class ChartTechnicalGroup {
	
	public String name;
	public ArrayList<Technical> technicalList;
	
	public ChartTechnicalGroup (String name) {
		this.name = name;
		this.technicalList = new ArrayList<Technical> ();
	}
	
	// 增加技术分析
	public void addTechnical (Technical technical) {
		this.technicalList.add(technical);
	}

}
