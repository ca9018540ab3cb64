package com.garvilia.talon.cad;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cad.ui.CADFormBuilder;
import com.garvilia.xml.XMLPROPERTY;

/**
 * An action handler takes information from a CAD form and acts on it.
 *  This interface is not implemented by the talon library, but is the interface for projects to
  implement and register with a CADFormHandler
 */
public interface ActionHandlerI
{
	/**
	 Handle the action
	 */
	public boolean HandleAction( String actionName, XMLPROPERTY  cadDefIni, TalonClientController controller, CADFormBuilder formBuilder, Object userData );
}
