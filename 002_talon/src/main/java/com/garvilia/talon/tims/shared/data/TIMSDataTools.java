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
	/**
	 * Hands out a list of codes, fetching it first when it has to.
	 */
	public interface ListDownloaderI
	{
		/**
		 * Code to value; empty when the list can't be had.
		 */
		Map<String, String> GetList();
	}

	/**
	 * The group of a unit (resource) status code: "1" available, "2" dispatched, "3" en route,
	 * "4" on scene, "5" cleared; "" when the status list the downloader gives has no group for it.
	 */
	public static String GetResourceStatusGroup(String statusCode, ListDownloaderI downloader)
	{
		if (statusCode == null || downloader == null)
			return "";
		String group = downloader.GetList().get(statusCode);
		return group == null ? "" : group.trim();
	}

	public static String GetRoleGroup(String roleCode, Map<?, ?> roleGroups)
	{
		if (roleCode == null || roleGroups == null)
			return "";
		Object group = roleGroups.get(roleCode);
		return group == null ? "" : group.toString();
	}
}
