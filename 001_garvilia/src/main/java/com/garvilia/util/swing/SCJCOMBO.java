package com.garvilia.util.swing;

import javax.swing.JComboBox;

/**
 * The combo box smart control.
 */
public class SCJCOMBO extends JComboBox<Object>
{
}
