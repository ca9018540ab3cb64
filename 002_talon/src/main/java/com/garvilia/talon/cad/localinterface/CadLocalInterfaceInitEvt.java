/*
 * Holds what an implementation of CADLocalInterfaceI receives in Init: a user session handler, a
 * CMDSHELL, an MCONTROL, a PARAMACCESS and a cli name string. It is a plain holder with one
 * get/set pair per field and no logic beyond storing references.
 */
package com.garvilia.talon.cad.localinterface;

import com.garvilia.talon.server.CadUserSessionHandlerI;
import com.garvilia.util.CMDSHELL;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.PARAMACCESS;

public class CadLocalInterfaceInitEvt 
{
CadUserSessionHandlerI sessionHandler;
CMDSHELL cmdShell;
MCONTROL mControl;
PARAMACCESS paramAccess;
String cliName;

/**
 * Every field stays null until the setters are called.
 */
public CadLocalInterfaceInitEvt()
{
 sessionHandler=null;
 cmdShell=null;
 mControl=null;
 paramAccess=null;
 cliName=null;
}

/**
 * Stores the given references as they are, without null checks.
 */
public CadLocalInterfaceInitEvt(CadUserSessionHandlerI ush, CMDSHELL cs, MCONTROL mc, PARAMACCESS pa, String cli)
{ sessionHandler=ush; cmdShell=cs; mControl=mc; paramAccess=pa; cliName=cli; }

public CadUserSessionHandlerI getSessionHandler() {
	return sessionHandler;
}
public void setSessionHandler(CadUserSessionHandlerI sessionHandler) {
	this.sessionHandler = sessionHandler;
}
public CMDSHELL getCmdShell() {
	return cmdShell;
}
public void setCmdShell(CMDSHELL cmdShell) {
	this.cmdShell = cmdShell;
}
public MCONTROL getmControl() {
	return mControl;
}
public void setmControl(MCONTROL mControl) {
	this.mControl = mControl;
}
public PARAMACCESS getParamAccess() {
	return paramAccess;
}
public void setParamAccess(PARAMACCESS paramAccess) {
	this.paramAccess = paramAccess;
}
public String getCliName() {
	return cliName;
}
public void setCliName(String cliName) {
	this.cliName = cliName;
}

}
