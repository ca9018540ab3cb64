package com.garvilia.talon.cad;

import com.garvilia.mbridge.cad.api.command.component.AdditionalData;
import com.garvilia.mbridge.domain.cad.CadEventConverterI;
import com.garvilia.talon.xml.TXParser;
import com.garvilia.util.CONVERT;
import com.garvilia.util.LOGOBJ;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.j12.REFLECTOOLS;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 The event converter will take an event handle it as an object or in it's toString form.
 */
public class CADEventConverter extends LOGOBJ implements CadEventConverterI
{
	/**
	 * javaField.getType() + "" gives this text for String fields, so the comparison below works on
	 * the Class.toString() form.
	 */
	private static final String STRING_TYPE = "class java.lang.String"; // type name of the Java String class as given by Class.toString()
	/**
	 * Written in place of the full name to keep the XML short; LoadFieldsFromXML accepts either
	 * form.
	 */
	private static final String STRING_TYPE_SHORT = "S";

	// parser used to convert XML to a tree
	private XMLBLDR XMLParser;

	public CADEventConverter( MCTRACE mc )
	{
		super( "EventConverter", mc );

		// Parser is built once and reused by every ConvertXMLToEvent(String) call on this
		// converter.
		XMLParser = XMLBLDR.CreatePropertyParser( MC );

		InitLogger();
	}

	/**
	 Parses through commObject and adds all fields that have a defined name.  Uses XMLObjectConversionTable.
	 @param addTo - XMLPROPERTY where properties will be added [will be a 'cFields' element]
	 */
	private void AddFieldsToXML( EvtBaseEvent evt, XMLPROPERTY addTo )
	{
		// Each table row is {java field name, XML name, mode}, where the mode is Prop, Attr,
		// Element or ElementList. Fields the event does not have are skipped, and a null value
		// writes nothing.
		XMLPROPERTY fieldProp = addTo.AddProperty( "cFields" );
		Map fieldMap = REFLECTOOLS.CreateFieldsTable( evt, false );
		final String XMLField_tag = "c";

		for( int i = 0; i < CADConstants.XMLObjectConversionTable.length; i++ )
		{
			//***************************************************
			//  GET field and info from table

			final String[] field = CADConstants.XMLObjectConversionTable[i]; //the information in the table
			final String fieldNameString = field[0]; //the name of the field as seen by Java
			final String xmlFieldName = field[1]; //the name of the field as seen in the XML
			final String howHandledStr = field[2]; //how this particular field should be handled (prop [property element], attr [property attribute])

			final Field javaField = (Field)fieldMap.get( fieldNameString );

			if( javaField != null )
			{
				try
				{
					Object valueOfJavaField = javaField.get( evt );
					XMLPROPERTY element = null; // needed for saving element types
					if( howHandledStr.equals( "Prop" ) )
					{
						//************************************************
						// ADD created property to cFields element

						if( valueOfJavaField != null )
						{
							// The value is stored as its toString() text.
							String value = valueOfJavaField + "";
							element = fieldProp.AddProperty( xmlFieldName, value );

							// save type in an attribute of the new element
							// the declared field type is saved, not the actual type of the object

							String type = javaField.getType() + "";
							// Primitive fields give "int" or "boolean", which LoadFieldsFromXML
							// understands. Any other declared type is written here but rejected on
							// load as an unknown field type.
							if( type.equals( STRING_TYPE ) )
								type = STRING_TYPE_SHORT;

							element.SetAttrStr( "FieldType", type );
						}
					}
					else if( howHandledStr.equals( "Attr" ) )
					{
						//****************************************************************
						//  Create an attribute in the property for this field name

						if( valueOfJavaField != null )
						{
							String value = valueOfJavaField + "";
							// Attr values go on the cFields element itself, not on a child, and
							// are read back from the same place.
							fieldProp.SetAttr( xmlFieldName, value );
						}
					}
					else if( howHandledStr.equals( "Element" ) )
					{
						//******************************************************************
						//  we have a single XMLPROPERTY.  Add it to the property

						XMLPROPERTY xmlElement = (XMLPROPERTY)valueOfJavaField;

						if( xmlElement != null )
						{
							// The wrapper named by the XML name holds the element; on load only
							// its first sub-element is taken back.
							element = fieldProp.AddProperty( xmlFieldName ); // create the intermediate property to hold this element
							element.AddSubElement( xmlElement );
						}
					}
					else if( howHandledStr.equals( "ElementList" ) )
					{
						//******************************************************************
						//  we have a list of XMLELEMENTS.  Add them to the property

						if( valueOfJavaField != null && valueOfJavaField instanceof List )
						{
							Iterator iter = ( (List)valueOfJavaField ).iterator();

							Object nextItem = null;
							while( iter.hasNext() )
							{
								nextItem = iter.next();

								if( nextItem instanceof AdditionalData )
								{
									// The element name is "c" plus the label, e.g. label
									// "Priority" gives "cPriority", inside the wrapper named by the
									// XML name, where the load looks for them. List items that are
									// neither AdditionalData nor XMLPROPERTY are dropped.
									element = fieldProp.GetProperty( xmlFieldName, true ).AddProperty( XMLField_tag + ( (AdditionalData)nextItem ).GetLabel() );
									element.SetText( ( (AdditionalData)nextItem ).GetValue() );

									element.SetAttrStr( "FieldType", STRING_TYPE_SHORT );
								}
								else if( nextItem instanceof XMLPROPERTY )
								{
									XMLPROPERTY anXMLElement = (XMLPROPERTY)nextItem;
									// Raw XML items are added straight under cFields, with no
									// wrapper.
									fieldProp.AddSubElement( anXMLElement );
								}
							}
						}
					}
				}
				catch( Exception ex )
				{
					// A failure on one field is traced, and the loop carries on with the rest.
					TraceError( "Exception encountered:", ex );
				}
			} //END IF JAVA FIELD not NULL
		}

		if( evt instanceof EvtIncidentInfo )
			MC.Trace( "CADEventConverter.AddFieldsToXML fieldProp:" + fieldProp.ShowTree() );
	}

