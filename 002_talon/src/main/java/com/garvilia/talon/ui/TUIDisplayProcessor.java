package com.garvilia.talon.ui;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;

/**
 * Writes an item's XML as a page for the operator. The item comes as a MiscInfo element whose
 * attributes Description, Origin and Received head the page and whose Content element holds
 * the item's XML; a CAD event (cEvent) shows the fields of its cFields. Each element becomes a
 * line "Label: value", its name split into words without the "c" that CAD fields start with
 * (cIncidentNumber: "Incident Number"); an element with sub-elements shows them below it.
 * Empty values are left out.
 */
public class TUIDisplayProcessor
{
	private MCTRACE MC;

	public TUIDisplayProcessor(MCTRACE mc)
	{
		MC = mc;
	}

	/**
	 * The page as "text/html" or, for any other content type, as plain text.
	 */
	public String GetDisplayForXMLItem(XMLPROPERTY miscInfo, String contentType)
	{
		boolean html = "text/html".equalsIgnoreCase(contentType);
		StringBuilder sb = new StringBuilder(html ? "<html><body>" : "");
		XMLELEMENT content = miscInfo == null ? null : miscInfo.GetSubElement("Content");
		XMLELEMENT shown = content == null || content.GetSubElementCount() == 0 ? content : content.GetSubElement(0);
		String title = miscInfo == null ? null : miscInfo.GetAttrStr("Description");
		if (shown != null && "cEvent".equals(shown.GetLocalName()))
		{
			String cls = STRUTIL.NotNull(shown.GetAttrStr("ClassName"));
			title = Label(cls.substring(cls.lastIndexOf('.') + 1).replaceFirst("^Evt", ""));
			if (shown.GetSubElement("cFields") != null)
				shown = shown.GetSubElement("cFields");
		}
		if (STRUTIL.IsStringSet(title, true))
			sb.append(html ? "<h3>" + Escape(title) + "</h3>" : title + "\n\n");
		if (miscInfo != null && (miscInfo.GetAttrStr("Origin") != null || miscInfo.GetAttrStr("Received") != null))
		{
			sb.append(html ? "<table cellspacing=\"0\" cellpadding=\"2\">" : "");
			for (String attr : new String[] {"Origin", "Received"})
				AddLine(sb, attr, miscInfo.GetAttrStr(attr), html, 0);
			sb.append(html ? "</table><hr>" : "\n");
		}
		if (shown == null)
			MC.TraceError("TUIDisplayProcessor: the item has no Content element");
		else if (shown.GetSubElementCount() == 0)
			AddLine(sb, null, shown.GetText(), html, 0);
		else
			AddSubElements(sb, shown, html, 0);
		if (html)
			sb.append("</body></html>");
		return sb.toString();
	}

	private void AddSubElements(StringBuilder sb, XMLELEMENT parent, boolean html, int depth)
	{
		if (html)
			sb.append("<table cellspacing=\"0\" cellpadding=\"2\">");
		for (XMLELEMENT el : parent.GetSubElementArray())
		{
			if (el.GetSubElementCount() == 0)
				AddLine(sb, Label(el.GetLocalName()), el.GetText(), html, depth);
			else if (html)
			{
				sb.append("<tr><td valign=\"top\"><b>").append(Escape(Label(el.GetLocalName()))).append("</b></td><td>");
				AddSubElements(sb, el, true, depth + 1);
				sb.append("</td></tr>");
			}
			else
			{
				sb.append(STRUTIL.RepeatChar(' ', depth * 2)).append(Label(el.GetLocalName())).append(":\n");
				AddSubElements(sb, el, false, depth + 1);
			}
		}
		if (html)
			sb.append("</table>");
	}

	private void AddLine(StringBuilder sb, String label, String value, boolean html, int depth)
	{
		if (!STRUTIL.IsStringSet(value, true))
			return;
		if (html)
		{
			String val = Escape(value.trim()).replace("\n", "<br>");
			if (label == null)
				sb.append("<p>").append(val).append("</p>");
			else
				sb.append("<tr><td valign=\"top\"><b>").append(Escape(label)).append("</b></td><td>").append(val).append("</td></tr>");
		}
		else
			sb.append(STRUTIL.RepeatChar(' ', depth * 2)).append(label == null ? "" : label + ": ").append(value.trim()).append('\n');
	}

	/**
	 * "cIncidentNumber" gives "Incident Number".
	 */
	static String Label(String name)
	{
		if (name.length() > 1 && name.charAt(0) == 'c' && Character.isUpperCase(name.charAt(1)))
			name = name.substring(1);
		return name.replaceAll("([a-z0-9])([A-Z])", "$1 $2").replace('_', ' ');
	}

	private static String Escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
