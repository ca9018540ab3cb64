package com.garvilia.util.swing;

/**
 * The combo box smart control whose choices narrow to what is typed.
 */
public class SCJFILTERCOMBO extends SCJCOMBO
{
}