	/**
	 Do method that converts the CAD Event to its XML representation.  Do not
	 override.
	 */
	@Override
	public XMLPROPERTY ConvertEventToXML( EvtBaseEvent evt )
	{
		XMLPROPERTY property = new XMLPROPERTY( "cEvent", MC );
		// Order matters: the event's start hook runs before the fields are added and the end hook
		// after.
		evt.ConvertToXMLStart( property );
		// CreateEventForClassName needs this attribute to re-instantiate the event.
		property.SetAttrStr( "ClassName", evt.getClass().getName() );

		//**************************************************************
		// ADD fields to XML

		AddFieldsToXML( evt, property );

		evt.ConvertToXMLEnd( property );

		if( IsDebugging() )
			DebugTrace( "Converted event: " + evt + "\nto XML String:\n" + XMLTOOLS.ShowTree( property ) );
		return property;
	}

	public String ConvertEventToXMLString( EvtBaseEvent evt )
	{
		XMLPROPERTY xmlObj = ConvertEventToXML( evt );
		String eventString = "";
		if( xmlObj != null )
			eventString = XMLTOOLS.ShowTreeNoIndent( xmlObj );

		// < and > can come out encoded twice; undo the extra encoding
		eventString = eventString.replaceAll( "&amp;lt;", "&lt;" );
		eventString = eventString.replaceAll( "&amp;gt;", "&gt;" );

		// strip encoded carriage returns
		MC.Trace( "CADEventConverter.ConvertEventToXMLString. &#xD; found?:" + ( eventString.indexOf( "&#xD;" ) != -1 ) );
		eventString = eventString.replaceAll( "&#xD;", "" );
		MC.Trace( "CADEventConverter.ConvertEventToXMLString. &amp;#xD; found?:" + ( eventString.indexOf( "&amp;#xD;" ) != -1 ) );
		eventString = eventString.replaceAll( "&amp;#xD;", "" );

		return eventString;
	}

