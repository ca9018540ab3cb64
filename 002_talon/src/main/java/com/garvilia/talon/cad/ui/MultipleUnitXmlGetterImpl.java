package com.garvilia.talon.cad.ui;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;
import com.garvilia.xml.XQBASE;

/**
 * Joins units from the listed elements, in array order, with ", ". The result is never null and is
 * empty when nothing is found. Nothing is deduplicated, so a unit present in two elements appears
 * twice.
 */
public class MultipleUnitXmlGetterImpl implements XQBASE.XMLVALUEI
{
	
	/** This will contain a list of all the possible XML elements that may 
	 *  contain units.
	 **/
	private String[] TargetElements = { "cPrimaryUnit", "cUnitsAssigned", "cUnit01", "cUnit02", "cUnit03", "cUnit04", "cUnit05", "cUnit06", "cUnit07", "cUnit08", "cUnit09", "cUnit10" };

	public String[] getTargetElements() 
	{
		return TargetElements;
	}
	
	public Object getValue(XMLELEMENT target, XMLELEMENT defNode) 
	{
		MCTRACE log = target.GetMC();
		log.Debug( "Target element={}" , XMLTOOLS.ShowTree(target) );
		log.Debug( "Definition node={}" , XMLTOOLS.ShowTree(defNode) );

		// We will build a string that contains all the units
		StringBuffer buf = new StringBuffer();
		
		// The target element should be a XMLPROPERTY.
		if( target instanceof XMLPROPERTY ) 
		{
			// Get the property values.
			XMLPROPERTY targetProp = (XMLPROPERTY) target;
			
			/* Go through our list of target elements and see if they appear in the record
			 * If so, extract their content and concatenate the value to the string above
			 */
			for( int i = 0; i < TargetElements.length; i++ ) 
			{
				String target_element = TargetElements[i];
				String val = XMLTOOLS.GetDeepPropertyValue( targetProp, target_element);
				if( val != null) 
				{
					// A value may list several units. Each comma-separated piece is handled on its
					// own.
					String[] valArray = STRUTIL.CommaListToArray(val);
					for (int j = 0; j < valArray.length; j++) 
					{
						String vArrayItem = valArray[j];
						log.Debug( "Element name={} got value={}." , target_element , vArrayItem );
    
						// Add the result to the buffer if result is not null. If we have an array, then
						// we must put into a property. Then XMLTOOLS can convert into an enumerated set, and
						// we can still pull out requested field independently, even if multi units are present.
						if( vArrayItem != null) 
						{
							// Separator between the collected units.
							final String itemSeparator = ", ";
							// Parse this string into a property. Then, test to see if it can be enumerated.
							XMLPROPERTY xmlsplit = XMLBLDR.ParseProperty(vArrayItem, log);
							// A piece that parses as XML is replaced by its enumerated values,
							// which are joined by the same ", ".
							if( xmlsplit != null) 
							{
								// We've got an enumerated unit. Use it as the value.
							    // Convert property into a human readable string.
								STRINGCOLLECTION xmlValues = XMLTOOLS.GetEnumeratedPropertyValues( xmlsplit, null, null, false, null );
								// We now have human-readable items, separated by the usual comma.
								vArrayItem = xmlValues.GetListing( itemSeparator, false);
								log.Info( "Prop is set: {} \n and the data is: {}." , XMLTOOLS.ShowTree(xmlsplit), vArrayItem );
							} 
							else
							{
								log.Info( "Got no prop." );
							}

							// The units are comma-delimited.		
							if( buf.length() > 0) 
							{
								// The separator goes only between items: cPrimaryUnit "A1",
								// cUnit01 "B2" and cUnit02 "B3" give "A1, B2, B3".
								buf.append(itemSeparator);
							}								
							// Append the unit.
							buf.append(vArrayItem);
						}
					}
				} else {
					log.Debug( "Target element={} not found." , target_element );
				}
			}	
		} 
		else 
		{
			log.Info( "Target couldn't be cast to " + XMLPROPERTY.class.getName() + "." );
		}
		// Return what has been accumulated in the buffer.
		return buf.toString();
	}

	/**
	 * Stores the caller's array itself, so later changes to that array change what getValue reads.
	 */
	public void setTargetElements( String[] telems ) 
	{
		this.TargetElements = telems;
	}
}
