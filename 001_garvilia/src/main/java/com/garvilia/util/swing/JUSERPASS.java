package com.garvilia.util.swing;

import com.garvilia.util.MCLANG;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;
import com.garvilia.util.USERPASSI;
import com.garvilia.util.WINMGR;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The sign-on dialog: user code and password, between the controls a subclass adds before and
 * after them (AddCustomControls_Pre/Post). The subclass calls AddControls once it is built. OK
 * signs on when CheckSignon accepts the user code and password; Signon() shows the dialog and
 * tells whether that happened.
 */
public class JUSERPASS extends JDIALOG implements USERPASSI
{
	/** Numbers of the texts (MCLANG.GetText) of the user and password labels. */
	public static final int TXT_USER = 101;
	public static final int TXT_PASSWORD = 102;

	protected MCLANG MC;
	protected SYSACCESS Sys;

	private String Desc;
	private boolean ShowDesc;
	private boolean UserRequired;
	private boolean PasswordRequired;
	private PARAMACCESS Params;
	private String PwParamName;
	private JTextField UserField = new JTextField(16);
	private JPasswordField PasswordField = new JPasswordField(16);
	private String UserCode;

	/**
	 * The title is text number titleNum; with showDesc the description stands above the fields.
	 * When pwParamName names a setting of params that is set, the password must equal it.
	 */
	public JUSERPASS(WINMGR parent, SYSACCESS sys, int titleNum, String desc, boolean userRequired, boolean passwordRequired,
		PARAMACCESS params, String pwParamName, boolean showDesc, MCLANG mc)
	{
		super(parent, mc.GetText(titleNum), true, mc);
		MC = mc;
		Sys = sys;
		Desc = desc;
		ShowDesc = showDesc;
		UserRequired = userRequired;
		PasswordRequired = passwordRequired;
		Params = params;
		PwParamName = pwParamName;
		GetWindow().addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				UserField.requestFocusInWindow();
			}
		});
	}

	/**
	 * Builds the dialog's form.
	 */
	protected void AddControls()
	{
		JCONTAINER top = GetJTop();
		AddCustomControls_Pre(top);
		top.NextLine(0);
		if (ShowDesc && STRUTIL.IsStringSet(Desc))
		{
			top.AddLabel(Desc);
			top.NextLine();
		}
		JLANGCONT fields = new JLANGCONT(this, MC);
		AddLabel(fields, TXT_USER);
		fields.Add(UserField);
		fields.NextLine();
		AddLabel(fields, TXT_PASSWORD);
		fields.Add(PasswordField);
		top.Add(fields);
		top.NextLine();
		AddCustomControls_Post(top);
		AddButtonsLine("OK", "Cancel");
	}

	/**
	 * Controls of the subclass above the user and password; none here.
	 */
	protected void AddCustomControls_Pre(JCONTAINER cont)
	{
	}

	/**
	 * Controls of the subclass below the user and password; none here.
	 */
	protected void AddCustomControls_Post(JCONTAINER cont)
	{
	}

	/**
	 * Adds the label of a field, its text being text number labelStrNum.
	 */
	protected JLabel AddLabel(JLANGCONT cont, int labelStrNum)
	{
		return cont.AddLabel(labelStrNum);
	}

	/**
	 * Checks the user code and password: each must be given where required, and the password
	 * must equal the one set under the password setting, when there is one. Tells the user what
	 * is wrong.
	 */
	protected boolean CheckSignon(String usercode, char[] password)
	{
		String wrong = null;
		if (UserRequired && !STRUTIL.IsStringSet(usercode, true))
			wrong = "Please enter your user code.";
		else if (PasswordRequired && (password == null || password.length == 0))
			wrong = "Please enter your password.";
		else if (Params != null && STRUTIL.IsStringSet(PwParamName))
		{
			String stored = Params.GetParameter(PwParamName, null);
			if (stored != null && stored.length() > 0
				&& !MessageDigest.isEqual(stored.getBytes(StandardCharsets.UTF_8), new String(password).getBytes(StandardCharsets.UTF_8)))
				wrong = "The password is not correct.";
		}
		if (wrong == null)
			return true;
		MC.Trace("JUSERPASS.CheckSignon failed for ( " + usercode + " ): " + wrong);
		MC.Alert(wrong);
		return false;
	}

	protected void BtnOK()
	{
		String user = UserField.getText().trim();
		char[] password = PasswordField.getPassword();
		boolean ok = CheckSignon(user, password);
		Arrays.fill(password, ' ');
		if (ok)
		{
			UserCode = user;
			MC.Trace("JUSERPASS: signed on ( " + user + " )");
			super.BtnOK();
		}
	}

	public boolean Signon()
	{
		return Display() == 1;
	}

	public String GetUserCode()
	{
		return UserCode;
	}
}
