/*
 * Merges fields from an update's XML into an existing item's fields XML in place and tags nodes it
 * treats as changed with isElementChangeDetected set to true. Each static method handles one part:
 * dispatch reference numbers, comments, involved vehicles and people, and fields that are empty or
 * absent in the update. The private constructor keeps the class from being instantiated.
 */
package com.garvilia.talon.cad;

import com.garvilia.xml.XMLPROPERTY;

import java.util.HashMap;
import java.util.Map;

public class XmlChangeDetector
{
	public static final String INCIDENT_COMMENTS = "IncidentComments";
	public static final String COMMENT = "Comment";
	public static final String COMMENT_ID = "commentId";
	private XmlChangeDetector() { }


	//Flags newly added Dispatch Reference numbers and inserts them into the existing list
	public static void HACK_DetectAddedDRNumbers(XMLPROPERTY existingItemFieldsXML, XMLPROPERTY updateFieldsXML)
	{
		// The numbers sit under cEmbeddedXML/DispatchReferenceNumbers; if either node is missing
		// in the existing XML, nothing happens and old flags are not cleared.
		XMLPROPERTY eCommentsXml = existingItemFieldsXML.GetProperty("cEmbeddedXML");
		if(eCommentsXml != null)
		{
			XMLPROPERTY eIncidentComments = eCommentsXml.GetProperty("DispatchReferenceNumbers");
			if(eIncidentComments != null)
			{
				XMLPROPERTY[] eCommentNodes = eIncidentComments.GetSubPropertyArray("DispatchReferenceNumber");
				//first remove any extant isElementChangeDetected attributes
				for(int i = 0; i < eCommentNodes.length; i++)
				{
					eCommentNodes[i].RemoveAttribute("isElementChangeDetected");
				}
				XMLPROPERTY uCommentsXml = updateFieldsXML.GetProperty("cEmbeddedXML");
				if(uCommentsXml != null)
				{
					XMLPROPERTY uIncidentComments = uCommentsXml.GetProperty("DispatchReferenceNumbers");
					if(uIncidentComments != null)
					{
						XMLPROPERTY[] uCommentNodes = uIncidentComments.GetSubPropertyArray("DispatchReferenceNumber");
						for(int i = 0; i < uCommentNodes.length; i++)
						{
							String agency = uCommentNodes[i].GetPropertyValue("Agency");
							String number = uCommentNodes[i].GetPropertyValue("Number");
							boolean found = false;
							// A number counts as present only when both Agency and Number match.
							// The array was read before any insertion, so two identical new
							// entries in one update are both inserted.
							for(int j = 0; !found && j < eCommentNodes.length; j++)
							{
								String tempAgency = eCommentNodes[j].GetPropertyValue("Agency");
								String tempNumber = eCommentNodes[j].GetPropertyValue("Number");
								if(agency.equals(tempAgency) && number.equals(tempNumber)) found = true;
							}
							if(!found) 
							{
								uCommentNodes[i].SetAttrBool("isElementChangeDetected", true);
								// Inserting at the front reverses the update order: new A then new
								// B ends up as B, A, followed by the existing entries.
								eIncidentComments.InsertSubElementAtFront(uCommentNodes[i]);
							}
						}
					}
				}
			}
		}
	}
		
	public static void HACK_DetectAddedXmlComments(XMLPROPERTY existingItemFieldsXML, XMLPROPERTY updateFieldsXML)
	{
		XMLPROPERTY eCommentsXml = existingItemFieldsXML.GetProperty("cCommentsXml");
		// Existing comments, keyed by commentId, are used to tell which update comments are new;
		// when an id repeats, the later node replaces the earlier one.
		Map origComments = new HashMap();
		if(eCommentsXml != null)
		{
			XMLPROPERTY eIncidentComments = eCommentsXml.GetProperty(INCIDENT_COMMENTS);
			if(eIncidentComments != null)
			{
				XMLPROPERTY[] eCommentNodes = eIncidentComments.GetSubPropertyArray(COMMENT);
				for(int i = 0; i < eCommentNodes.length; i++)
				{
					String id = eCommentNodes[i].GetAttrStr(COMMENT_ID);
					origComments.put(id, eCommentNodes[i]);
				}
				//just empty the comments sub node; the updated comments are re-inserted below
				eIncidentComments.RemoveAllSubElements();
				XMLPROPERTY uCommentsXml = updateFieldsXML.GetProperty("cCommentsXml");
				if(uCommentsXml != null)
				{
					XMLPROPERTY uIncidentComments = uCommentsXml.GetProperty(INCIDENT_COMMENTS);
					if(uIncidentComments != null)
					{
						XMLPROPERTY[] uCommentNodes = uIncidentComments.GetSubPropertyArray(COMMENT);
						for(int i = 0; i < uCommentNodes.length; i++)
						{
							String id = uCommentNodes[i].GetAttrStr(COMMENT_ID);
							boolean found = false;
							// Removing the id means it matches only once, so a second comment with
							// the same id in the update is flagged as new.
							found = (origComments.remove(id) != null);
							if(!found) 
							{
								uCommentNodes[i].SetAttrBool("isElementChangeDetected", true);
							}
							// Every update comment is reinserted, flagged or not, so the result
							// holds exactly the update's comments in reverse order; comments
							// absent from the update are dropped.
							eIncidentComments.InsertSubElementAtFront(uCommentNodes[i]);
						}
					}
				}
			}
		}
	}

