// Stand-in for the officer daily log application (not part of this code): one entry of an
// officer's daily log.
package com.garvilia.officerdaily.domain;

/**
 * A log entry: what happened, its type, comments, where it came from, whether the officer was
 * dispatched, and the reference (e.g. an incident number).
 */
public class DailyLogEvent
{
	private String Description;
	private EventType Type;
	private String Comments;
	private String Source;
	private boolean Dispatched;
	private String Reference;

	public void setDescription(String description) { Description = description; }
	public EventType getEventType() { return Type; }
	public void setEventType(EventType type) { Type = type; }
	public void setComments(String comments) { Comments = comments; }
	public String getSource() { return Source; }
	public void setSource(String source) { Source = source; }
	public void setDispatched(boolean dispatched) { Dispatched = dispatched; }
	public void setReference(String reference) { Reference = reference; }

	/**
	 * A kind of log entry, by name.
	 */
	public static class EventType
	{
		private String Name;

		public EventType(String name)
		{
			Name = name;
		}

		public String getName() { return Name; }
	}
}
