/*
 * Screen for sending feedback, moving through four steps shown by showStep: 0 the form, 1 sending
 * in progress, 2 success and 3 failure. A caller stores a screenshot in the static field via
 * captureScreenshot and starts the activity with an optional step and expression. sendFeedback
 * saves the comment to preferences and runs a SendTask that performs the SendIssueTask in the
 * background and then switches to step 2 or 3. The running task is handed across recreation as the
 * non-configuration instance, and step, result and reason through the saved state bundle, so a
 * rotation during sending resumes the progress screen.
 */
package us.evveno.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import us.evveno.android.arithm.R;

import app.license.Logger2;
import app.report.SendIssueTask;
import app.report.TaskRunner;

public class FeedbackActivity extends AppCompatActivity
{
	public static final String EXTRA_STEP = "us.evveno.android.feedback.extra.STEP";
	public static final String EXTRA_EXPRESSION = "us.evveno.android.feedback.extra.EXPRESSION";
	private static final String EXTRA_RESULT = "us.evveno.android.feedback.extra.RESULT";
	private static final String EXTRA_REASON = "us.evveno.android.feedback.extra.REASON";
	public static final String TAG = "FeedbackActivity";

	/**
	 * Static so it carries over from the capturing activity to this one; null means no preview
	 * image is set.
	 */
	public static Bitmap screenshot;

	private View formView;
	private View progressView;
	private TextView statusText;
	private View successView;
	private View failureView;

	private String expression;
	private String reason;
	private int result;

	private int step;
	/**
	 * Non-null while a send is running; it blocks a second send and is the object retained across
	 * recreation.
	 */
	private SendTask sendTask;
	private TextView commentsField;

	public static void captureScreenshot( Activity activity )
	{
		View view = activity.getWindow().getDecorView();
		// A view not yet laid out has height 0, and createBitmap rejects zero sizes, so no
		// screenshot is kept in that case.
		if( view.getHeight() > 0 ) {
			Bitmap bmp = Bitmap.createBitmap( view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888 );

			Canvas c = new Canvas( bmp );
			view.draw( c );

			screenshot = bmp;
		} else {
			screenshot = null;
		}
	}

	private void sendFeedback()
	{
		// Ignores repeated send requests while one is in flight, for example a double tap on the
		// menu item.
		if(sendTask!=null)
			return;

		statusText.setText( R.string.feedbackSending );
		showStep( 1 );

		String comment = commentsField.getText().toString();
		// The field is locked while sending, and its text is saved to preferences so the form
		// shows it again on the next open.
		commentsField.setEnabled(false);

		SharedPreferences prefs = app.license.PrefsHelper.getPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("feedbackComments",comment);
		editor.apply();

		SendIssueTask task = new SendIssueTask(expression,comment,screenshot,null,this);
		sendTask = new SendTask( task );
		TaskRunner.execute( sendTask, new Void[0] );
	}

