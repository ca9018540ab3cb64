/*
 * Marker interface that adds no members to the client-acceptor contract it extends.
 */
package com.garvilia.talon.cad.client.elpd;

import com.garvilia.talon.util.TalonClientAcceptorI;

public interface MULTICASTRECEIVERI extends TalonClientAcceptorI
{
}
