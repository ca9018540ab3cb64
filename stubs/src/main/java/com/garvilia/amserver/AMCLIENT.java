// Stand-in for the application server's client (not part of this code). It answers the two
// records-database list transactions from the files of its own directory: listmap.json defines
// the lists (one JSON object a line: ListName, ValueField, DisplayFields, DisplayDelimiter,
// GroupField, PreItem) and <ListName>.json holds each list's rows.
package com.garvilia.amserver;

import com.garvilia.util.DIRCMDS;
import com.garvilia.util.STRUTIL;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Sends transactions ("SERVICE~Command~arg~...") and returns their text result, or null for one
 * it can't answer.
 */
public class AMCLIENT
{
	private DIRCMDS Dir;

	public AMCLIENT(String listsDir)
	{
		Dir = new DIRCMDS(listsDir, null);
	}

	public String getTransactionResult(String transaction)
	{
		String[] args = STRUTIL.Split(transaction, "~");
		if (args.length >= 5 && args[0].equals("CIDDB") && args[1].equals("GetTIMSListNames"))
			return GetListNames();
		if (args.length >= 6 && args[0].equals("CIDDB") && args[1].equals("GetTIMSListData"))
			return GetListData(args[4], args[5]);
		return null;
	}

	/**
	 * Each defined list with its last update: the time its file was written, or EMPTY when it has
	 * no rows.
	 */
	private String GetListNames()
	{
		StringBuilder sb = new StringBuilder();
		for (JSONObject info : GetListDefinitions())
		{
			info.put("LastUpdated", GetLastUpdated((String) info.get("ListName")));
			sb.append(info.toJSONString()).append('\n');
		}
		return sb.toString();
	}

	private List<JSONObject> GetListDefinitions()
	{
		List<JSONObject> lists = new ArrayList<JSONObject>();
		for (String line : STRUTIL.GetLines(Dir.ReadFile("listmap.json", "list definitions")))
		{
			Object parsed = JSONValue.parse(line);
			if (parsed instanceof JSONObject)
				lists.add((JSONObject) parsed);
		}
		return lists;
	}

	/**
	 * The list's rows, CURRENT when they haven't changed since the given time, or NOT DEFINED.
	 */
	private String GetListData(String since, String listName)
	{
		boolean defined = false;
		for (JSONObject info : GetListDefinitions())
			defined |= listName.equals(info.get("ListName"));
		if (!defined)
			return "NOT DEFINED";
		String lastUpdated = GetLastUpdated(listName);
		if (STRUTIL.IsStringSet(since) && !lastUpdated.equals("EMPTY")
			&& !Timestamp.valueOf(since).before(Timestamp.valueOf(lastUpdated)))
			return "CURRENT";
		String rows = Dir.ReadFile(listName + ".json", "GetTIMSListData");
		return rows == null ? "" : rows;
	}

	private String GetLastUpdated(String listName)
	{
		File file = new File(Dir.GetFilePath(listName + ".json"));
		if (!file.isFile() || file.length() == 0)
			return "EMPTY";
		return new Timestamp(file.lastModified()).toString();
	}
}
