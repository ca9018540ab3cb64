package com.garvilia.talon.util;

import com.garvilia.talon.TalonClientController;

/**
 * A class created by name (from a setting or a definition file) that is handed the client
 * controller once it is made.
 */
public interface TalonClientAcceptorI
{
	void SetTalonClient(TalonClientController clientController);
}
