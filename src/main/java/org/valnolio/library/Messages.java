package org.valnolio.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts and simple alert dialogs. A toast asked for off the main thread, as from a database
 * helper, is posted to the main thread.
 */
public class Messages
{
	public static void shortToast(Context ctx, String msg)
	{
		toast(ctx, msg, Toast.LENGTH_SHORT);
	}

	public static void longToast(Context ctx, String msg)
	{
		toast(ctx, msg, Toast.LENGTH_LONG);
	}

	private static void toast(final Context ctx, final String msg, final int duration)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
			Toast.makeText(ctx, msg, duration).show();
		else new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				Toast.makeText(ctx.getApplicationContext(), msg, duration).show();
			}
		});
	}

	public static void alert(Context ctx, String title, String msg)
	{
		alert(ctx, title, msg, ctx.getResources().getString(R.string.sOk), 0);
	}

	/**
	 * An icon of 0 shows none. The button only closes the dialog.
	 */
	public static void alert(Context ctx, String title, String msg, String button, int icon)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMessage(msg);
		if (icon != 0) builder.setIcon(icon);
		builder.setPositiveButton(button, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
