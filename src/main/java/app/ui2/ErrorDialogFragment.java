/*
 * Builds an alert dialog for an ErrorInfo, with optional report and retry paths. newInstance puts
 * the message, the expression and, when there is a cause, a stack trace into the arguments, and
 * renders the given view into a static bitmap. onCreateDialog reads the arguments back and picks
 * the buttons. Pressing send hands the expression, the stack and that static bitmap to a
 * SendIssueTask on a new thread, so a later newInstance replaces the screenshot that any open
 * dialog would send. Retry goes to the parent fragment if it implements RetryListener, otherwise
 * to the hosting context.
 */
package app.ui2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.license.ErrorInfo;
import app.report.SendIssueTask;
import us.evveno.android.arithm.R;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorDialogFragment extends DialogFragment {
	
	/**
	 * Shared by every instance: newInstance sets or clears it on each call, and it is read only
	 * when send is pressed.
	 */
	private static Bitmap screenshot;
	
	public interface RetryListener {
		void onRetry();
	}

	/** Creates the dialog for the given error. With a stack trace the dialog
	 *  offers to send a report; retry is offered when the parent fragment or
	 *  the activity implements the RetryListener interface. */
	public static ErrorDialogFragment newInstance(ErrorInfo info, View screenshot) {
		ErrorDialogFragment f = new ErrorDialogFragment();

		Bundle args = new Bundle();

		// With null info the arguments stay empty, so the dialog shows an empty message and only
		// the ok button.
		if (info != null) {
			args.putString("message", info.toString());
			args.putString("expression", info.expression);
			if (info.cause != null) {
				args.putString("stack", stackTraceOf(info));
			}
		}
		if (screenshot != null) {
			captureScreen(screenshot);
		} else {
			ErrorDialogFragment.screenshot = null;
		}
		f.setArguments(args);
		return f;
	}

	private static void captureScreen(View view) {
		
		// A view that is not yet laid out has no height, and bitmap creation needs positive sizes,
		// so no screenshot is kept.
		if (view.getHeight() <= 0) {
			screenshot = null;
			return;
		}
		
		// ARGB_8888 takes four bytes per pixel, so a 1080 by 1920 view needs about 8.3 MB.
		screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(ErrorDialogFragment.screenshot);
		view.draw(c);
	}
	
	private static String stackTraceOf(ErrorInfo info) {
		if (info == null || info.cause == null) return null;
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		info.cause.printStackTrace(pw);
		return sw.toString();
	}
	
	private static void sendReport(final Context context, 
								   final String expression, 
								   final String stack,
								   final DialogInterface dialog, 
								   final int id) {		
		// The progress dialog is indeterminate and cancelable, and it is handed to the task along
		// with the context.
		ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getResources().getText(R.string.reportSending), true, true);
		
		SendIssueTask t = new SendIssueTask(expression, stack, screenshot, progressDialog, context);
		
		// Runs the task on its own thread so the click handler returns at once.
		new Thread(t).start();
	}	

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	final Context context = requireContext();    	
    	
    	Bundle args = requireArguments();
    	
		final String message = args.getString("message", "");
		final String expression = args.getString("expression", "");
		// A missing stack stays null rather than empty, which selects the variant with only
		// the ok button.
		final String stack = args.getString("stack", null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (stack != null) {
			builder.setTitle(R.string.reportTitle);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.send, (dialog, id) -> sendReport(context, expression, stack, dialog, id));
			builder.setNegativeButton(R.string.cancel, null);
			
		} else {
			builder.setNegativeButton(R.string.ok, null);
		}
		
		System.out.println("context=" + context);
		Fragment parentFragment = getParentFragment();
		System.out.println("getParentFragment=" + parentFragment);	
		// The parent fragment is checked first, so it wins when both it and the activity implement
		// RetryListener.
		if (parentFragment instanceof RetryListener) {
			builder.setNeutralButton(R.string.retry, (dialog, id) -> retryFromFragment(parentFragment, dialog, id));	
		} else if (context instanceof RetryListener) {
			builder.setNeutralButton(R.string.retry, (dialog, id) -> retryFromActivity(context, dialog, id));	
		}
		
		builder.setMessage(message);

		return builder.create();
	}

	private static void retryFromFragment(Fragment parentFragment,
			DialogInterface dialog, int id) {
		((RetryListener) parentFragment).onRetry();
	}

	private static void retryFromActivity(Context context,
			DialogInterface dialog, int id) {
		((RetryListener) context).onRetry();
	}
}