    /**
     * The whole vehicle list is replaced with the update's children and nothing is flagged; if
     * either side lacks cInvolvedVehiclesXml, the existing list is kept.
     */
    public static void HACK_DetectAddedUpdatedXmlVehicles(XMLPROPERTY existingItemFieldsXML, XMLPROPERTY updateFieldsXML)
    {
        XMLPROPERTY existingVehicles = existingItemFieldsXML.GetProperty("cInvolvedVehiclesXml");
        XMLPROPERTY updatedVehicles = updateFieldsXML.GetProperty("cInvolvedVehiclesXml");
        if (existingVehicles != null && updatedVehicles != null)
        {
            existingVehicles.RemoveAllSubElements();
            existingVehicles.AddSubElements(updatedVehicles.GetSubElementArray());
        }
    }
    /**
     * Replaces the people list the same way as the vehicle method, only when both sides have
     * cInvolvedPeopleXml, and sets no change flags.
     */
    public static void HACK_DetectAddedUpdatedXmlPeople(XMLPROPERTY existingItemFieldsXML, XMLPROPERTY updateFieldsXML)
    {
        XMLPROPERTY existingPeople = existingItemFieldsXML.GetProperty("cInvolvedPeopleXml");
        XMLPROPERTY updatedPeople = updateFieldsXML.GetProperty("cInvolvedPeopleXml");
        if (existingPeople != null && updatedPeople != null)
        {
            existingPeople.RemoveAllSubElements();
            existingPeople.AddSubElements(updatedPeople.GetSubElementArray());
        }
    }

    /**
     * For each existing child, the update field with the same local name is treated as cleared
     * when it is missing or its text is null or empty.
     */
    public static void HACK_DetectEmptyXmlElements(XMLPROPERTY existingItemFieldsXML, XMLPROPERTY updateFieldsXML)
    {
        XMLPROPERTY[] existingProps = existingItemFieldsXML.GetSubPropertyArray(null);
        for(int i = 0; i < existingProps.length; i++)
        {
            XMLPROPERTY prop = existingProps[i];
            XMLPROPERTY textProp = updateFieldsXML.GetProperty(prop.GetLocalName());
            if((textProp == null) || (textProp.GetText() == null) || textProp.GetText().isEmpty())
            {
                // The value is set to a single space, not left empty; for example, existing Street
                // "Main" with an empty Street in the update becomes " " and is flagged.
                existingItemFieldsXML.SetPropertyValue(prop.GetLocalName(), " ");
                prop.SetAttrBool("isElementChangeDetected", true);
            }
        }
    }

    /**
     * Unlike HACK_DetectEmptyXmlElements, a field that is present in the update with empty text
     * keeps its existing value; only fields absent from the update are blanked and flagged.
     */
    public static void HACK_DetectMissingXmlElements(XMLPROPERTY existingItemFieldsXML, XMLPROPERTY updateFieldsXML)
    {
        XMLPROPERTY[] existingProps = existingItemFieldsXML.GetSubPropertyArray(null);
        for(int i = 0; i < existingProps.length; i++)
        {
            XMLPROPERTY prop = existingProps[i];
            XMLPROPERTY textProp = updateFieldsXML.GetProperty(prop.GetLocalName());
            if(textProp == null)
            {
                existingItemFieldsXML.SetPropertyValue(prop.GetLocalName(), " ");
                prop.SetAttrBool("isElementChangeDetected", true);
            }
        }
    }

}
