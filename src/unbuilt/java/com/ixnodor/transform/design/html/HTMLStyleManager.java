/*
 * Keeps an ordered list of CSS styles, writes them out as CSS class rules, and compares two lists
 * by style name. Adding replaces any entry of the same name, lookups scan linearly, and diff
 * matches the two lists through ListMatcher with an inner comparator that reports new and deleted
 * styles and delegates matched pairs to CSSStyle.diff.
 */
package com.ixnodor.transform.design.html;

import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.util.ArrayList;
import java.util.List;

public class HTMLStyleManager
{
	/**
	 * Exposed directly by getStyles and replaceable through setStyles, so callers share this list
	 * with the manager.
	 */
	List styles;

	public HTMLStyleManager()
	{
		styles = new ArrayList();
	}

	public void addStyle(CSSStyle cssStyle)
	{
		// Replaces any style with the same name; the new one always goes to the end of the list.
		removeStyle(cssStyle.getStyleName());
		styles.add(cssStyle);
	}

	public CSSStyle addStyle(String name)
	{
		removeStyle(name);
		CSSStyle cssStyle = new CSSStyle(name);
		styles.add(cssStyle);
		return cssStyle;
	}

	private void removeStyle(String name)
	{
		// Stops after the first match; styles need non-null names, or the equals call throws
		// NullPointerException.
		for (int i = 0; i < styles.size(); i++)
		{
			CSSStyle cssStyle = (CSSStyle) styles.get(i);
			if (cssStyle.getStyleName().equals(name))
			{
				styles.remove(i);
				return;
			}
		}
	}

	public CSSStyle getStyle(String name)
	{
		for (int i = 0; i < styles.size(); i++)
		{
			CSSStyle cssStyle = (CSSStyle) styles.get(i);
			if (cssStyle.getStyleName().equals(name))
			{
				return cssStyle;
			}
		}
		return null;
	}

	public CSSStyle getStyle(int index)
	{
		return (CSSStyle) styles.get(index);
	}

	public void removeStyle(int index)
	{
		styles.remove(index);
	}

	public void setStyle(int index, CSSStyle cssStyle)
	{
		styles.set(index, cssStyle);
	}

	public List getStyles()
	{
		return styles;
	}

	public void setStyles(List styles)
	{
		this.styles = styles;
	}

	public List getStyleNames()
	{
		List styleNames = new ArrayList();
		for (int i = 0; i < getStyles().size(); i++)
		{
			CSSStyle cssStyle = getStyle(i);
			styleNames.add(cssStyle.getStyleName());
		}
		return styleNames;
	}

	public String emitCSS()
	{
		return emitCSS(styles);
	}

	public static String emitCSS(List styles)
	{
		// Each style becomes a class rule: name "title" with text "color: red;" gives the lines
		// ".title", "{", "color: red;", "}". Every style needs CSS text set, since a null CSSText
		// throws and a null custom text is written as "null".
		StringBuffer cssBuffer = new StringBuffer();
			for (int i = 0; i < styles.size(); i++)
			{
				CSSStyle cssStyle = (CSSStyle) styles.get(i);
				String styleName = cssStyle.getStyleName();
				CSSText cssText = cssStyle.getCSSText();
				String customText = cssText.getCustomText();
				cssBuffer.append("." + styleName + "\n");
				cssBuffer.append("{\n");
				cssBuffer.append(customText).append("\n");
				cssBuffer.append("}\n");
			}
			return cssBuffer.toString();
	}

	public void diff(HTMLStyleManager styleManager2, Object location1, Object location2, DiffMessageListener listener)
	{
		// Works on copies of both lists and reports through the listener at the two given
		// locations.
		List styles1 = new ArrayList(getStyles());
		List styles2 = new ArrayList(styleManager2.getStyles());
		ListMatcher matcher = new ListMatcher(new HTMLStyleComparator(listener, location1, location2));
		matcher.match(styles1, styles2);
	}

	protected class HTMLStyleComparator extends AbstractElementComparator
	{
		Object location1;
		Object location2;
		private DiffMessageListener listener;

		public HTMLStyleComparator(DiffMessageListener listener, Object location1, Object location2)
		{
			this.listener = listener;
			this.location1 = location1;
			this.location2 = location2;
		}

		public int getSimilarityIndex(Object obj1, Object obj2)
		{
			CSSStyle style1 = (CSSStyle) obj1;
			CSSStyle style2 = (CSSStyle) obj2;
			// Scores 0 for equal names and -1 otherwise, so names alone decide similarity.
			if (style1.getStyleName().equals(style2.getStyleName()))
			{
				return 0;
			}
			else
			{
				return -1;
			}
		}

		public void applyMatch(ObjectMatch match)
		{
			// A style only in the second list is reported NEW at location2, one only in the first
			// DELETED at location1, each labelled like "Style 'title'"; pairs present on both
			// sides are compared by CSSStyle.diff.
			CSSStyle style1 = (CSSStyle) match.getElement1();
			CSSStyle style2 = (CSSStyle) match.getElement2();

			//both styles are equal
			if (style1 != null && style2 != null)
			{
				style1.diff(style2, location1, location2, listener);
			}

			//new  style in file 2
			if ((style1 == null) && (style2 != null))
			{
				listener.diffFound(DiffType.NEW, null, null, null, location2, CSSStyle.STYLE + " '" + style2.getStyleName() + "'");
			}

			//style in file 1 was deleted
			if ((style1 != null) && (style2 == null))
			{
				listener.diffFound(DiffType.DELETED, null, null, location1, null, CSSStyle.STYLE + " '" + style1.getStyleName() + "'");
			}

		}

	}
}