	/**
	 Do method returns the EvtBaseEvent that is represented by the XML String that was passed in.  Do not
	 override.
	 */
	public EvtBaseEvent ConvertXMLToEvent( String xmlString )
	{
		final String fName = "ConvertXMLToEvent";
		EvtBaseEvent evt = null;
		// take out encoded < and > signs
		xmlString = xmlString.replaceAll( "&amp;lt;", "LESS THAN " );
		xmlString = xmlString.replaceAll( "&lt;", "LESS THAN " );
		xmlString = xmlString.replaceAll( "&amp;gt;", "GREATER THAN " );
		xmlString = xmlString.replaceAll( "&gt;", "GREATER THAN " );

		// strip encoded carriage returns
		MC.Trace( "CADEventConverter.ConvertXMLToEvent. &#xD; found?:" + ( xmlString.indexOf( "&#xD;" ) != -1 ) );
		xmlString = xmlString.replaceAll( "&#xD;", "" );
		MC.Trace( "CADEventConverter.ConvertXMLToEvent. &amp;#xD; found?:" + ( xmlString.indexOf( "&amp;#xD;" ) != -1 ) );
		xmlString = xmlString.replaceAll( "&amp;#xD;", "" );
		// Returns null when parsing fails; the error is traced and null is returned.
		XMLPROPERTY xml = (XMLPROPERTY)XMLParser.DoParse( xmlString );

		if( xml != null )
		{
			evt = ConvertXMLToEvent( xml );

			if( IsDebugging() )
				DebugTrace( "Formed event: " + evt );
		}
		else
		{
			TraceError( "ConvertXMLToEvent: Could not parse given XML:\n" + xmlString );
		}

		return evt;
	}

	/**
	 Do method takes the XML and converts it to an EvtBaseEvent object.  Do not
	 override.
	 */
	@Override
	public EvtBaseEvent ConvertXMLToEvent( XMLPROPERTY xml )
	{
		final String fName = "ConvertXMLToEvent";
		if( IsDebugging() )
			DebugCall( "ConvertXMLToEvent\n" + XMLTOOLS.ShowTree( xml ) );

		// Null when ClassName is missing or does not name an EvtBaseEvent subclass; null is then
		// returned to the caller.
		EvtBaseEvent evt = CreateEventForClassName( xml, MC );

		try
		{
			if( evt != null )
			{
				LoadFieldsFromXML( evt, xml );
			}
			else
			{
				TraceError( "ConvertXMLToEvent: No event created: " + xml );
			}
		}
		catch( RuntimeException rEx )
		{

			TraceError( "Exception encountered:", rEx );
		}
		return evt;
	}

	/**
	 Create (instantiate) the proper class using the classname contained in the XMLPROPERTY [if not found in given XMLPROPERTY will be null]

	 @param xml - XMLPROPERTY containing data about the event
	 @return EvtBaseEvent (or null if not created).
	 */
	public static EvtBaseEvent CreateEventForClassName( XMLPROPERTY xml, MCTRACE mc )
	{
		final String fName = "CreateEventForClassName";
		EvtBaseEvent evt = null;

		String classStr = xml.GetAttrStr( "ClassName" );
		if( STRUTIL.IsStringSet( classStr ) )
		{
			try
			{
				// initialize=false keeps static initialisers from running until the class is known
				// to be an event. Event classes need a constructor taking a single MCTRACE.
				Class eventCls = Class.forName( classStr, false, CADEventConverter.class.getClassLoader() );
				if( EvtBaseEvent.class.isAssignableFrom( eventCls ) )
				{
					evt = (EvtBaseEvent)REFLECTOOLS.CreateObject( null, classStr, new Class[]
							{MCTRACE.class}, new Object[]
									{mc}, mc );
				}
				else
				{
					mc.TraceError( "CreateEventForClassName: Class ( " + classStr + " ) is not an event class." );
				}
			}
			catch( Exception ex )
			{
				mc.TraceError( "Exception encountered:", ex );
			}
		}
		else
		{
			mc.TraceError( "CreateEventForClassName: No classname ( ClassName ) defined in given element: " + xml );
		}

		return evt;
	}

