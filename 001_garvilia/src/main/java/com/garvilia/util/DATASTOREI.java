package com.garvilia.util;

/**
 * A store of data that an object can carry along with it.
 */
public interface DATASTOREI
{
}
