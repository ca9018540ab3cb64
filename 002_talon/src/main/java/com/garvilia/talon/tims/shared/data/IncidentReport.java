package com.garvilia.talon.tims.shared.data;

import com.garvilia.util.STRUTIL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The records of one incident: the incident itself and, in DataList, its situations, offenses,
 * involvements (which carry the people and their details), properties and locations (Address).
 * An involvement belongs to the situation of its offense, or to the main incident (situation 0)
 * when it has none. Lists returned are new lists in DataList order.
 */
public class IncidentReport
{
	/**
	 * Passed as a situation ID, means every situation.
	 */
	private static final int ALL_SITUATIONS = -1;

	private Incident IncidentData;
	public List<BaseDataObject> DataList = new ArrayList<BaseDataObject>();
	/**
	 * Set when the incident belongs to an agency other than the one reporting.
	 */
	public boolean OtherAgency;

	public IncidentReport(Incident incident)
	{
		IncidentData = incident;
	}

	public Incident GetIncident()
	{
		return IncidentData;
	}

	public boolean IsOtherAgency()
	{
		return OtherAgency;
	}

	/**
	 * The records in DataList that are instances of dataClass.
	 */
	public <T> List<T> GetDataList(Class<T> dataClass)
	{
		List<T> list = new ArrayList<T>();
		for (BaseDataObject record : DataList)
		{
			if (dataClass.isInstance(record))
				list.add(dataClass.cast(record));
		}
		return list;
	}

	public List<IncidentSituation> GetIncidentSituations()
	{
		return GetDataList(IncidentSituation.class);
	}

	/**
	 * The situation with that ID, or null.
	 */
	public IncidentSituation GetIncidentSituations(int situationID)
	{
		for (IncidentSituation situation : GetIncidentSituations())
		{
			if (situation.SituationID == situationID)
				return situation;
		}
		return null;
	}

	public List<Offense> GetOffenses()
	{
		return GetDataList(Offense.class);
	}

	/**
	 * The offense with that OffenseID, or null.
	 */
	public Offense GetOffense(int offenseID)
	{
		for (Offense offense : GetOffenses())
		{
			if (offense.OffenseID == offenseID)
				return offense;
		}
		return null;
	}

	/**
	 * The offenses of one situation; 0 gives those of the main incident.
	 */
	public List<Offense> GetOffensesByIncidentSituations(int situationID)
	{
		List<Offense> list = new ArrayList<Offense>();
		for (Offense offense : GetOffenses())
		{
			if (offense.SituationID == situationID)
				list.add(offense);
		}
		return list;
	}

	/**
	 * All locations, whatever their situation.
	 */
	public List<Address> GetLocations()
	{
		return GetDataList(Address.class);
	}

	public List<Address> GetLocationsBySituation(int situationID)
	{
		List<Address> list = new ArrayList<Address>();
		for (Address address : GetLocations())
		{
			if (address.SituationID == situationID)
				list.add(address);
		}
		return list;
	}

	/**
	 * The people of all involvements, each once.
	 */
	public List<Person> GetPeopleInvolved()
	{
		List<Person> list = new ArrayList<Person>();
		for (Involvement inv : GetDataList(Involvement.class))
		{
			Person person = inv.GetPerson();
			if (person != null && !list.contains(person))
				list.add(person);
		}
		return list;
	}

	/**
	 * The involvements on that offense (the same Offense object), in every role.
	 */
	public List<Involvement> GetInvolvements(Offense offense)
	{
		return FindInvolvements(offense, null, null, ALL_SITUATIONS);
	}

	public List<Involvement> GetInvolvements(Offense offense, String roleCode)
	{
		return FindInvolvements(offense, new String[] { roleCode }, null, ALL_SITUATIONS);
	}

	/**
	 * See GetInvolvements(String[], Map).
	 */
	public List<Involvement> GetInvolvements(Offense offense, String[] roleGroups, Map<?, ?> roleGroupMap)
	{
		return FindInvolvements(offense, roleGroups, roleGroupMap, ALL_SITUATIONS);
	}

	/**
	 * The involvements whose RoleCode is roleCode.
	 */
	public List<Involvement> GetInvolvements(String roleCode)
	{
		return FindInvolvements(null, new String[] { roleCode }, null, ALL_SITUATIONS);
	}

	/**
	 * As GetInvolvements(String), limited to one situation (0: the main incident, -1: all).
	 */
	public List<Involvement> GetInvolvements(String roleCode, int situationID)
	{
		return FindInvolvements(null, new String[] { roleCode }, null, situationID);
	}

	public List<Involvement> GetInvolvements(String[] roleCodes)
	{
		return FindInvolvements(null, roleCodes, null, ALL_SITUATIONS);
	}

	public List<Involvement> GetInvolvements(String[] roleCodes, int situationID)
	{
		return FindInvolvements(null, roleCodes, null, situationID);
	}

	/**
	 * The involvements whose role group is one of roleGroups. The group of a role code comes from
	 * roleGroupMap through TIMSDataTools.GetRoleGroup; a code without a group there (for instance
	 * when the map is empty) is its own group.
	 */
	public List<Involvement> GetInvolvements(String[] roleGroups, Map<?, ?> roleGroupMap)
	{
		return FindInvolvements(null, roleGroups, roleGroupMap, ALL_SITUATIONS);
	}

	public List<Involvement> GetInvolvements(String[] roleGroups, Map<?, ?> roleGroupMap, int situationID)
	{
		return FindInvolvements(null, roleGroups, roleGroupMap, situationID);
	}

	public List<Involvement> GetInvolvments(String[] roleGroups, Map<?, ?> roleGroupMap)
	{
		return GetInvolvements(roleGroups, roleGroupMap);
	}

	/**
	 * offense null: any offense. roleCodes null: any role. roleGroupMap null: roleCodes are raw
	 * role codes.
	 */
	private List<Involvement> FindInvolvements(Offense offense, String[] roleCodes, Map<?, ?> roleGroupMap, int situationID)
	{
		List<Involvement> list = new ArrayList<Involvement>();
		for (Involvement inv : GetDataList(Involvement.class))
		{
			if (offense != null && inv.GetOffense() != offense)
				continue;
			if (roleCodes != null && !HasRole(inv, roleCodes, roleGroupMap))
				continue;
			if (situationID != ALL_SITUATIONS && GetSituationID(inv) != situationID)
				continue;
			list.add(inv);
		}
		return list;
	}

	private static boolean HasRole(Involvement inv, String[] roleCodes, Map<?, ?> roleGroupMap)
	{
		String role = inv.RoleCode;
		if (roleGroupMap != null)
		{
			String group = TIMSDataTools.GetRoleGroup(role, roleGroupMap);
			if (STRUTIL.IsStringSet(group, true))
				role = group;
		}
		for (int i = 0; i < roleCodes.length; i++)
		{
			if (roleCodes[i] != null && roleCodes[i].equals(role))
				return true;
		}
		return false;
	}

	private static int GetSituationID(Involvement inv)
	{
		Offense offense = inv.GetOffense();
		return offense == null ? 0 : offense.SituationID;
	}
}
