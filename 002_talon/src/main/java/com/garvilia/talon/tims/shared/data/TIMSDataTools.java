package com.garvilia.talon.tims.shared.data;

import java.util.Map;

/**
 * Static helpers for TIMS data codes.
 */
public class TIMSDataTools
{
	/**
	 * The role group of a raw role code, from a map of role code to group (the RoleCode list with
	 * its GROUPTYPE as value). "" when the map is null or has no group for the code.
	 */
	public static String GetRoleGroup(String roleCode, Map<?, ?> roleGroups)
	{
		if (roleCode == null || roleGroups == null)
			return "";
		Object group = roleGroups.get(roleCode);
		return group == null ? "" : group.toString();
	}
}
