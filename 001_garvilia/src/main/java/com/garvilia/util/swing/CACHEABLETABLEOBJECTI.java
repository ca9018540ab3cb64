package com.garvilia.util.swing;

/**
 * Marks a class a table definition names (a cell renderer, say) of which a JXMLTABLE makes one
 * object and shares it among every column that names the class, so that the object sees the
 * whole row.
 */
public interface CACHEABLETABLEOBJECTI
{
}