	/**
	 Take the data from the XML and set the field values on the
	 represented event.
	 */
	private void LoadFieldsFromXML( EvtBaseEvent evt, XMLPROPERTY cEvent )
	{
		// Without a cFields child, each field lookup below fails inside its try and is traced, and
		// the event keeps its constructed values.
		XMLPROPERTY property = cEvent.GetProperty( "cFields" );

		Map fieldMap = REFLECTOOLS.CreateFieldsTable( evt, false );
		TXParser txParser = new TXParser( null, MC );// parser used to convert XML to a tree

		for( int i = 0; i < CADConstants.XMLObjectConversionTable.length; i++ )
		{

			//***************************************************
			//  GET field and info from table

			String[] field = CADConstants.XMLObjectConversionTable[i];
			String fieldNameString = field[0]; //the name of the field as seen by Java
			String xmlFieldName = field[1]; //the name of the field as seen in the XML
			String howHandledStr = field[2]; //how this particular field should be handled (prop, attr, elem, elemlist)

			Field javaField = (Field)fieldMap.get( fieldNameString );

			if( javaField != null )
			{
				try
				{
					XMLPROPERTY el = property.GetProperty( xmlFieldName );

					if( howHandledStr.equals( "Prop" ) )
					{
						//***************************************************************************
						//  SET the value of the object to that of the XML which is equivalent

						if( el != null )
						{
							String typeStr = el.GetAttrStr( "FieldType" ); //[should be something like java.lang.String]
							String valStr = el.GetText();

							if( typeStr.equalsIgnoreCase( STRING_TYPE ) || typeStr.equals( STRING_TYPE_SHORT ) ) //[Use S for super efficiency]
							{
								javaField.set( evt, valStr );
							}
							else if( typeStr.equalsIgnoreCase( "int" ) )
							{
								// Text that is not a number becomes -1.
								javaField.set( evt, new Integer( CONVERT.StrToInt( valStr, -1 ) ) );
							}
							else if( typeStr.equalsIgnoreCase( "boolean" ) )
							{
								javaField.set( evt, new Boolean( CONVERT.StrToBool( valStr ) ) );
							}
							else
							{
								TraceError( "Unknown field ( " + fieldNameString + " ) type: " + typeStr );
							}
						}
					}
					else if( howHandledStr.equals( "Attr" ) )
					{
						//****************************************************************
						//  GET attribute value of correct type and put it into the object

						Class typeCls = javaField.getType();
						// Attr fields of types other than boolean, String or int are left unset.
						if( typeCls == boolean.class || typeCls == Boolean.class )
						{
							boolean val = property.GetAttrBool( xmlFieldName );
							javaField.set( evt, new Boolean( val ) );
						}
						else if( typeCls == String.class )
						{
							String val = property.GetAttrStr( xmlFieldName );
							javaField.set( evt, val );
						}
						else if( typeCls == int.class || typeCls == Integer.class )
						{
							int val = property.GetAttrInt( xmlFieldName );
							javaField.set( evt, new Integer( val ) );
						}
					}
					else if( howHandledStr.equals( "Element" ) )
					{
						//**********************************************************************
						//  turn the sub element of the property into an XMLELEMENT object

						if( el != null )
						{
							// Only the first sub-element of the wrapper is used. It is re-parsed
							// through TXParser so the field receives an XMLELEMENT.
							String intermediateXML = XMLTOOLS.ShowTree( el.GetSubElement( 0 ) );
							XMLELEMENT xmlElement = txParser.DoParse( intermediateXML );
							javaField.set( evt, xmlElement );
						}
					}
					else if( howHandledStr.equals( "ElementList" ) )
					{
						//***************************************************************************************
						//  Turn sub elements of property into an XMLELEMENT list.  Since these are added dynamically we have to loop
						//  through them to make sure we get them all

						if( el != null && fieldNameString.equals( "AdditionalData" ) )
						{
							List holderList = null;
							Object value = javaField.get( evt );

							// An existing list is appended to, so earlier items on the event are
							// kept.
							if( value != null && value instanceof List )
								holderList = (List)value;
							else
								holderList = new ArrayList();

							for( XMLPROPERTY item : el.GetSubPropertyArray( null ) )
							{
								AdditionalData additionalData = new AdditionalData();
								additionalData.FromXml( item );
								holderList.add( additionalData );
							}

							javaField.set( evt, holderList );

						}

					}
				}
				catch( Exception ex )
				{
					TraceError( "Exception encountered:", ex );
				}
			} //END IF JAVA FIELD not NULL
		}
	}
}
