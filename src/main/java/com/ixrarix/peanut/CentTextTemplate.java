/*
 * Parses a template with {{name}} variables and {{+name}}...{{-name}} sections once into a tree of
 * items, then renders that tree against values gathered through a small stack-based API. Plain
 * text, variables and sections become string, variable and section items, and each section item
 * holds its own parsed item list. Callers set values with renderVariable inside
 * beginRenderSection/endRenderSection pairs, where each begin adds one repetition of that section,
 * then call process, which walks the tree and appends text. clear resets the values but keeps the
 * parsed template.
 */
package com.ixrarix.peanut;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class CentTextTemplate {


	/**
	 * Item kinds stored in CentTextTemplateItem.type; processSection branches on these three
	 * values.
	 */
	static final int CentTextTemplateItemTypeString = 0;
	static final int CentTextTemplateItemTypeVariable = 1;
	static final int CentTextTemplateItemTypeSection = 2;

	/**
	 * Node of the parsed tree. Only the fields that match its type are set: string for text,
	 * variableName for variables, sectionName and sectionItemList for sections. The root is a
	 * section whose name is null.
	 */
	public class CentTextTemplateItem {
		public int type;
		public String string;
		public String variableName;
		public String sectionName;
		public ArrayList<CentTextTemplateItem> sectionItemList; 
	}

	/**
	 * Root of the parsed tree, built once in the constructor.
	 */
	private CentTextTemplateItem templateInfo;
	/**
	 * Top-level values. A section name maps to a list holding one map per repetition.
	 */
	private HashMap<String, Object> renderInfo = new HashMap<String, Object>();
	/**
	 * Maps of the sections opened by beginRenderSection, innermost last. renderVariable and
	 * beginRenderSection write into the last one, or into renderInfo when the stack is empty.
	 */
	private ArrayList<HashMap<String, Object>> renderSectionStack = new ArrayList<HashMap<String,Object>>();

	public CentTextTemplate(Context context, String assetFileName) {
		String str = null;
		try {
			InputStream templateIs = context.getAssets().open(assetFileName);
			str = convertStreamToString(templateIs);
		} catch (IOException e) {
			// If the asset cannot be opened, str stays null and parseTemplate returns an empty
			// root, so process renders nothing.
			e.printStackTrace();
		}

		templateInfo = parseTemplate(str);
	}

	public CentTextTemplate(String templateStr) {
		templateInfo = parseTemplate(templateStr);
	}

	/**
	 * Position and length pair. A location of NotFound (-1) matches what indexOf returns on a
	 * miss.
	 */
	public class Range {
		final static int NotFound = -1;

		int location;
		int length;

		public Range(int loc, int len) {
			location = loc;
			length = len;
		}
	}

	/**
	 * Searches from searchRange.location through the end of srcString and always reports the
	 * target's length as the result length.
	 */
	private Range rangeOfString(String srcString, String targetString, Range searchRange) {
		Range result = new Range(0, 0);
		result.location = srcString.indexOf(targetString, searchRange.location);
		result.length = targetString.length();
		return result;
	}

	/**
	 * Scans from left to right. Text before each {{ becomes a string item, the key between {{ and
	 * }} decides the item kind, and currentPos moves past the tag. A {{ with no closing }}, or a
	 * section with no body or an empty body, turns the rest of the input from that {{ into literal
	 * text and ends parsing.
	 */
	private CentTextTemplateItem parseTemplate(String str) {
		CentTextTemplateItem templateInfo = new CentTextTemplateItem();
		templateInfo.type = CentTextTemplateItemTypeSection;
		templateInfo.sectionName = null;
		templateInfo.sectionItemList = new ArrayList<CentTextTemplateItem>();

		if (str != null) {
			int currentPos = 0;
			while (currentPos < str.length()) {
				// beginRange
				Range searchBeginRange = new Range(currentPos, str.length() - currentPos);
				Range beginRange = rangeOfString(str, "{{", searchBeginRange);

				if (beginRange.location == Range.NotFound) {
					CentTextTemplateItem item = new CentTextTemplateItem();
					item.type = CentTextTemplateItemTypeString;
					item.string = str.substring(currentPos);

					templateInfo.sectionItemList.add(item);
					return templateInfo;
				}
				else {

					// Adds no empty string item when a tag starts exactly at currentPos.
					if (beginRange.location > currentPos) {
						CentTextTemplateItem item = new CentTextTemplateItem();
						item.type = CentTextTemplateItemTypeString;
						item.string = str.substring(currentPos, beginRange.location);

						templateInfo.sectionItemList.add(item);
					}


					// endRange
					Range searchEndRange = new Range(beginRange.location + beginRange.length,
							str.length() - (beginRange.location + beginRange.length));
					Range endRange = rangeOfString(str, "}}", searchEndRange);
					if (endRange.location == Range.NotFound) {
						CentTextTemplateItem item = new CentTextTemplateItem();
						item.type = CentTextTemplateItemTypeString;
						item.string = str.substring(beginRange.location);

						templateInfo.sectionItemList.add(item);
						return templateInfo;
					}
					else {

						// The key is the text strictly between the braces: "a{{name}}b" gives
						// "name", and currentPos then points at b.
						String key = str.substring(beginRange.location + beginRange.length, endRange.location);

						if (key.length() != 0) {
							// is section
							if (key.length() > 1 && key.charAt(0) == '+') {

								// find the next {{-key}}
								// {{+key}}content{{-key}}

								String endKey = "{{-" + key.substring(1) + "}}";
								Range findRange = new Range(endRange.location + endRange.length, 
										str.length() - (endRange.location + endRange.length));
								Range endSectionRange = rangeOfString(str, endKey, findRange);
								// The first matching end tag after the opening tag closes the
								// section. An end tag directly after the opening tag, as in
								// "{{+row}}{{-row}}", is treated the same as no end tag.
								if (endSectionRange.location == Range.NotFound || 
										endSectionRange.location == (endRange.location + endRange.length)) {
									CentTextTemplateItem item = new CentTextTemplateItem();
									item.type = CentTextTemplateItemTypeString;
									item.string = str.substring(beginRange.location);

									templateInfo.sectionItemList.add(item);
									return templateInfo;
								}
								else {
									// The body is parsed on its own, so its tags become children
									// of this section item, and scanning resumes after the end
									// tag.
									String sectionString = str.substring(endRange.location + endRange.length, endSectionRange.location);
									CentTextTemplateItem sectionItem = parseTemplate(sectionString);
									sectionItem.sectionName = key.substring(1);

									templateInfo.sectionItemList.add(sectionItem);
									currentPos = endSectionRange.location + endSectionRange.length;
								}
							}
							// is string 
							else if (key.charAt(0) == '{') {
								// A key that starts with '{' is emitted literally without the
								// outer braces: "{{{x}}" gives the key "{x", which becomes plain
								// text "{x".
								CentTextTemplateItem item = new CentTextTemplateItem();
								item.type = CentTextTemplateItemTypeString;
								item.string = key;

								templateInfo.sectionItemList.add(item);
								currentPos = endRange.location + endRange.length;
								continue;
							}
							// is variable
							else {
								// Any other key, including a lone "+", names a variable.
								CentTextTemplateItem item = new CentTextTemplateItem();
								item.type = CentTextTemplateItemTypeVariable;
								item.variableName = key;

								templateInfo.sectionItemList.add(item);
								currentPos = endRange.location + endRange.length;
							}
						}
						else {
							// empty "{{}}" is skipped
							currentPos = endRange.location + endRange.length;
						}
					}
				}
			}
		}

		// Reached when the input is null or the last tag ends exactly at the end of the input.
		return templateInfo;		
	}
	//利用HashMap.put()对key做hash计算，且允许key为空
	public void renderVariable(String variableName, String value) {
		HashMap<String, Object> topVariableDict = renderInfo;
		if (renderSectionStack.size() > 0) {
			topVariableDict = renderSectionStack.get(renderSectionStack.size() - 1);
		}

		topVariableDict.put(variableName, value);
	}

	/**
	 * Each call appends a new map to the list under sectionName in the current scope and makes
	 * that map the scope, so two calls for "row" render the section twice. A non-list value
	 * already stored under that name is replaced by a new list.
	 */
	public void beginRenderSection(String sectionName) {

		HashMap<String, Object> topVariableDict = renderInfo;
		if (renderSectionStack.size() > 0) {
			topVariableDict = renderSectionStack.get(renderSectionStack.size() - 1);
		}

		Object object = topVariableDict.get(sectionName);
		if (object == null || (object instanceof ArrayList<?>) == false) {
			object = new ArrayList<HashMap<String, Object>>();
			topVariableDict.put(sectionName, object);
		}

		ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>)object;
		HashMap<String, Object> sectionVariableDict = new HashMap<String, Object>();
		list.add(sectionVariableDict);
		renderSectionStack.add(sectionVariableDict);

	}

	/**
	 * Returns to the enclosing scope. A call with no open section does nothing.
	 */
	public void endRenderSection() {
		if (renderSectionStack.size() > 0) {
			renderSectionStack.remove(renderSectionStack.size() - 1);
		}
	}

	/**
	 * Renders from the root with the top-level values. It can be called again and gives the same
	 * text until the values change.
	 */
	public StringBuilder process() {
		StringBuilder stringBuilder = new StringBuilder();

		processSection(templateInfo, renderInfo, stringBuilder);

		return stringBuilder;
	}

	/**
	 * Text items are appended as they are. Variables are looked up only in itemRenderInfo, and a
	 * missing value adds nothing. Sections render once per map in their list, and inside a section
	 * only that repetition's map is consulted, so top-level values are not visible there.
	 */
	public void processSection(CentTextTemplateItem itemInfo, HashMap<String, Object> itemRenderInfo, StringBuilder stringBuilder) {

		if (itemInfo.sectionItemList == null) {
			return ;
		}

		for (CentTextTemplateItem item : itemInfo.sectionItemList) {
			if (item.type == CentTextTemplateItemTypeString) {
				if (item.string != null) {
					stringBuilder.append(item.string);
				}
			}
			else if (item.type == CentTextTemplateItemTypeVariable) {
				// find and replace
				if (item.variableName != null && itemRenderInfo != null) {
					Object object = itemRenderInfo.get(item.variableName);
					if (object != null) {
						stringBuilder.append(object.toString());
					}
				}
			}
			else if (item.type == CentTextTemplateItemTypeSection) {
				// recursive process 
				if (item.sectionName != null && item.sectionItemList != null) {
					Object object = itemRenderInfo.get(item.sectionName);
					if (object instanceof ArrayList<?>) {
						ArrayList<Object> list = (ArrayList<Object>)object;
						for (Object subobject : list) {
							if (subobject instanceof HashMap<?, ?>) {
								HashMap<String, Object> subHashMap = (HashMap<String, Object>)subobject;
								processSection(item, subHashMap, stringBuilder);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Drops all values and open sections but keeps the parsed template, so the object can be
	 * filled and processed again.
	 */
	public void clear() {
		renderInfo.clear();
		renderSectionStack.clear();
	}
	
	/**
	 * Reads line by line with the default charset and appends "\n" after each line, so "a\r\nb"
	 * becomes "a\nb\n". The stream is closed in every case, and a read error keeps the lines read
	 * so far.
	 */
	public String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
}