	/**
	 *
	 * @param step the step to show 0-3
	 */
	public void showStep( int step )
	{
		boolean formstep = step == 0;
		boolean progstep = step == 1;
		boolean succstep = step == 2;
		boolean failstep = step == 3;

		// Exactly one panel is visible for steps 0 to 3; any other value hides all four.
		formView.setVisibility( formstep ? View.VISIBLE : View.GONE );
		progressView.setVisibility( progstep ? View.VISIBLE : View.GONE );
		successView.setVisibility( succstep ? View.VISIBLE : View.GONE );
		failureView.setVisibility( failstep ? View.VISIBLE : View.GONE );

		this.step = step;
		// Forces onPrepareOptionsMenu to run again so the send item follows the new step.
		invalidateOptionsMenu();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Without initialized app state the license screen is opened instead and this activity
		// closes immediately.
		if( !app.license.AppState.initialized ) {
			app.license.AppState.openLicense(this);
			finish();
			return;
		}

		setContentView( R.layout.activity_feedback );

		ActionBar ab = getSupportActionBar();
		if( ab != null ) {
			ab.setTitle( R.string.feedbackTitle );
			ab.setDisplayHomeAsUpEnabled( true );
		}

		Intent args = getIntent();
		step = args.getIntExtra( EXTRA_STEP, 0 );
		expression = args.getStringExtra( EXTRA_EXPRESSION );

		// if activity was stopped then resumed we need to make sure we don't lose current screen
		// step and data
		if( savedInstanceState != null ) {
			// Saved values override the intent extras, which still hold the step the activity was
			// first started with.
			step = savedInstanceState.getInt( EXTRA_STEP, step );
			result = savedInstanceState.getInt( EXTRA_RESULT, result );
			reason = savedInstanceState.getString( EXTRA_REASON );
		}

		formView = findViewById( R.id.feedbackForm );
		progressView = findViewById( R.id.feedbackProgress );
		statusText = (TextView) findViewById( R.id.feedbackStatus );
		successView = findViewById( R.id.feedbackSuccess );
		failureView = findViewById( R.id.feedbackFailure );

		TextView reasonText = (TextView) findViewById( R.id.feedbackReason );
		if( reason != null ) {
			reasonText.setText( reason );
		}

		if( expression != null ) {
			TextView text = (TextView) findViewById( R.id.feedbackExpression );
			text.setText( expression );
		}

		if( screenshot != null ) {
			ImageView img = (ImageView) findViewById( R.id.feedbackScreenshot );
			img.setImageBitmap( screenshot );
			img.setAdjustViewBounds(true);
			// The preview is capped at a third of the bitmap height, so a 1920-pixel screenshot
			// shows at most 640 pixels tall.
			img.setMaxHeight(screenshot.getHeight()/3);
		}

		commentsField = (TextView)findViewById(R.id.feedbackComments);
		SharedPreferences prefs = app.license.PrefsHelper.getPreferences(this);
		commentsField.setText(prefs.getString("feedbackComments",""));

		// A recreated activity takes over a send still running in the previous instance;
		// otherwise a saved progress step starts a new send.
		SendTask retained = (SendTask) getLastCustomNonConfigurationInstance();
		if(step == 1 && retained != null)
		{
			statusText.setText( R.string.feedbackSending );
			commentsField.setEnabled(false);
			retained.attach( this );
			showStep(1);
		}
		else if(step == 1)
		{
			// send feedback
			sendFeedback();
		}
		else
		{
			showStep(step);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( R.menu.feedback, menu );
		return super.onCreateOptionsMenu( menu );
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		int itemId = item.getItemId();
		if(itemId == android.R.id.home)
		{
			// this activity was shown by selecting root item
			finish();
			return true;
		}
		else if( itemId == R.id.menuSend  )
		{
			sendFeedback();
			return true;
		}
		return super.onOptionsItemSelected( item );
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		MenuItem item = menu.findItem( R.id.menuSend );
		// The send action is offered only on the form step.
		if( step == 0 ) {
			item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
			item.setVisible( true );
		} else {
			item.setVisible( false );
		}

		return super.onPrepareOptionsMenu( menu );
	}

	// need to save instance in case activity is stopped or rotated
	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );

		outState.putInt( EXTRA_STEP, step );
		outState.putInt( EXTRA_RESULT, result );
		outState.putString( EXTRA_REASON, reason );
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Returning the running task lets the next instance reattach it; null when no send is
		// running.
		return sendTask;
	}

	public void onCancelClick(@SuppressWarnings("unused") View v)
	{
		finish();
	}

	public void onFinishClick(@SuppressWarnings("unused") View v)
	{
		finish();
	}

	/**
	 * Static helper so SendTask can set the field on whichever activity it is attached to, which
	 * may differ from its enclosing instance.
	 */
	static void setSendTask( FeedbackActivity activity, SendTask task )
	{
		activity.sendTask = task;
	}

	public class SendTask extends AsyncTask<Void,Void,Void>
	{
		private boolean success;
		private final SendIssueTask payload;
		/**
		 * Starts as the creating activity; attach replaces it after recreation so the result
		 * reaches the visible instance.
		 */
		private FeedbackActivity owner = FeedbackActivity.this;

		void attach( FeedbackActivity activity )
		{
			owner = activity;
			setSendTask( activity, this );
		}

		SendTask( SendIssueTask payload )
		{
			this.payload = payload;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground( Void... params )
		{
			Logger2.debug( TAG, "Starting send..." );

			payload.run();
			// success is written on the background thread and read in onPostExecute, which
			// AsyncTask runs afterwards on the main thread.
			success = payload.isSent();

			Logger2.debug( TAG, "Finished send = " + success );

			return null;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute( Void result )
		{
			if( success ) {
				owner.showStep( 2 );
			} else {
				owner.showStep( 3 );
			}

			// Clearing the owner's reference allows a new send and stops the finished task from
			// being retained.
			setSendTask( owner, null );
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled()
		{
			// A cancelled send returns to the form step.
			showStep( 0 );

			setSendTask( FeedbackActivity.this, null );
		}
	}

}
