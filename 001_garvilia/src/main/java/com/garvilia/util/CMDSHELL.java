package com.garvilia.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A command console. A handler adds a sub-shell of its own and registers its commands there, each
 * with a tag, a help text and a short alias; ExecCommand runs a line such as
 * "cadloc dispatch CADUserID=cad42 Address=\"1 Main St\"" by handing the command to the handler
 * of its shell. Names and aliases match whatever their case.
 */
public class CMDSHELL
{
	private final String Name;
	private final CMDSHELLI Handler;
	private final MCTRACE MC;
	private final Map<String, CMDSHELL> SubShells = new LinkedHashMap<String, CMDSHELL>();
	private final Map<String, Object[]> Commands = new LinkedHashMap<String, Object[]>();		// name or alias -> {name, tag, help}

	public CMDSHELL(String name, MCTRACE mc)
	{
		this(name, null, mc);
	}

	private CMDSHELL(String name, CMDSHELLI handler, MCTRACE mc)
	{
		Name = name;
		Handler = handler;
		MC = mc;
	}

	/**
	 * Adds the sub-shell whose commands the handler carries out, reached by its name or alias.
	 */
	public CMDSHELL AddSubShell(String name, CMDSHELLI handler, String alias)
	{
		CMDSHELL shell = new CMDSHELL(name, handler, MC);
		SubShells.put(name.toLowerCase(), shell);
		if (alias != null)
			SubShells.put(alias.toLowerCase(), shell);
		return shell;
	}

	public void AddCommand(String name, int tag, String help, String alias)
	{
		Object[] cmd = new Object[] {name, tag, help};
		Commands.put(name.toLowerCase(), cmd);
		if (alias != null)
			Commands.put(alias.toLowerCase(), cmd);
	}

	/**
	 * The name=value arguments of a command line as a section; values may be quoted.
	 */
	public INISECTN GetArgsIni(String params)
	{
		INISECTN args = new INISECTN(Name, true, MC);
		for (String arg : Tokens(params))
		{
			int eq = arg.indexOf('=');
			if (eq > 0)
				args.SetParameter(arg.substring(0, eq), arg.substring(eq + 1));
		}
		return args;
	}

	/**
	 * Runs one command line with the data given; "help" lists the commands of the shell.
	 */
	public CMDRESULT ExecCommand(String line, Object data)
	{
		String[] parts = STRUTIL.NotNull(line).trim().split("\\s+", 2);
		String word = parts[0].toLowerCase();
		String rest = parts.length > 1 ? parts[1] : "";
		CMDSHELL sub = SubShells.get(word);
		if (sub != null)
			return sub.ExecCommand(rest, data);
		Object[] cmd = Commands.get(word);
		if (cmd != null && Handler != null)
			return Handler.ProcessCommand((String) cmd[0], rest, (Integer) cmd[1], data, this);
		if (word.equals("help"))
			return new CMDRESULT(Help(), null);
		return new CMDRESULT(null, "Unknown command ( " + parts[0] + " ) in shell ( " + Name + " )");
	}

	private String Help()
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, CMDSHELL> sub : SubShells.entrySet())
			sb.append(sub.getKey()).append(": shell ").append(sub.getValue().Name).append('\n');
		for (Map.Entry<String, Object[]> cmd : Commands.entrySet())
			sb.append(cmd.getKey()).append(": ").append(cmd.getValue()[2]).append('\n');
		return sb.toString();
	}

	private static List<String> Tokens(String text)
	{
		List<String> tokens = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		for (char c : STRUTIL.NotNull(text).toCharArray())
		{
			if (c == '"')
				quoted = !quoted;
			else if (Character.isWhitespace(c) && !quoted)
			{
				if (cur.length() > 0)
					tokens.add(cur.toString());
				cur.setLength(0);
			}
			else
				cur.append(c);
		}
		if (cur.length() > 0)
			tokens.add(cur.toString());
		return tokens;
	}
}
