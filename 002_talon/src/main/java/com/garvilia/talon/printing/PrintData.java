package com.garvilia.talon.printing;

/**
 * What a view hands over to be printed: a title and the contents in their content type
 * ("text/plain" or "text/html").
 */
public class PrintData
{
	private String Title;
	private String Contents;
	private String ContentType;

	public PrintData(String title, String contents, String contentType)
	{
		Title = title;
		Contents = contents;
		ContentType = contentType;
	}

	public String GetContents() { return Contents; }
	public String GetContentType() { return ContentType; }
}
