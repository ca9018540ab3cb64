package com.garvilia.talon.tims;

import com.garvilia.talon.tims.shared.data.BaseDataObject;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentPerson;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.NameAddressLink;
import com.garvilia.talon.tims.shared.data.Personnel;

/**
 * The records server (TIMS) as the client sees it: records are added, changed and deleted, and
 * the CFS commands ("Name~arg~arg...") are answered, an answer holding its records as
 * <RESULT>...</RESULT>. The adds give the record its CID ID and return it (0 or less: failed).
 */
public interface DataModelManagerI
{
	/**
	 * Adds the record unless it is stored already; its CID ID either way.
	 */
	int AddItemToTIMSIfNeeded(BaseDataObject bdo, String reason);

	/**
	 * Adds a new call; the server gives it its ID and its call number.
	 */
	int AddCFSIncidentToTIMS(CADIncident incident, String reason);

	/**
	 * Adds a new unit; refused (-1) when the agency has a unit of that number already.
	 */
	int AddCFSResourceToTIMS(CADResource resource, String reason);

	int AddCFSIncidentPersonToTIMS(CADIncidentPerson person, String reason);

	/**
	 * Adds the link unless the same name and address are linked already; the link's ID.
	 */
	int AddLinkToTIMSIfNeeded(NameAddressLink link, String reason);

	/**
	 * Writes the record over its stored copy; its ID, or -1 when it is not stored.
	 */
	int UpdateDataObject(BaseDataObject bdo, String reason);

	/**
	 * Deletes the stored record and drops it from parent's embedded records (parent may be null).
	 */
	boolean DeleteDataObjectFromTIMS(BaseDataObject bdo, BaseDataObject parent, String reason);

	/**
	 * The ID of the operator's agency's unit of that number, or -1 when there is none.
	 */
	int RetrieveCADResourceID(String resourceNumber, Personnel operator);

	String SendCFSCommand(String command);
}
